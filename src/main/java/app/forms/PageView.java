/*
 * Builds the on-screen view of a container component and sizes its parts. Each of the three create
 * methods returns either a scroll view or a RecyclerView, oriented by layoutType: 0 means
 * horizontal and any other value vertical. createContainer, createPaddingView, isGrouped and
 * getGroupContainer serve the code that builds rows, and reloadChildren lets rows be rebuilt when
 * their number changes. Only the vertical scroll view is kept in a field, so that detachScrollView
 * can release it.
 */
package app.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaridor.ccmd.core.tools.Size;
import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.ChildContainerView;
import com.quaridor.ccmd.ui.PercentLinearLayout;

import app.data.JsonData;

/**
 * A container of children laid out in a row (layout type 0) or a column (layout type 1). A bound
 * container repeats its template through an ElementAdapter, a carousel or linked one shows its
 * children through an ElementListAdapter, and the rest put their children in a scroll view.
 */
public class PageView extends ChildContainerView {
    /**
     * Holds the vertical scroll view built last by createScrollView; rows and lists leave it
     * untouched.
     */
    private ScrollView scrollView;

    public PageView(JsonData data, BaseComponent parent, int type) {
        super(data, parent, type);
    }

    private int getOrientation() {
        // Any layoutType other than 0 counts as a column, so 1 and unexpected values alike give a
        // vertical list.
        return layoutType == 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
    }

    /**
     * The list is tagged with this container's name, so nested bound containers find it in a row
     * view (ElementAdapter.attachNestedAdapters).
     */
    @Override
    public View createGridView(JsonData data) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        configureView(recyclerView);
        // reverseLayout is false, so the first item sits at the start of a row or at the top of a
        // column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), getOrientation(), false));
        recyclerView.setAdapter(new ElementAdapter(data, getBinding(), this));
        return recyclerView;
    }

    /**
     * A carousel snaps to one child at a time.
     */
    @Override
    public View createListView(JsonData data) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        configureView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), getOrientation(), false));
        recyclerView.setAdapter(new ElementListAdapter(data, this));
        // PagerSnapHelper settles each fling or drag on one item; a list that is not a carousel
        // scrolls freely.
        if (carousel) {
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
        }
        return recyclerView;
    }

    /**
     * A column scrolls vertically and reports its scrolling to the children; a row scrolls
     * horizontally.
     */
    @Override
    public View createScrollView(JsonData data) {
        LinearLayout layout = new PercentLinearLayout(getActivity(), null);
        layout.setOrientation(layoutType == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (BaseComponent child : getChildList()) {
            // Every child's view is created now, all with the same data, so a long column builds
            // all its parts up front rather than as they scroll into view.
            layout.addView(child.createView(getActivity(), data));
        }
        // A row gets no scroll listener and is not stored, so detachScrollView has nothing to
        // release for it.
        if (layoutType == 0) {
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
            configureView(horizontalScrollView);
            horizontalScrollView.addView(layout);
            return horizontalScrollView;
        }
        scrollView = new ScrollView(getActivity());
        configureView(scrollView);
        // fillViewport stretches a column shorter than the screen area to the scroll view's full
        // height.
        scrollView.setFillViewport(true);
        scrollView.addView(layout);
        // The lambda reads the scrollView field, so it holds a reference to this component for as
        // long as the listener is set.
        scrollView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> onScrolled(scrollView));
        return scrollView;
    }

    /**
     * Stops the scroll reports of the scroll view built by createScrollView.
     */
    public void detachScrollView() {
        if (scrollView != null) {
            // Removing the listener drops the view's reference to this component through the
            // lambda.
            scrollView.setOnScrollChangeListener(null);
            scrollView = null;
        }
    }

    /**
     * The holder of one row of an adapter.
     */
    public ViewGroup createContainer(Context context) {
        PercentFrameLayout container = new PercentFrameLayout(context, null);
        // Holders fill the cross axis. In a row each holder is as wide as its content and as tall
        // as the list; in a column it is as wide as the list and as tall as its content.
        container.setLayoutParams(new RecyclerView.LayoutParams(
                layoutType == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                layoutType == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * An empty view as large as the padding under key ("paddingT", "paddingB", "paddingL",
     * "paddingR"), or null when that padding is zero. Percentages are of the screen.
     */
    public View createPaddingView(String key) {
        // Any key other than the three named first falls through to the right padding, so an
        // unknown key is treated like "paddingR".
        Size size = key.equals("paddingT") ? paddingTop : key.equals("paddingB") ? paddingBottom
                : key.equals("paddingL") ? paddingLeft : paddingRight;
        boolean vertical = key.equals("paddingT") || key.equals("paddingB");
        // The base given to toPixels is the screen height for top and bottom padding and the
        // screen width for left and right, never the container's own size.
        int base = vertical ? getActivity().getResources().getDisplayMetrics().heightPixels
                : getActivity().getResources().getDisplayMetrics().widthPixels;
        int pixels = size.toPixels(base);
        // Returning null instead of a zero-sized view lets the caller skip the spacer, so callers
        // must check for null.
        if (pixels == 0) {
            return null;
        }
        View view = new View(getActivity());
        // A top or bottom spacer spans the full width and takes the padding as its height; a left
        // or right spacer spans the full height and takes the padding as its width.
        view.setLayoutParams(new ViewGroup.LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : pixels,
                vertical ? pixels : ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A container whose only child is itself a container shows that child once for each of the
     * inner container's children.
     */
    public boolean isGrouped() {
        // Exactly one child is required: a container with two children is not grouped, even when
        // both are containers.
        return getChildList().size() == 1 && getChildList().get(0) instanceof ChildContainerView;
    }

    public ChildContainerView getGroupContainer() {
        // Call only when isGrouped is true; otherwise the cast or the index lookup can throw.
        return (ChildContainerView) getChildList().get(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Drops the row components, so the rows are built again from the template after the count
     * changed.
     */
    public void reloadChildren() {
        // The components and the cached views are cleared together, so the next build makes both
        // again instead of reusing views from the old rows.
        clearChildren();
        clearViewCache();
    }
}
