/*
 * Layout params for a PercentFrameLayout child that clamp the final width and height between
 * optional minimum and maximum Size values. During measurement the percent helper asks for
 * getPercentLayoutInfo. The info it gets back first applies the normal percent sizing and then
 * adjusts the params against these bounds. A bound left null is not applied.
 */
package app.ui;

import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import com.quaridor.ccmd.core.tools.Size;

public class SizeConstrainedLayoutParams extends PercentFrameLayout.LayoutParams {

    /**
     * Any of these may be null, which leaves that side of that dimension unbounded.
     */
    private Size maxWidth, minWidth;
    private Size maxHeight, minHeight;

    /**
     * Built lazily on first request and then reused, so the clamping applies to every later
     * measure pass.
     */
    private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

    public SizeConstrainedLayoutParams(int width, int height, Size minWidth, Size minHeight, Size maxWidth, Size maxHeight) {
        super(width, height);
        this.maxWidth = maxWidth;
        this.minWidth = minWidth;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
    }

    static Size getMaxHeight(SizeConstrainedLayoutParams p) {
        return p.maxHeight;
    }

    static Size getMaxWidth(SizeConstrainedLayoutParams p) {
        return p.maxWidth;
    }

    static Size getMinHeight(SizeConstrainedLayoutParams p) {
        return p.minHeight;
    }

    static Size getMinWidth(SizeConstrainedLayoutParams p) {
        return p.minWidth;
    }

    @Override
    public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
        if (this.layoutInfo == null) {
            this.layoutInfo = new PercentLayoutHelper.PercentLayoutInfo() {
                @Override
                public void fillLayoutParams(ViewGroup.LayoutParams params, int widthMode, int heightMode) {
                    super.fillLayoutParams(params, widthMode, heightMode);

                    // Minimums are applied before maximums, so the maximum wins when the two
                    // conflict. For example, a width of 100 with min 200 and max 150 becomes 200
                    // and then 150. Each bound is resolved with the same mode the helper passes
                    // in.
                    if (minHeight != null && params.height < (getMinHeight(SizeConstrainedLayoutParams.this).resolve(heightMode))) {
                        params.height = getMinHeight(SizeConstrainedLayoutParams.this).resolve(heightMode);
                    }

                    if (minWidth != null && params.width < (getMinWidth(SizeConstrainedLayoutParams.this).resolve(widthMode))) {
                        params.width = getMinWidth(SizeConstrainedLayoutParams.this).resolve(widthMode);
                    }

                    if (maxHeight != null && params.height > getMaxHeight(SizeConstrainedLayoutParams.this).resolve(heightMode)) {
                        params.height = getMaxHeight(SizeConstrainedLayoutParams.this).resolve(heightMode);
                    }

                    if (maxWidth != null && params.width > getMaxWidth(SizeConstrainedLayoutParams.this).resolve(widthMode)) {
                        params.width = getMaxWidth(SizeConstrainedLayoutParams.this).resolve(widthMode);
                    }
                }
            };
        }

        return this.layoutInfo;
    }

    @Override
    protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
        // Reads layout_width and layout_height through the percent helper, which does not throw
        // when either attribute is missing.
        PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
    }
}
