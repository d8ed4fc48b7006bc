/*
 * Builds the overlay container's view. Whatever display mode is asked for, list and grid both fall
 * through to createScrollView, which puts every child's view into one PercentFrameLayout, so the
 * children are drawn on top of one another.
 */
package com.quaridor.ccmd.ui;

import android.view.View;

import androidx.percentlayout.widget.PercentFrameLayout;

import app.data.JsonData;

/**
 * Container (type CONTAINEROVERLAY) whose children are stacked over each other in one frame, in
 * their declared order. Its children get SizeConstrainedLayoutParams from configureView.
 */
public class OverlayContainer extends ChildContainerView {

    public OverlayContainer(JsonData data, BaseComponent parent) {
        // 2: neither a row (0) nor a column (1).
        super(data, parent, 2);
    }

    /**
     * An overlay has no list form; it always stacks its children.
     */
    @Override
    public View createListView(JsonData data) {
        return createScrollView(data);
    }

    @Override
    public View createGridView(JsonData data) {
        return createScrollView(data);
    }

    @Override
    public View createScrollView(JsonData data) {
        // Percent-based frame, so children can be sized as fractions of the overlay through their
        // layout params.
        PercentFrameLayout layout = new PercentFrameLayout(getActivity(), null);
        for (BaseComponent child : getChildList()) {
            // Children are added in list order, so a later child is drawn over the earlier ones;
            // each child is given the same data this container received.
            layout.addView(child.createView(getActivity(), data));
        }
        return layout;
    }
}
