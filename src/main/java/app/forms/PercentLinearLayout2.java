/*
 * A LinearLayout whose children may be sized in percent through PercentLayoutHelper, with layout
 * params extended by optional min and max sizes. Measuring first lets the helper write
 * percent-derived sizes into each child's params, measures, and measures again if the helper
 * changed params for a child measured too small. After layout the helper restores the original
 * params, so the next measure starts from the declared values again. The min and max bounds are
 * applied inside the percent info's fillLayoutParams, right after the percent sizes are computed.
 */
package app.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;

import com.quaridor.ccmd.core.tools.Size;

public class PercentLinearLayout2 extends LinearLayout
{
    private PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class PercentLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        /**
         * A null bound means no clamping on that side.
         */
        private Size maxWidth = null;
        private Size maxHeight = null;
        private Size minWidth = null;
        private Size minHeight = null;

        /**
         * The anonymous percent info reads the bounds of the enclosing params through these
         * accessors.
         */
        static Size getMaxHeight(PercentLayoutParams val) {
            return val.maxHeight;
        }

        static Size getMinHeight(PercentLayoutParams val) {
            return val.minHeight;
        }

        static Size getMaxWidth(PercentLayoutParams val) {
            return val.maxWidth;
        }

        static Size getMinWidth(PercentLayoutParams val) {
            return val.minWidth;
        }

        public PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(context, attrs);
        }

        public PercentLayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        protected void setBaseAttributes(TypedArray typedArray, int widthAttr, int heightAttr) {
            // Reads width and height through the helper rather than LinearLayout's default, so
            // percent attributes can supply the size.
            PercentLayoutHelper.fetchWidthAndHeight(this, typedArray, widthAttr, heightAttr);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Created on demand when no percent info was read from attributes, e.g. for params
            // built from width and height only.
            if(this.percentInfo == null)
            {
                this.percentInfo = new PercentLayoutHelper.PercentLayoutInfo(){
                    // clamps the computed size between the optional min and max sizes
                    @Override
                    public void fillLayoutParams(ViewGroup.LayoutParams params, int widthMeasureSpec, int heightMeasureSpec) {
                        super.fillLayoutParams(params, widthMeasureSpec, heightMeasureSpec);

                        // Minimums are applied before maximums, so a conflicting pair ends at the
                        // maximum: computed height 50, min resolving to 100, max to 80 gives 100,
                        // then 80.
                        if(getMinHeight(PercentLayoutParams.this) != null) {
                            if(params.height < getMinHeight(PercentLayoutParams.this).resolve(heightMeasureSpec)) {
                                params.height = getMinHeight(PercentLayoutParams.this).resolve(heightMeasureSpec);
                            }
                        }

                        if(getMinWidth(PercentLayoutParams.this) != null) {
                            if(params.width < getMinWidth(PercentLayoutParams.this).resolve(widthMeasureSpec)) {
                                params.width = getMinWidth(PercentLayoutParams.this).resolve(widthMeasureSpec);
                            }
                        }

                        if(getMaxHeight(PercentLayoutParams.this) != null) {
                            if(params.height > getMaxHeight(PercentLayoutParams.this).resolve(heightMeasureSpec)) {
                                params.height = getMaxHeight(PercentLayoutParams.this).resolve(heightMeasureSpec);
                            }
                        }

                        if(getMaxWidth(PercentLayoutParams.this) != null) {
                            if(params.width > getMaxWidth(PercentLayoutParams.this).resolve(widthMeasureSpec)) {
                                params.width = getMaxWidth(PercentLayoutParams.this).resolve(widthMeasureSpec);
                            }
                        }
                    }
                };
            }
            return this.percentInfo;
        }
    }

    @Override
    public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Undoes the sizes the helper wrote during measure; without this the percent-derived
        // values would be taken as declared sizes on the next pass.
        layoutHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the parent's measured size is used in place of the given specs
        ViewGroup parent = (ViewGroup)this.getParent();
        int computedWidthMeasureSpec = parent.getMeasuredWidth();
        int computedHeightMeasureSpec = parent.getMeasuredHeight();

        // Percent sizes are written into the children's params before measuring, so the measure
        // pass uses them.
        layoutHelper.adjustChildren(computedWidthMeasureSpec, computedHeightMeasureSpec);
        super.onMeasure(computedWidthMeasureSpec, computedHeightMeasureSpec);

        // True when the helper switched a child whose measured size was too small back to its
        // content size, so a second measure is needed to apply that.
        if(layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(computedWidthMeasureSpec, computedHeightMeasureSpec);
        }
    }
}
