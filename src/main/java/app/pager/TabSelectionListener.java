/*
 * Runs after a TabHeader finishes layout: marks its scroll as pending, then applies the stored
 * target through updateTabStates and finishScroll.
 */
package app.pager;

import com.quaridor.ccmd.ui.ChildContainerView;

class TabSelectionListener implements ChildContainerView.LayoutCallback
{
    final TabHeader header;
    TabSelectionListener(TabHeader header)
    {
        this.header = header;
    }
    @Override
    public void onLayoutComplete()
    {
        TabHeader.setScrollPending(header, true);
        header.updateTabStates(TabHeader.getScrollTarget(header));
        header.finishScroll(TabHeader.getScrollTarget(header));
    }
}
