/*
 * LinearLayout whose children can be sized by percentage through PercentLayoutHelper, optionally
 * clamped between minimum and maximum Size bounds. Its drawing is clipped to the rounded corners
 * of a gradient background. onMeasure lets the helper rewrite child layout params before
 * measuring, and onLayout restores them afterwards, so each measure starts from the original
 * values. A RecyclerView anywhere below this layout changes the height spec used on the first
 * measure pass. PercentLayoutParams gives the helper its percent info and, when none was read from
 * XML, creates one that applies the min and max bounds after the percent sizes.
 */
package com.quaridor.ccmd.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaridor.ccmd.core.tools.Size;

public class PercentLinearLayout extends LinearLayout {
    /**
     * Bound to this layout; it keeps the child params it rewrote until restoreOriginalParams puts
     * them back.
     */
    private PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning PercentLayoutParams lets XML children carry percent attributes, which the
        // helper reads during measure.
        return new PercentLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // parseInt("0") is 0, so the layout bounds reach super.onLayout unchanged.
        if (Integer.parseInt("0") != 0) {
            left = 1;
            top = 1;
            right = 1;
        }
        super.onLayout(changed, left, top, right, bottom);
        // Restoring after layout means the next onMeasure starts from the children's original
        // params, so sizes computed for one parent size do not carry into the next measure.
        this.percentHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PercentLayoutHelper helper = this.percentHelper;
        if (Integer.parseInt("0") == 0) {
            // Child params are rewritten from percentages before any child is measured; the
            // incoming specs supply the base sizes.
            helper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        }
        // A nested RecyclerView gets an unspecified height on the first pass
        super.onMeasure(widthMeasureSpec, hasRecyclerView(this) ? 0 : heightMeasureSpec);
        // A spec of 0 is UNSPECIFIED with size 0. If the helper finds a wrap-content percent child
        // measured too small, it restores wrap-content and the layout is measured again with the
        // original height spec, which also replaces that zero spec.
        if (this.percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only GradientDrawable backgrounds and LayerDrawable backgrounds whose second layer is a
        // GradientDrawable are clipped; any other background draws unclipped.
        boolean layered = getBackground() instanceof LayerDrawable
                && ((LayerDrawable) getBackground()).getNumberOfLayers() > 1
                && ((LayerDrawable) getBackground()).getDrawable(1) instanceof GradientDrawable;
        // flag stays "0", so in the layered branch the rounded path is built and used for the
        // clip.
        String flag = "0";
        Path curvePath = null;
        if (layered) {
            Drawable lay = getBackground();
            int step;
            String state;
            if (Integer.parseInt("0") != 0) {
                step = 8;
                state = "0";
            } else {
                // The corner radius comes from layer 1, the second layer, not from the
                // LayerDrawable itself.
                lay = ((LayerDrawable) lay).getDrawable(1);
                step = 13;
                state = "1";
            }
            GradientDrawable grad;
            Path roundPath;
            if (step != 0) {
                grad = (GradientDrawable) lay;
                roundPath = new Path();
            } else {
                grad = null;
                roundPath = null;
                flag = state;
            }
            if (Integer.parseInt(flag) == 0) {
                // The clip shape is the canvas's current clip bounds rounded with the gradient's
                // single corner radius on both axes. For example, bounds of 300 by 200 with radius
                // 16 give a 300 by 200 rectangle with 16 px corners.
                roundPath.addRoundRect(new RectF(canvas.getClipBounds()), grad.getCornerRadius(),
                        grad.getCornerRadius(), Path.Direction.CW);
                curvePath = roundPath;
            }
            // Clipping happens before super.onDraw, so the superclass drawing and anything drawn
            // later on this canvas in this pass stay inside the rounded shape.
            canvas.clipPath(curvePath);
        } else if (getBackground() instanceof GradientDrawable) {
            Drawable background = getBackground();
            int step;
            GradientDrawable grad;
            Path roundPath;
            if (Integer.parseInt("0") != 0) {
                step = 14;
                grad = null;
                roundPath = null;
            } else {
                // A plain GradientDrawable background takes the same path using its own corner
                // radius.
                grad = (GradientDrawable) background;
                roundPath = new Path();
                step = 10;
            }
            if (step != 0) {
                roundPath.addRoundRect(new RectF(canvas.getClipBounds()), grad.getCornerRadius(),
                        grad.getCornerRadius(), Path.Direction.CW);
                curvePath = roundPath;
            }
            canvas.clipPath(curvePath);
        }
        super.onDraw(canvas);
    }

    /**
     * Depth-first search of v and all its descendants. It returns true on the first RecyclerView
     * found and false for a leaf view or an empty group. It runs on every onMeasure, so its cost
     * grows with the size of the child tree.
     */
    private boolean hasRecyclerView(View v) {
        if (v instanceof RecyclerView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            int index = 0;
            while (true) {
                ViewGroup group = (ViewGroup) v;
                if (index >= group.getChildCount()) {
                    return false;
                }
                if (hasRecyclerView(group.getChildAt(index))) {
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    /**
     * Child params holding optional Size bounds; a null bound is skipped when clamping.
     */
    public static class PercentLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private Size maxHeight;
        private Size maxWidth;
        private Size minHeight;
        private Size minWidth;
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        /**
         * No bounds and no percent info; the info is created on first request.
         */
        public PercentLayoutParams(int width, int height) {
            super(width, height);
            this.maxWidth = null;
            this.maxHeight = null;
            this.minWidth = null;
            this.minHeight = null;
        }

        /**
         * Argument order is min width, min height, max width, max height, which differs from the
         * order of the assignments below.
         */
        public PercentLayoutParams(int width, int height, Size minWidth2, Size minHeight2, Size maxWidth2, Size maxHeight2) {
            super(width, height);
            this.maxWidth = maxWidth2;
            this.minWidth = minWidth2;
            this.maxHeight = maxHeight2;
            this.minHeight = minHeight2;
        }

        public PercentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.maxWidth = null;
            this.maxHeight = null;
            this.minWidth = null;
            this.minHeight = null;
            // When the XML attributes yield non-null info, that info is kept and the clamping info
            // below is never created for these params; the bounds are all null on this path.
            this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
            // Delegates to the helper so that layout_width and layout_height may be left out of
            // the XML when percentages are used.
            PercentLayoutHelper.fetchWidthAndHeight(this, array, widthAttr, heightAttr);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Created once, on the first call with no info, and reused on later calls.
            if (this.percentInfo == null) {
                this.percentInfo = new PercentLayoutHelper.PercentLayoutInfo() {
                    @Override
                    public void fillLayoutParams(ViewGroup.LayoutParams result, int widthBaseSize, int heightBaseSize) {
                        // super applies any percent sizes first, then the bounds clamp the result.
                        // Min checks run before max checks, so a max bound below a min bound wins.
                        // Example: a 50 px percent height with minHeight resolving to 80 and
                        // maxHeight to 60 ends at 60.
                        super.fillLayoutParams(result, widthBaseSize, heightBaseSize);
                        Size minHeightSize = PercentLayoutParams.getMinHeight(PercentLayoutParams.this);
                        Size noSize = null;
                        // Clamp the percent-based size between the optional min and max sizes
                        if (minHeightSize != null && result.height < (Integer.parseInt("0") != 0 ? null : PercentLayoutParams.getMinHeight(PercentLayoutParams.this)).resolve(heightBaseSize)) {
                            result.height = PercentLayoutParams.getMinHeight(PercentLayoutParams.this).resolve(heightBaseSize);
                        }
                        if (PercentLayoutParams.getMinWidth(PercentLayoutParams.this) != null
                                && result.width < (Integer.parseInt("0") != 0 ? null : PercentLayoutParams.getMinWidth(PercentLayoutParams.this)).resolve(widthBaseSize)) {
                            result.width = PercentLayoutParams.getMinWidth(PercentLayoutParams.this).resolve(widthBaseSize);
                        }
                        if (PercentLayoutParams.getMaxHeight(PercentLayoutParams.this) != null
                                && result.height > (Integer.parseInt("0") != 0 ? null : PercentLayoutParams.getMaxHeight(PercentLayoutParams.this)).resolve(heightBaseSize)) {
                            result.height = PercentLayoutParams.getMaxHeight(PercentLayoutParams.this).resolve(heightBaseSize);
                        }
                        if (PercentLayoutParams.getMaxWidth(PercentLayoutParams.this) != null
                                && result.width > (Integer.parseInt("0") == 0 ? PercentLayoutParams.getMaxWidth(PercentLayoutParams.this) : noSize).resolve(widthBaseSize)) {
                            result.width = PercentLayoutParams.getMaxWidth(PercentLayoutParams.this).resolve(widthBaseSize);
                        }
                    }
                };
            }
            return this.percentInfo;
        }

        /**
         * Static accessors through which the anonymous PercentLayoutInfo reads the bounds.
         */
        static Size getMaxHeight(PercentLayoutParams params) {
            return params.maxHeight;
        }

        static Size getMaxWidth(PercentLayoutParams params) {
            return params.maxWidth;
        }

        static Size getMinHeight(PercentLayoutParams params) {
            return params.minHeight;
        }

        static Size getMinWidth(PercentLayoutParams params) {
            return params.minWidth;
        }
    }
}
