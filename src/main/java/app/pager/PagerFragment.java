/*
 * Builds a vertical screen with an optional tab header above a swipe pager for the TabWidget given
 * to setPage; setPage must be called before onCreateView, or an empty layout is returned. A tab
 * selection arrives as a key that is either a numeric index or a tab name. While the pager does
 * not exist yet, selectTab stores the key in pendingSelection, and onResume replays it. Once
 * resolved, a selection goes in turn to the message registry, the header, the pager, a cached
 * parameter and the adapter.
 */
package app.pager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.data.MessageRegistry;

import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.ccmd.ui.PercentLinearLayout;
import com.quaridor.ccmd.ui.TabWidget;

public class PagerFragment extends Fragment {
    private TabPagerAdapter pagerAdapter;
    private RoundedPercentViewPager pager;
    private String pendingSelection = "";
    private TabWidget page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PercentLinearLayout pageLinear = new PercentLinearLayout(this.getActivity(), null);
        // The -1 by -1 size is MATCH_PARENT in both directions, and orientation 1 is vertical.
        pageLinear.setLayoutParams(new PercentLinearLayout.PercentLayoutParams(-1, -1));
        pageLinear.setOrientation(1);
        if (this.page != null) {
            if (this.page.getTabHeader() != null) {
                pageLinear.addView(this.page.getTabHeader().createView((CcmdActivity)this.getActivity(), this.page.binding2));
            }

            this.pager = new RoundedPercentViewPager(this.getActivity());
            this.pager.setId(View.generateViewId());
            this.pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager());
            this.pagerAdapter.setActivity((CcmdActivity)this.getActivity());
            this.pagerAdapter.setContainer(this.page);
            this.pager.setAdapter(this.pagerAdapter);
            // Keeping as many offscreen pages as there are tabs means no tab page is torn down
            // while swiping.
            this.pager.setOffscreenPageLimit(this.page.getTabIndexMap().size());
            this.pager.addOnPageChangeListener(new PageChangeListener(this.page));
            if (this.page.isAutoScrollSelect()) {
                this.pager.setPagingEnabled(false);
            }

            pageLinear.addView(this.pager);
            // Defaults to the first tab, so onResume selects index 0 unless a key was stored
            // before the view was built.
            if (TextUtils.isEmpty(this.pendingSelection)) {
                this.pendingSelection = "0";
            }
        }

        return pageLinear;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(this.pendingSelection)) {
            this.selectTab(this.pendingSelection);
        }

    }

    public void onTabSelected(String tabKey) {
        if (this.page.getViewHolder() == null) {
            return;
        }

        if (this.pagerAdapter != null && this.pager != null) {
            this.pagerAdapter.setTabTitle(tabKey, this.pager.getCurrentItem());
        }

        if (this.page.getTabHeader() != null) {
            this.page.getTabHeader().onPageError(tabKey);
        }

    }

    /**
     * Requires the pager built by onCreateView; its adapter is cast back to reach refreshPage.
     */
    public void updateTab(int index) {
        ((TabPagerAdapter)this.pager.getAdapter()).refreshPage(index);
    }

    public void selectTab(String tabKey) {
        if (this.pager != null && this.pager.getAdapter() != null) {
            int index = this.resolveIndex(tabKey);
            if (this.page.hasBinding()) {
                String binding = this.page.getBinding();
                MessageRegistry registry = MessageRegistry.getInstance();
                // Stores an entry such as "tabs[selected]:2" for binding "tabs" and resolved index
                // 2.
                registry.storeSelection(binding + "[selected]:" + index);
            }

            if (this.page.getTabHeader() != null) {
                this.page.getTabHeader().setCurrentTab(index);
            }

            // A negative index leaves the pager's current item unchanged, while the registry,
            // header, cache and adapter still receive it.
            if (index > -1 && this.pager != null) {
                this.pager.setCurrentItem(index);
            }

            BaseComponent.putCachedParameter(this.page.getRoot().getName(), this.page.getInstanceId(), "tabPosition", tabKey);
            ((TabPagerAdapter)this.pager.getAdapter()).selectPage(index);
            // Cleared so that a later onResume does not select the same tab again.
            this.pendingSelection = "";
        } else {
            // Remember the selection until the pager and its adapter exist
            this.pendingSelection = tabKey;
        }
    }

    /**
     * Keys that ContentStringUtils.isNumeric accepts are parsed directly, so "2" gives 2; any
     * other key, such as a tab name, goes through the page's own tab lookup.
     */
    public int resolveIndex(String tabKey) {
        int indexValue;
        if (ContentStringUtils.isNumeric(tabKey)) {
            indexValue = Integer.parseInt(tabKey);
        } else {
            indexValue = this.page.getTabIndex(tabKey);
        }

        return indexValue;
    }

    public void setPage(TabWidget tabHost) {
        this.page = tabHost;
    }
}
