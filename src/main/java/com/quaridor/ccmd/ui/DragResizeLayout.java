/*
 * Turns an image component into a drag handle that resizes the sibling views directly above and
 * below it. createView keeps the handle's view and registers this object as its touch listener.
 * The first touch finds both siblings and measures the space between them. Each later move
 * converts the finger position into a pixel height for the previous sibling, and the next sibling
 * takes what is left.
 */
package com.quaridor.ccmd.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.data.JsonData;

/**
 * 
 * User will drag this view to expand or reduce the view above it.
 * 
 * Use weight property to redistribute the rest of resource
 * 
 */

public class DragResizeLayout extends ImageField implements View.OnTouchListener {

	/**
	 * The siblings are found on the first touch, and dragView is set in createView, so createView
	 * must run before any resize.
	 */
	private View previousView, nextView, dragView;
	/**
	 * dragOffset is the raw screen coordinate minus the previous sibling's size at touch-down, so
	 * subtracting it from a later raw coordinate gives the new size.
	 */
	private float dragOffset, downX, downY;
	/**
	 * The part of the parent's height not taken by the two siblings, measured once so the handle's
	 * share stays fixed while the siblings are resized.
	 */
	private int gapHeight;
	private boolean dragging;
	private long downTime;

	public int getOrientation() {
		return PercentLinearLayout.VERTICAL;
	}

	/**
	 * Clamps the height to between zero and the grandparent's height less the handle, so 1200 on a
	 * 1000-pixel container with a 20-pixel handle becomes 980; the next sibling then gets 1000 -
	 * 980 - 20 = 0 with a 20-pixel gap. It returns false without resizing when the next sibling is
	 * under one pixel and the request would grow the previous one, and a distance of zero changes
	 * nothing.
	 */
	private boolean resizeVertical(int distance) {
		distance = Math.max(0, distance);
		ViewParent containerParent = dragView.getParent().getParent();
		ViewGroup container = (ViewGroup) containerParent;
		int weightSum = container.getMeasuredHeight()
				- dragView.getMeasuredHeight();
		distance = Math.min(distance, weightSum);

		PercentLinearLayout.PercentLayoutParams previousLayout = (PercentLinearLayout.PercentLayoutParams) previousView
				.getLayoutParams();
		PercentLinearLayout.PercentLayoutParams nextLayout = (PercentLinearLayout.PercentLayoutParams) nextView
				.getLayoutParams();
		if (nextView.getMeasuredHeight() < 1 && distance > previousLayout.height)
			return false;

		if (distance > 0) {
			previousLayout.height = distance;
			nextLayout.height = container.getMeasuredHeight() - distance - gapHeight;
			previousView.setLayoutParams(previousLayout);
		}
		return true;
	}

	private boolean resizeHorizontal(int distance) {
		distance = Math.max(0, distance);
		PercentLinearLayout.PercentLayoutParams previousLayout = (PercentLinearLayout.PercentLayoutParams) previousView
				.getLayoutParams();

		if (nextView.getMeasuredWidth() < 1 && distance > previousLayout.width)
			return false;

		if (distance >= 0) {
			previousLayout.width = distance;
			previousLayout.weight = 0;
		}
		restoreNextWeight();
		previousView.setLayoutParams(previousLayout);
		return true;
	}

	private void restoreNextWeight() {
		PercentLinearLayout.PercentLayoutParams nextLayout = (PercentLinearLayout.PercentLayoutParams) nextView
				.getLayoutParams();
		nextLayout.weight = 1;
		nextView.setLayoutParams(nextLayout);
	}


	public int getPreviousSize() {
		return getOrientation() == PercentLinearLayout.VERTICAL ? previousView.getMeasuredHeight()
				: previousView.getMeasuredWidth();
	}

	DragResizeLayout(JsonData design, BaseComponent parent) {
		super(design, parent);
	}

	@Override
	public View createView(CcmdActivity activity, JsonData data) {
		dragView = super.createView(activity, data);
		dragView.setOnTouchListener(this);
		return dragView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Siblings are resolved lazily from the handle's position in its parent, which assumes
		// there is one view on each side of it.
		if (previousView == null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			previousView = parent.getChildAt(parent.indexOfChild(v) - 1);
			nextView = parent.getChildAt(parent.indexOfChild(v) + 1);

			int weightSum = parent.getMeasuredHeight();
			weightSum -= previousView.getMeasuredHeight();
			gapHeight = weightSum - nextView.getMeasuredHeight();

			// drop the height percentages so the pixel heights set while dragging apply
			PercentLinearLayout.PercentLayoutParams previousLayout = (PercentLinearLayout.PercentLayoutParams) previousView
					.getLayoutParams();
			previousLayout.getPercentLayoutInfo().heightPercent = -1f;
			PercentLinearLayout.PercentLayoutParams nextLayout = (PercentLinearLayout.PercentLayoutParams) nextView
					.getLayoutParams();
			nextLayout.getPercentLayoutInfo().heightPercent = -1f;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragging = true;
			downTime = SystemClock.elapsedRealtime();
			downX = event.getX();
			downY = event.getY();
			// Example: the previous sibling is 300 high and the finger is at raw y 500, so the
			// offset is 200; a move to 560 asks for a height of 360.
			if (getOrientation() == LinearLayout.VERTICAL)
				dragOffset = event.getRawY() - getPreviousSize();
			else
				dragOffset = event.getRawX() - getPreviousSize();
			// Returning true claims the gesture so the following move events reach this listener.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (getOrientation() == LinearLayout.VERTICAL) {
				float y = event.getRawY();
				resizeVertical((int) (y - dragOffset));
			} else {
				float x = event.getRawX();
				resizeHorizontal((int) (x - dragOffset));
			}
		}
		return false;
	}
}
