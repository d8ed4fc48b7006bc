/*
 * Relays ViewPager page events to a TabWidget: each selection is recorded and passed to
 * scrollToPage at once, and showPage receives that recorded position as a string only when
 * scrolling settles to idle.
 */
package app.pager;

import androidx.viewpager.widget.ViewPager;

import com.quaridor.ccmd.ui.TabWidget;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Starts at -1, so if scrolling goes idle before any page was selected, showPage receives
     * "-1".
     */
    private int selectedPage = -1;
    private TabWidget pageHost;

    public PageChangeListener(TabWidget pageHost) {
        this.pageHost = pageHost;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && this.pageHost != null) {
            this.pageHost.showPage(Integer.toString(this.selectedPage));
        }

    }

    @Override
    public void onPageSelected(int position) {
        this.selectedPage = position;
        if (this.pageHost != null) {
            this.pageHost.scrollToPage(position);
        }

    }
}
