/*
 * Shows child components as pages of a `PagerFragment` placed inside a vertical
 * `PercentLinearLayout`. `setUpTabs` runs from the constructor and from `resetWith`. It reads tab
 * names, may filter the bound list into a renamed binding, and creates the optional header. It
 * then rebuilds the children and the name-to-position map used by `getTabIndex`. `createView` must
 * set the fragment manager before the layout is built, because `buildLayout` needs it to commit
 * the pager. Page load and error callbacks run on the UI thread. They rerender and hand the URL to
 * the pager when it concerns this widget, and otherwise pass it to the children.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.DataStore;
import app.data.JsonData;
import app.pager.PagerFragment;
import app.pager.TabHeader;

import com.quaridor.ccmd.data.tools.ContentStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TabWidget extends ChildContainerView {
    /**
     * Maps each tab name to its page position; it is rebuilt at the end of every `setUpTabs`.
     */
    private HashMap tabIndexMap = new HashMap();
    private PagerFragment pageFragment;
    private TabHeader tabHeader;
    private FragmentManager fragmentManager = null;
    private ArrayList tabNames = new ArrayList();

    /**
     * Holds the data most recently passed to `createView`.
     */
    public JsonData binding2 = null;

    TabWidget(JsonData json, BaseComponent parent2) {
        super(json, parent2, 1);
        setUpTabs();
    }

    /**
     * Sources are tried in order: explicit tab names, then the bound list, then the children. For
     * example, names ["A","B"] give A→0 and B→1. With auto-scroll padding the list is
     * ["","A","B",""], so A→1, B→2, and "" ends at 3 because the later put overwrites the earlier
     * one.
     */
    private HashMap buildTabIndexMap() {
        HashMap map = new HashMap();
        int index = 0;
        Iterator it;
        String tabName;
        if(tabNames.size() > 0) {
            it = tabNames.iterator();
            while(it.hasNext()) {
                map.put((String) it.next(), index);
                index++;
            }

        } else if (getOriginalParameters().hasKey("tabNamesBinding")) {
            // Removes every occurrence of the binding path from the tab-name field, leaving the
            // part read from each list item.
            String tabNamesBinding = getOriginalParameters().getStringOrEmpty("tabNamesBinding").replace(getBinding(), "");
            List<JsonData> bindingData = DataStore.getInstance().getList(getBinding());
            if (bindingData.size() > 0) {
                for (Object jData : bindingData) {
                    String bindingTabName = ((JsonData) jData).getString(tabNamesBinding);
                    map.put(bindingTabName, index);
                    index++;
                }
            }
        } else if (getChildList().size() > 0) {
            // The loop starts at 1, so three children give only "1"→1 and "2"→2.
            for (int i = 1; i < getChildList().size(); i++) {
                map.put("" + i, i);
            }
        }
        return map;
    }

    @Override
    public View createListView(JsonData data) {
        // List layout is not offered; `null` is returned.
        return null;
    }

    @Override
    public View createGridView(JsonData data) {
        return buildLayout();
    }

    @Override
    public View createScrollView(JsonData data) {
        return buildLayout();
    }

    @Override
    public View createView(CcmdActivity activity, JsonData data) {
        this.binding2 = data;
        // Stored before `super.createView` so that `buildLayout` can attach the pager.
        FragmentManager fm = getFragmentManager();
        fragmentManager = fm;
        View view = super.createView(activity, data);

        if (getViewHolder() != null) {
            setFragment(pageFragment);
        }
        String name = getRoot().getName();
        // Reopens the tab position cached for this instance, if there is one.
        String tabPosition = BaseComponent.lookupParameter(name, instanceId, "tabPosition");
        if (!TextUtils.isEmpty(tabPosition)) {
            showPage(tabPosition);
        }
        return view;
    }

    private View buildLayout() {
        updateValueKey();
        int size = 0;
        // With a binding, the page count comes from the bound value parsed as an int, and an empty
        // value gives 0. Without a binding, the child count is used, falling back to the number of
        // tab names.
        if (hasBinding()) {
            if (!TextUtils.isEmpty(getValue2())) {
                size = Integer.parseInt(getValue2());
            }
        } else {
            size = getChildList().size();
            if (size == 0) {
                size = getTabCount();
            }
        }
        // Reuses the existing layout when a view holder already exists.
        PercentLinearLayout layout = viewHolder == null ? new PercentLinearLayout(getActivity(), null) : (PercentLinearLayout) viewHolder.getView();
        layout.setOrientation(LinearLayout.VERTICAL);
        // A fresh id is taken because the fragment transaction targets its container by id.
        layout.setId(View.generateViewId());

        // The pager is attached only when there are pages, a fragment manager is known and the
        // activity is not finishing. Each call creates a new `PagerFragment` that replaces
        // whatever the container held.
        if ((size > 0) && (fragmentManager != null) && (!getActivity().isFinishing())) {
           FragmentTransaction transaction = fragmentManager.beginTransaction();
           pageFragment = new PagerFragment();
           pageFragment.setPage(this);
           transaction.replace(layout.getId(), pageFragment);
           transaction.commit();
        }

        layout.setGravity(verticalAlignment | horizontalAlignment);
        return layout;
    }

    private void setUpTabs() {
        String tabNamesBinding = "";

        JsonData original = getOriginalParameters();

        if (original.hasKey("tabNames")) {
            tabNames = getOriginalParameters().getStringList("tabNames");
            if (isAutoScrollSelect()){
                // Pad with empty entries at both ends for auto-scroll selection
                tabNames.add(0,"");
                tabNames.add(tabNames.size(),"");
            }
        }
        if (getOriginalParameters().hasKey("tabNamesBinding")) {
            tabNamesBinding = getOriginalParameters().getStringOrEmpty("tabNamesBinding");
        }

        // Filtering happens only when there are explicit names and a tab-name binding. It is also
        // skipped when the binding already contains "_Filtered_", so repeated setups do not filter
        // twice.
        if ((tabNames.size() > 0) && (!TextUtils.isEmpty(tabNamesBinding)) && (!getBinding().contains("_Filtered_"))) {
            String statePropertyPrefix = new StringBuilder().append(getRoot().getName()).append("_").append(getName()).append("_Filtered_").toString();
            if (DataStore.getInstance().updateSelectedItems(statePropertyPrefix, getBinding(), tabNamesBinding, tabNames)) {
                // The binding is switched to the filtered key only when the data store reports
                // that it updated the selection.
                renameBinding(new StringBuilder().append(getRoot().getName()).append("_").append(getName()).append("_Filtered_").toString());

            }
        }

        if (parameters.hasKey("tabHeader")) {
            tabHeader = new TabHeader(parameters.getData("tabHeader"), this);
        }
        initChildren();
        ArrayList components = new ArrayList();
        addChildren(buildChildList(components));
        // Built last because the fallback in `buildTabIndexMap` counts the children added just
        // above.
        tabIndexMap = buildTabIndexMap();
    }

    @Override
    public void resetWith(JsonData data) {
        super.resetWith(data);
        // Removes the old header and pager before the tabs are rebuilt.
        unbindView();
        setUpTabs();
    }

    @Override
    public void onPageLoaded(final String url) {
        if (getViewHolder() == null) {
            return;
        }
        // Posted to the UI thread because it touches views and fragments.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the URL selects this widget, it rerenders with the first-load flag. Then
                // either the pager takes the URL or, with no pager yet, the tabs and layout are
                // rebuilt. Any other URL is passed on to every child.
                if (isSelectedFor(url)) {
                    JsonData params = new JsonData();
                    params.putBoolean("isFirstTimePageLoad", true);
                    GestureViewHandler viewHolder2 = viewHolder;
                    if (viewHolder2 != null) {
                        viewHolder2.render(params);
                    }
                    if (pageFragment != null) {
                        pageFragment.onTabSelected(url);
                        return;
                    }
                    setUpTabs();
                    buildLayout();
                    return;
                }
                for (BaseComponent child : getChildList()) {
                    child.onPageLoaded(url);
                }
            }
        });
    }

    @Override
    public void onPageError(final String url) {
        if (getViewHolder() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Follows the same steps as page load, but the match is tested with
                // `matchesLoadTrigger`.
                if (matchesLoadTrigger(url)) {
                    JsonData params = new JsonData();
                    params.putBoolean("isFirstTimePageLoad", true);
                    GestureViewHandler viewHolder2 = viewHolder;
                    if (viewHolder2 != null) {
                        viewHolder2.render(params);
                    }
                    if (pageFragment != null) {
                        pageFragment.onTabSelected(url);
                        return;
                    }
                    setUpTabs();
                    buildLayout();
                    return;
                }
                for (BaseComponent child : getChildList()) {
                    child.onPageError(url);
                }
            }
        });
    }

    @Override
    public void unbindView() {
        tabHeader = null;
        // The fragment is removed only while the activity is alive. `pageFragment` is set only
        // when `fragmentManager` is non-null.
        if (pageFragment != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(pageFragment);
            transaction.commit();
        }
        super.unbindView();
    }

    public TabHeader getTabHeader() {
        return tabHeader;
    }

    public int getTabIndex(String iconKey) {
        // Returns -1 for names that are not in the map.
        if (tabIndexMap.size() > 0 && tabIndexMap.containsKey(iconKey)) {
            return (Integer) tabIndexMap.get(iconKey);
        }

        return -1;
    }

    public HashMap getTabIndexMap() {
        return tabIndexMap;
    }

    public int getTabCount() {
        return tabNames.size();
    }

    public boolean isAutoScrollSelect() {
        // True only when "tabHeader.autoScrollSelect" equals "true" in any case.
        if (!TextUtils.isEmpty(getOriginalParameters().getString("tabHeader.autoScrollSelect"))) {
            if ((getOriginalParameters().getString("tabHeader.autoScrollSelect")).equalsIgnoreCase("true")) {
                return true;
            }
        }

        return false;
    }

    public void showPage(String tabName) {
        // Placeholders in the name are resolved against the original parameters first. The call
        // does nothing until the pager exists.
        tabName = ContentStringUtils.resolveAll(tabName, getOriginalParameters());
        if (pageFragment != null){
            pageFragment.selectTab(tabName);
        }

    }

    public void scrollToPage(int pos) {
        // Does nothing until the pager exists.
        if (pageFragment != null){
            pageFragment.updateTab(pos);
        }
    }
}
