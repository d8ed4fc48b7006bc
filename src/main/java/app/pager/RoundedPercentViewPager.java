/*
 * Shows pages in a ViewPager that can ignore swipes, clips its drawing to the rounded corners of
 * its background and sizes children by percentages. setPagingEnabled gates both touch handling and
 * interception, while setCurrentItem still moves pages from code. Measuring follows the percent
 * helper's cycle: adjust the child params, measure, measure again if a child is too small, and
 * restore the params after layout. Its layout params add optional minimum and maximum sizes that
 * clamp the computed percent sizes.
 */
package app.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.viewpager.widget.ViewPager;

import com.quaridor.ccmd.core.tools.Size;

public class RoundedPercentViewPager extends ViewPager {
    private PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);
    private boolean pagingEnabled = true;

    public RoundedPercentViewPager(Context context) {
        super(context);
    }

    @Override
    public PercentPagerLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentPagerLayoutParams(this.getContext(), attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, both touch methods return false without calling ViewPager, so drags
        // neither change pages nor are taken away from children.
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the content to the rounded corners of the background shape
        // A layer list is clipped only when its second layer is a GradientDrawable.
        if (this.getBackground() instanceof LayerDrawable
                && ((LayerDrawable) this.getBackground()).getNumberOfLayers() > 1
                && ((LayerDrawable) this.getBackground()).getDrawable(1) instanceof GradientDrawable) {
            LayerDrawable backgroundDrawable = (LayerDrawable)this.getBackground();
            GradientDrawable gd = (GradientDrawable)backgroundDrawable.getDrawable(1);
            Path path = new Path();
            float radius = gd.getCornerRadius();
            // The rounded rect spans the current clip bounds; for example, a corner radius of 20
            // on a 400 by 300 area trims each corner with an arc of radius 20.
            RectF rect = new RectF(canvas.getClipBounds());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip is set before super.onDraw, so what it draws on this canvas stays inside
            // the rounded shape.
            canvas.clipPath(path);
        } else if (this.getBackground() instanceof GradientDrawable) {
            float radius = ((GradientDrawable)this.getBackground()).getCornerRadius();
            RectF rect = new RectF(canvas.getClipBounds());
            Path path = new Path();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Puts back the params saved by adjustChildren, so the next measure computes percentages
        // from the original values.
        this.percentHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Percentages resolve against the sizes in the incoming specs; for example, 25% height
        // under a 1200 spec gives 300.
        this.percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // True when a percent-sized child measured smaller than its content needs; that child now
        // wraps its content and has to be measured again.
        if (this.percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public static class PercentPagerLayoutParams extends ViewPager.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;
        private Size maxWidth;
        private Size maxHeight;
        private Size minWidth;
        private Size minHeight;

        /**
         * Sets only the four bounds and leaves percentInfo null, so getPercentLayoutInfo builds
         * the clamping info.
         */
        public PercentPagerLayoutParams(int width, int height, Size minW, Size minH, Size maxW, Size maxH) {
            this.maxWidth = maxW;
            this.minWidth = minW;
            this.maxHeight = maxH;
            this.minHeight = minH;
        }

        public PercentPagerLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.maxWidth = null;
            this.maxHeight = null;
            this.minWidth = null;
            this.minHeight = null;
            // This info comes straight from the attributes, so the clamping subclass is built only
            // when this returns null.
            this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Built lazily, so every params object ends up with percent info once the helper asks
            // for it.
            if (this.percentInfo == null) {
                this.percentInfo = new PercentLayoutHelper.PercentLayoutInfo() {
                    @Override
                    public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
                        super.fillLayoutParams(params, widthHint, heightHint);
                        // Clamp the percent-based size to the optional min/max bounds
                        if (PercentPagerLayoutParams.this.minHeight != null
                                && params.height < PercentPagerLayoutParams.this.minHeight.resolve(heightHint)) {
                            params.height = PercentPagerLayoutParams.this.minHeight.resolve(heightHint);
                        }

                        if (PercentPagerLayoutParams.this.minWidth != null
                                && params.width < PercentPagerLayoutParams.this.minWidth.resolve(widthHint)) {
                            params.width = PercentPagerLayoutParams.this.minWidth.resolve(widthHint);
                        }

                        // Minimums are applied before maximums, so when both apply a maximum wins:
                        // a width of 200, with minWidth resolving to 300 and maxWidth to 250, is
                        // raised to 300 and then lowered to 250.
                        if (PercentPagerLayoutParams.this.maxHeight != null
                                && params.height > PercentPagerLayoutParams.this.maxHeight.resolve(heightHint)) {
                            params.height = PercentPagerLayoutParams.this.maxHeight.resolve(heightHint);
                        }

                        if (PercentPagerLayoutParams.this.maxWidth != null
                                && params.width > PercentPagerLayoutParams.this.maxWidth.resolve(widthHint)) {
                            params.width = PercentPagerLayoutParams.this.maxWidth.resolve(widthHint);
                        }

                    }
                };
            }

            return this.percentInfo;
        }

        /**
         * These static accessors give code in this package the bounds, which have no instance
         * getters.
         */
        static Size getMaxWidth(PercentPagerLayoutParams layoutParams) {
            return layoutParams.maxWidth;
        }

        static Size getMinWidth(PercentPagerLayoutParams layoutParams) {
            return layoutParams.minWidth;
        }

        static Size getMaxHeight(PercentPagerLayoutParams layoutParams) {
            return layoutParams.maxHeight;
        }

        static Size getMinHeight(PercentPagerLayoutParams layoutParams) {
            return layoutParams.minHeight;
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // Reads the width and height through the percent helper, so a missing value becomes 0
            // instead of an error.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
