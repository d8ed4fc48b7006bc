/*
 * Supplies one TabFragment per page of a tab widget, with the page count taken from the widget's
 * bound value or from its child count. Fragments are created lazily and cached by position. A page
 * selected before any fragment exists is kept in pendingPosition and loaded as soon as getItem
 * creates it. Each TabFragment builds its content on demand: loadContent waits for onResume until
 * both its view and activity exist, then either creates a component from the widget's original
 * parameters (bound) or reuses the widget's child at its position, and adds that component's view.
 * setActivity and setContainer must run before pages are requested, since getItem passes both to
 * every new fragment.
 */
package app.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.data.JsonData;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.CcmdActionHandler;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.ccmd.ui.ChildContainerView;
import com.quaridor.ccmd.ui.TabWidget;

import java.util.HashMap;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Zero until setContainer sets it.
     */
    private int pageCount = 0;
    /**
     * Position to TabFragment, so each position is created only once.
     */
    HashMap fragments;
    private TabWidget container;
    private CcmdActivity activity;
    /**
     * Position asked for before any fragment existed; stays -1 otherwise.
     */
    private int pendingPosition = -1;

    public TabPagerAdapter(FragmentManager fm)
    {
        super(fm);
        fragments = new HashMap();
        fragments.clear();
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (fragments.containsKey(position))
        {
            return(Fragment) fragments.get(position);
        }
        TabFragment fragment = TabFragment.newInstance(position);
        fragment.setActivity(activity);
        fragment.setContainer(container);
        fragments.put(position, fragment);

        if (position == pendingPosition)
        {
            // If the fragment's view does not exist yet, loadContent only marks the load as
            // pending.
            fragment.loadContent();
        }
        return fragment;
    }
    /**
     * Passes the text to the content's onPageError; positions without a cached fragment are
     * ignored.
     */
    public void setTabTitle(String title, int position)
    {
        if (fragments != null && fragments.size() > 0)
        {
            TabFragment fragment = (TabFragment) fragments.get(position);
            if (fragment != null)
                fragment.updateText(title);
        }
    }

    public void selectPage(int position)
    {
        // Before any fragment exists the request is kept; afterwards a position without a cached
        // fragment does nothing.
        if (fragments.size() == 0)
            pendingPosition = position;
        else
        {
            TabFragment fragment = (TabFragment) fragments.get(position);
            if (fragment != null)
                fragment.loadContent();
        }
    }

    public void setActivity(CcmdActivity activity)
    {
        this.activity = activity;
    }

    public void setContainer(TabWidget container)
    {
        this.container = container;
        if (this.container.hasBinding())
        {
            // The count is parsed from the widget's value, so non-numeric text throws
            // NumberFormatException.
            pageCount = Integer.parseInt(this.container.getValue2());
        }
        else
        {
            pageCount = this.container.getChildList().size();
        }
    }

    public void refreshPage(int position)
    {
        // Before any fragment exists this falls back to a pending load, not a replay.
        if (fragments.size() == 0)
            pendingPosition = position;
        else
        {
            TabFragment fragment = (TabFragment) fragments.get(position);
            if (fragment != null)
                fragment.replayAnimations();
        }
    }

    public static class TabFragment extends Fragment
    {
        private TabWidget container = null;
        private CcmdActivity activity = null;
        /**
         * Stays -1 until setContainer; zero or less adds a "No Tabs" label.
         */
        private int tabCount = -1;
        /**
         * Set when loadContent runs before the view or activity exists, and handled in onResume.
         */
        private boolean loadPending = false;
        private BaseComponent content;
        private ViewGroup contentLayout;

        /**
         * The position is stored in the arguments Bundle, so a fragment the framework recreates
         * keeps it.
         */
        public static TabFragment newInstance(int position)
        {
            TabFragment tabFragment = new TabFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            tabFragment.setArguments(args);
            return tabFragment;
        }

        public void updateText(String content)
        {
            if (this.content != null)
                this.content.onPageError(content);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            contentLayout = new PercentLinearLayout2(getActivity(), null);
            contentLayout.setLayoutParams(new PercentLinearLayout2.PercentLayoutParams(
                    PercentLinearLayout2.PercentLayoutParams.MATCH_PARENT,
                    PercentLinearLayout2.PercentLayoutParams.MATCH_PARENT));

            return contentLayout;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            //load page contents if load has been requested but fragment was not yet created
            if (loadPending)
            {
                loadContent();
                loadPending = false;
            }
        }

        public void loadContent()
        {
            //if the fragment view has not been created yet, wait until onResume() to initiate the load
            if (contentLayout == null || activity == null  )
            {
                loadPending = true;
                return;
            }

            // A layout that already has children is left as it is, so repeated calls load only
            // once.
            if (contentLayout != null && contentLayout.getChildCount() > 0)
                return;

            if (content != null)
                content.resetWith(container.binding2);

            int position = this.getArguments().getInt("position", 0);

            TextView tv = null;

            // The label is added, but loading still goes on below.
            if (tabCount <= 0)
            {
                tv = new TextView(this.getActivity());
                tv.setText("No Tabs");
                contentLayout.addView(tv);
            }

            // Bound pages are named by the widget's value key plus the index, e.g. key items and
            // position 2 give items[2].
            String selectionKey = container.getValueKey() + "[" + position + "]";
            container.setFragment(this);

            if (container.hasBinding())
            {
                // Each bound page gets a new component parsed from a copy of the widget's original
                // parameters.
                JsonData json = new JsonData(container.getOriginalParameters().getJson().toString());
                content = BaseComponent.createComponent(json, container);
                content.setGroupName(selectionKey);
            }
            else
            {
                content = (BaseComponent) container.getChildList().get(position);
                content.setFragment(this);
            }

            if (content != null)
            {

                View view = null;
                view = content.createView(activity, container.binding2);
                view.setId(View.generateViewId());
                contentLayout.addView(view);
                // binding2 is set to null after a view has been built with it, so the next load
                // here passes null unless it is set again.
                container.binding2 = null;
            }
        }

        public void setActivity(CcmdActivity activity)
        {
            this.activity = activity;
        }

        public void setContainer(TabWidget container)
        {
            this.container = container;
            if (this.container.hasBinding())
            {
                tabCount = Integer.parseInt(this.container.getValue2());
            }
            else
            {
                tabCount = this.container.getChildList().size();
            }
        }

        /**
         * Runs every ANIMATE load action of the component, then walks container children
         * depth-first.
         */
        public void runAnimations(BaseComponent component)
        {
            List<JsonData> loadActions = component.getLoadActions();

            for (JsonData actionNode : loadActions)
            {
                String cmd = actionNode.getStringOrEmpty("cmd");

                if (cmd.equalsIgnoreCase("ANIMATE"))
                    (new CcmdActionHandler(component, actionNode, component.getActivity(), null)).runAction(null);
            }
            if (component instanceof ChildContainerView)
            {
                for (BaseComponent child : (List<BaseComponent>) ((ChildContainerView) component).getChildList())
                    runAnimations(child);
            }

        }

        public void replayAnimations()
        {
            if (content != null)
                runAnimations(content);
        }
    }

}
