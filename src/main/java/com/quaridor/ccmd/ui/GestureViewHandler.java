/*
 * Wraps one component's Android view, turns raw touches into named gesture events that are
 * dispatched through ActionDispatcher, and also acts as a Picasso target that places a loaded
 * bitmap under the view's background. The touch listener resets lastGesture and feeds the event to
 * a GestureDetector, whose SwipeListener writes the recognised gesture back into lastGesture; the
 * listener then dispatches CLICK, or SWIPE plus a direction event. The constructor builds the LOAD
 * actions and decides which view receives the touch listener. Render then refreshes the component,
 * and attachView configures, attaches and draws it in a fixed order.
 */
package com.quaridor.ccmd.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.action.ActionDispatcher;
import app.action.ActionRegistry;
import app.data.JsonData;
import app.member.AnalyticsTracker;

import com.quaridor.ccmd.core.tools.Visibility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class GestureViewHandler implements Target {

    private View view;
    private BaseComponent component;
    private CcmdActivity activity;
    /**
     * Zero by default, which gives square bitmap corners until setCornerRadius is called.
     */
    private int cornerRadius;
    private List actions;
    private GestureDetector gestureDetector;
    /**
     * Shared between the touch listener and SwipeListener, and holds only the gesture recognised
     * for the current event.
     */
    private String lastGesture;

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reset first so that a gesture from an earlier event is not dispatched again for this
            // one.
            lastGesture = "";
            // the gesture detector's callbacks record the recognized gesture in lastGesture
            boolean handled = gestureDetector.onTouchEvent(event);
            // Each directional swipe fires the generic SWIPE event before its own, so a left swipe
            // dispatches SWIPE and then SWIPELEFT.
            switch (lastGesture) {
                case "Click":
                    dispatchClick(v);
                    break;
                case "Swipe":
                    dispatchSwipe();
                    break;
                case "SwipeLeft":
                    dispatchSwipe();
                    dispatchSwipeLeft();
                    break;
                case "SwipeRight":
                    dispatchSwipe();
                    dispatchSwipeRight();
                    break;
                case "SwipeDown":
                    dispatchSwipe();
                    dispatchSwipeDown();
                    break;
                case "SwipeUp":
                    dispatchSwipe();
                    dispatchSwipeUp();
                    break;
                default:
                    break;
            }
            // The detector's result is returned because onDown returns true, so the down event is
            // consumed and the view keeps receiving the rest of the gesture.
            return handled;
        }
    };
    /**
     * Returns false, so long presses are not consumed.
     */
    View.OnLongClickListener longClickListener;

    public GestureViewHandler(View view, BaseComponent component) {
        this.cornerRadius = 0;
        this.actions = new ArrayList();
        this.lastGesture = "";
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        this.view = view;
        this.component = component;
        // With a null view the handler keeps empty actions, no activity and no gesture detector,
        // and render later returns null.
        if (view == null) {
            return;
        }
        // Resolves and caches the activity from the view's context before the LOAD actions are
        // built with it.
        this.actions = ActionDispatcher.buildActions(component, "LOAD", this.activity = getActivity(), view);
        SwipeListener swipelistener = new SwipeListener();
        gestureDetector = new GestureDetector(getActivity(), swipelistener);
        // A ScrollView wires its first child, a LABEL wires the first child of its
        // PercentLinearLayout, and any other type except TOGGLE wires the view itself, while
        // TOGGLE gets no listener; a LinkedTextPage without actions still wires its first child.
        if (component.hasActions()) {
            if (view instanceof ScrollView)
                ((ScrollView) view).getChildAt(0).setOnTouchListener(touchListener);
            else if (component.getTypeName().equalsIgnoreCase("LABEL")) {
                ((PercentLinearLayout) view).getChildAt(0).setOnTouchListener(touchListener);
            }
            else if (!component.getTypeName().equalsIgnoreCase("TOGGLE"))
                view.setOnTouchListener(touchListener);
        } else if (component instanceof LinkedTextPage) {
            ((PercentLinearLayout) view).getChildAt(0).setOnTouchListener(touchListener);
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until a CcmdActivity is found, and
     * returns null when the chain ends first.
     */
    private static CcmdActivity findActivity(View view) {
        if (view == null)
            return null;
        for (Context c = view.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext())
            if (c instanceof CcmdActivity)
                return (CcmdActivity) c;

        return null;
    }

    /**
     * Unlike the swipe dispatches, a click is also tracked as a Tap and passes the touched view,
     * which can be a child rather than the wrapped view.
     */
    private void dispatchClick(View v) {
        AnalyticsTracker.TrackerInstance.get().track("Tap", component);
        ActionDispatcher.dispatchEvent(component, "CLICK", activity, v);
    }

    private void dispatchSwipe() {
        ActionDispatcher.dispatchEvent(component, "SWIPE", activity, view);
    }

    private void dispatchSwipeDown() {
        ActionDispatcher.dispatchEvent(component, "SWIPEDOWN", activity, view);
    }

    private void dispatchSwipeLeft() {
        ActionDispatcher.dispatchEvent(component, "SWIPELEFT", activity, view);
    }

    private void dispatchSwipeRight() {
        ActionDispatcher.dispatchEvent(component, "SWIPERIGHT", activity, view);
    }

    private void dispatchSwipeUp() {
        ActionDispatcher.dispatchEvent(component, "SWIPEUP", activity, view);
    }

    /**
     * Order matters here: debug mode forces collapsed visibility before configureView runs, and
     * render comes last, after the view is attached and its back image saved.
     */
    public View attachView() {
        if (component.debugMode)
            component.visibility = new Visibility("collapsed");
        component.configureView(view);
        component.attachView(view);
        component.saveBackImage();
        component.render();
        return view;
    }

    @Override
    public void onBitmapFailed(Exception exception, Drawable drawable) {
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    /**
     * Builds a bitmap drawable rounded by cornerRadius; if the view already has a background, both
     * go into a LayerDrawable with the bitmap as the bottom layer and the old background drawn
     * over it.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {
        RoundedBitmapDrawable df = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        df.setCornerRadius(cornerRadius);
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                Drawable adrawable[] = new Drawable[2];
                adrawable[0] = df;
                adrawable[1] = drawable;
                view.setBackground(new LayerDrawable(adrawable));
            } else {
                view.setBackground(df);
            }
        }
    }

    /**
     * Clears the view reference even when the view had no parent, so later render calls return
     * null; it always reports true.
     */
    public boolean removeFromParent() {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        return true;
    }

    /**
     * Looks up the activity from the view's context only on first use, then reuses the cached one.
     */
    public CcmdActivity getActivity() {
        if (activity == null)
            activity = findActivity(view);
        return activity;
    }

    public View getView() {
        return view;
    }

    /**
     * Refreshes the component's value key and analytics text, filters the LOAD actions for custom
     * popups when any exist, then attaches and returns the view.
     */
    public View render(JsonData jsonnode) {
        if (view == null)
            return null;
        component.updateValueKey();
        component.resolveAnalyticsText();
        if (actions.size() > 0) {
            ActionDispatcher.filterCustomPopups(actions, jsonnode, component);
        }
        return attachView();
    }

    public void setCornerRadius(int i) {
        cornerRadius = i;
    }

    /**
     * Swaps only the reference; listeners stay on the previous view.
     */
    public void setView(View view1) {
        view = view1;
    }

    /**
     * Releases each action built at construction and unregisters it from ActionRegistry; every
     * entry must be a CcmdActionHandler or the cast throws.
     */
    public void registerActions() {
        for (Object action : actions) {
            CcmdActionHandler ccmdactionhandler = (CcmdActionHandler) action;
            ccmdactionhandler.release();
            ActionRegistry.getInstance().unregister(ccmdactionhandler);
        }
    }

    private final class SwipeListener implements GestureDetector.OnGestureListener {
        /**
         * Both limits are in raw MotionEvent units: pixels for distance and pixels per second for
         * velocity.
         */
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The axis with the larger movement decides the direction. For example, diffX −150,
            // diffY 20 and velocityX −300 give SwipeLeft, while diffX −60 on the same axis falls
            // short of 100 and becomes Click.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        lastGesture = "Swipe";
                        if (diffX > 0.0F) {
                            lastGesture = "SwipeRight";
                        } else {
                            lastGesture = "SwipeLeft";
                        }
                    } else {
                        lastGesture = "Click";
                    }
                } else if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    lastGesture = "Swipe";
                    if (diffY > 0.0F) {
                        lastGesture = "SwipeDown";
                    } else {
                        lastGesture = "SwipeUp";
                    }
                } else {
                    lastGesture = "Click";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Returning false means a fling by itself does not mark the up event as handled.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionevent) {
        }

        @Override
        public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionevent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionevent) {
            // A quick tap sets Click here; a fling that fails the distance or speed limits also
            // ends as Click in onFling.
            lastGesture = "Click";
            return false;
        }
    }
}
