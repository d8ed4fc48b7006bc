/*
 * Shows a page component as a full-size popup fragment, driven by a JSON action string passed to
 * newInstance. onCreate parses that action, reads its "target" and asks the page cache for the
 * matching component. onCreateView wraps the component's view in a vertical layout, or removes the
 * fragment and tells the activity the popup closed when no page was found. Between onStart and
 * onStop the page is registered with the message registry. onStop also clears cached "page"
 * screens and resets the page view, and onDetach unbinds it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.ccmd.ui.PercentLinearLayout;

import app.action.ActionDispatcher;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.data.PageCache2;
import app.data.ScreenCache;

public class CustomPopupFragment extends Fragment {

    /**
     * Stays empty until onCreate reads "target" from the action data.
     */
    String target = "";
    public JsonData actionData;
    /**
     * May be null when the cache has no page for the target, which is why every later use checks
     * it first.
     */
    BaseComponent page;

    public BaseComponent getPage() {
        return page;
    }

    public static CustomPopupFragment newInstance(String action) {
        CustomPopupFragment f = new CustomPopupFragment();

        // Supply the popup action data as an argument.
        Bundle args = new Bundle();
        // Same key that onCreate reads back, so the fragment must be built through newInstance or
        // getArguments() has nothing to parse.
        args.putString("showCustomPopupActionData", action);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionData = new JsonData(getArguments().getString("showCustomPopupActionData"));
        target = actionData.getString("target");
        // The page is looked up by target, but the full action data and activity are also handed
        // to the cache.
        page = PageCache2.getInstance().getPage(target, actionData, (CcmdActivity)getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PercentLinearLayout mainLayout = new PercentLinearLayout(getActivity(), null);

        PercentLinearLayout.PercentLayoutParams params = new PercentLinearLayout.PercentLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // Width and Height as match parent
        mainLayout.setLayoutParams(params);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if(page != null) {
            JsonData data = new JsonData();
            // The same data object goes to both resetWith and createView, so both see the
            // first-load flag.
            data.putBoolean("isFirstTimePageLoad", true);
            // newInstance never sets "withPreviousState", so it is copied only when other code has
            // added it to the arguments bundle.
            if(getArguments().containsKey("withPreviousState")) {
                data.putString("withPreviousState", getArguments().getString("withPreviousState"));
            }
            // The page's state is reset before its view is built from the same data.
            page.resetWith(data);
            mainLayout.addView(page.createView((CcmdActivity)getActivity(), data));
        }
        else {
            // No page to show: remove this fragment again
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

            ((CcmdActivity) getActivity()).onCustomPopupClosed();
        }

        return mainLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(page != null) page.unbindView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not just the first, so the action is reported as "success" again
        // each time the popup returns to the foreground.
        ActionDispatcher.updateActionStatus(actionData, "success");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the registry reset in onStop, so the page receives messages only while the
        // fragment is started.
        MessageRegistry.getInstance().addListener(page);
    }

    @Override
    public void onStop() {
        super.onStop();
        MessageRegistry.getInstance().reset();
        ScreenCache.Companion.getInstance().clearByType("page");
        if(page != null) page.resetView();
    }

    public JsonData getActionData() {
        return actionData;
    }

    /**
     * onCreate assigns page from the cache, so a value set before onCreate is replaced; one set
     * afterwards is what onCreateView and the lifecycle callbacks use.
     */
    public void setPage(BaseComponent page) {
        this.page = page;
    }

}
