/*
 * Builds a borderless, zero-padding Android button for a JSON-described component, aligns its text
 * from the textAlignH and textAlignV parameters, and shows the component's value as its label. A
 * plain click listener waits 500 ms on the activity's handler, then records a Tap and dispatches
 * the CLICK event. Style loading picks a back image, or the ripple image when ripple is "true",
 * and reads a gradient back colour only when no back image was chosen.
 */
package com.quaridor.ccmd.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import app.action.ActionDispatcher;
import app.data.JsonData;
import app.member.AnalyticsTracker;

public class ButtonWidget extends BaseComponent {

    private Button button;
    protected int horizontalAlign;
    protected int verticalAlign;

    private String rippleValue = "";

    private BaseComponent owner = this;

    public ButtonWidget(JsonData jsonNode, BaseComponent parent) {
        super(jsonNode, parent);
        applyAttributes(jsonNode);
    }

    // text alignment is read from the component's original parameters
    private void applyAttributes(JsonData jsonNode) {
        String textAlignH = getOriginalParameters().getStringOrDefault("textAlignH", "MID");
        horizontalAlign = parseHorizontalAlign(textAlignH);
        verticalAlign = parseVerticalAlign(getOriginalParameters().getStringOrDefault("textAlignV", "MID"));
    }

    @Override
    public View createView(CcmdActivity activity, JsonData jsonNode) {
        setActivity(activity);

        button = new Button(activity);
        button.setMinHeight(0);
        button.setMinWidth(0);

        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setGravity(horizontalAlign | verticalAlign);

        // use the theme's selectable item background for touch feedback
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        button.setBackgroundResource(outValue.resourceId);

        viewHolder = new GestureViewHandler(button, this);

        // Clears any touch listener the GestureViewHandler constructor may have attached, so taps
        // reach only the click listener below and no swipe events are dispatched for a button.
        viewHolder.getView().setOnTouchListener(null);
        viewHolder.getView().setOnClickListener(new ButtonClickListener());

        refreshView(jsonNode);

        return viewHolder.getView();
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Defers tracking and dispatch by 500 ms, so they run after onClick has returned; the
            // clicked view is carried into the runnable for the dispatch.
            getActivity().getHandler().postDelayed(new DelayedClickRunnable(v), 500L);
        }
    }

    private class DelayedClickRunnable implements Runnable {

        private final View clickedView;

        DelayedClickRunnable(View view) {
            clickedView = view;
        }

        @Override
        public void run() {
            AnalyticsTracker.TrackerInstance.get().track("Tap", owner);
            ActionDispatcher.dispatchEvent(ButtonWidget.this, "CLICK", getActivity(), clickedView);
        }
    }

    @Override
    public void render() {
        ((Button) viewHolder.getView()).setText(value);
    }

    @Override
    protected void loadStyleProperties(JsonData styleNode) {

        rippleValue = styleNode.getStringOrDefault("ripple", "");

        // The match ignores case, so "TRUE" or "True" selects the ripple image, while any other
        // value, including an empty one, falls back to the style's backImage.
        if (!TextUtils.isEmpty(rippleValue) && rippleValue.equalsIgnoreCase("true")) {
            backImage = "ripple_effect";
        } else {
            backImage = styleNode.getStringOrEmpty("backImage");
        }
        // With a back image chosen, backColor is not read here and keeps whatever value it already
        // had.
        if (TextUtils.isEmpty(backImage)) {
            backColor = styleNode.getGradient("backColor");
        }

        // Without a foreColor key the existing foreground is left as it was rather than reset.
        if (styleNode.hasKey("foreColor")) {
            foreColor = styleNode.getGradient("foreColor");
        }
    }
}
