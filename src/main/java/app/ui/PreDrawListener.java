/*
 * Sizes the progress view once, just before its first draw, to the smaller of its parent's
 * measured sides, then rebuilds its geometry.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CircleProgressView owner;

    PreDrawListener(CircleProgressView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so that later draws don't resize the view again.
        this.owner.getViewTreeObserver().removeOnPreDrawListener(this);
        int parentHeight = ((ViewGroup) this.owner.getParent()).getMeasuredHeight();
        int min = Math.min(parentHeight, ((ViewGroup) this.owner.getParent()).getMeasuredWidth());
        this.owner.height = min;
        this.owner.width = min;
        // The border width scales with the side through the view's size setting.
        this.owner.borderWidth = this.owner.size.toPixels(min);
        this.owner.updateGeometry();
        // Returning true lets this draw go ahead.
        return true;
    }
}
