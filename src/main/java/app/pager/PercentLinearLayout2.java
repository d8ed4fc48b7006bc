/*
 * Lays out children in a LinearLayout, sized as percentages of its parent's parent rather than of
 * the specs it receives. On each measure pass the percent helper rewrites the child layout params,
 * the layout measures, and it measures again if a child reported being too small. After layout the
 * original params are restored, so the next pass starts from them. The nested layout params carry
 * the percent info and optional minimum and maximum sizes that clamp each computed width and
 * height.
 */
package app.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;

import com.quaridor.ccmd.core.tools.Size;

public class PercentLinearLayout2 extends LinearLayout {
    private PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLayoutParams(this.getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Puts back the params saved by adjustChildren, so the next measure computes percentages
        // from the original values rather than from pixels already converted.
        this.percentHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures against the grandparent's measured size instead of the given specs
        ViewGroup grandParent = (ViewGroup)this.getParent().getParent();
        // The view must sit two levels inside a ViewGroup, and the sizes are whatever that
        // grandparent measured in its latest pass.
        int width = grandParent.getMeasuredWidth();
        int height = grandParent.getMeasuredHeight();
        // Percentages resolve against these grandparent pixels; for example, 50% width inside a
        // 1080 wide grandparent gives a child 540 wide.
        this.percentHelper.adjustChildren(width, height);
        super.onMeasure(width, height);
        // True when a percent-sized child measured smaller than its content needs; the helper has
        // then switched that child to wrap_content, so a second measure is required.
        if (this.percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(width, height);
        }
    }

    public static class PercentLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;
        private Size maxWidth = null;
        private Size maxHeight = null;
        private Size minWidth = null;
        private Size minHeight = null;

        public PercentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        public PercentLayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Built lazily when the attribute constructor found no percent info or when the width
            // and height constructor was used.
            if (this.percentInfo == null) {
                this.percentInfo = new PercentLayoutHelper.PercentLayoutInfo() {
                    @Override
                    public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
                        super.fillLayoutParams(params, widthHint, heightHint);
                        // Clamp the percent-based size to the optional min/max bounds
                        if (PercentLayoutParams.this.minHeight != null
                                && params.height < PercentLayoutParams.this.minHeight.resolve(heightHint)) {
                            params.height = PercentLayoutParams.this.minHeight.resolve(heightHint);
                        }

                        if (PercentLayoutParams.this.minWidth != null
                                && params.width < PercentLayoutParams.this.minWidth.resolve(widthHint)) {
                            params.width = PercentLayoutParams.this.minWidth.resolve(widthHint);
                        }

                        // Minimums are applied before maximums, so a maximum wins over a larger
                        // minimum: a height of 300, with minHeight resolving to 400 and maxHeight
                        // to 350, is raised to 400 and then lowered to 350.
                        if (PercentLayoutParams.this.maxHeight != null
                                && params.height > PercentLayoutParams.this.maxHeight.resolve(heightHint)) {
                            params.height = PercentLayoutParams.this.maxHeight.resolve(heightHint);
                        }

                        if (PercentLayoutParams.this.maxWidth != null
                                && params.width > PercentLayoutParams.this.maxWidth.resolve(widthHint)) {
                            params.width = PercentLayoutParams.this.maxWidth.resolve(widthHint);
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
        static Size getMaxWidth(PercentLayoutParams layoutParams) {
            return layoutParams.maxWidth;
        }

        static Size getMinWidth(PercentLayoutParams layoutParams) {
            return layoutParams.minWidth;
        }

        static Size getMaxHeight(PercentLayoutParams layoutParams) {
            return layoutParams.maxHeight;
        }

        static Size getMinHeight(PercentLayoutParams layoutParams) {
            return layoutParams.minHeight;
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // Reads the width and height through the percent helper, so a missing value becomes 0
            // instead of an error when percentages are given.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
