/*
 * Draws a circular gauge as an empty-colored disc, a fill region rising from the bottom up to a
 * horizontal chord at the fill fraction, and a stroked border. updateGeometry turns the width,
 * height, border width and fraction into a center, radius, paints and the fill path, then
 * invalidates, and onDraw only paints those cached results. PreDrawListener writes the width,
 * height and border width before the first draw, and onSizeChanged and setFillPercentage recompute
 * the geometry afterwards.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.quaridor.ccmd.core.tools.Size;

public class CircleProgressView extends View {
    private Paint borderPaint;
    /**
     * Border stroke width in pixels, set by PreDrawListener; it is also subtracted from the radius
     * so the stroke stays inside the square.
     */
    int borderWidth;
    private RectF arcRect = new RectF();
    private Paint emptyPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Path path = new Path();
    private int borderColor = 0;
    private int emptyColor = 0;
    private int fillColor = 0;
    private float fillPercentage = 0.0f;
    private PointF center = new PointF();
    private boolean ready = false;
    /**
     * Records an updateGeometry call made before onReady, so that onReady can replay it once.
     */
    private boolean pending = false;
    Size size = null;
    /**
     * Side length of the square, written by PreDrawListener; onSizeChanged does not copy its own
     * arguments into these fields.
     */
    int width = 0;
    int height = 0;
    private int radius = 0;

    public CircleProgressView(Context context, int emptyColor, int fillColor, int borderColor, float fillPercentage, Size size) {
        super(context);
        this.borderPaint = new Paint();
        this.size = size;
        this.borderColor = borderColor;
        this.emptyColor = emptyColor;
        this.fillColor = fillColor;
        // The stored fraction stays within 0 to 1, so an input of 1.3 is kept as 1.0.
        this.fillPercentage = clamp(fillPercentage);
        onReady();
        // Border width and size wait until the parent has been measured, just before the first
        // draw.
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    private void onReady() {
        this.ready = true;
        if (this.pending) {
            updateGeometry();
            this.pending = false;
        }
    }

    private static float clamp(float value) {
        return Math.min(1.0f, Math.max(0.0f, value));
    }

    /**
     * Rebuilds all cached drawing state from the current fields; it must run after width, height,
     * borderWidth or fillPercentage change, because onDraw reads only the cache.
     */
    void updateGeometry() {
        if (!this.ready) {
            this.pending = true;
            return;
        }
        PointF pointF = this.center;
        int i = this.width;
        pointF.x = i / 2;
        pointF.y = this.height / 2;
        // For example, a 100 px square with a 4 px border gives a radius of 46.
        this.radius = (Math.min(i, this.height) / 2) - this.borderWidth;
        this.arcRect.set(this.center.x - this.radius, this.center.y - this.radius, this.center.x + this.radius, this.center.y + this.radius);
        this.emptyPaint.setStyle(Paint.Style.FILL);
        this.emptyPaint.setAntiAlias(true);
        this.emptyPaint.setColor(this.emptyColor);
        // Fill the circle from the bottom up to the fill level, bounded by a horizontal chord
        float fillLevelY = (this.center.y + this.radius) - ((2 * this.radius) * this.fillPercentage - 1.0f);
        float halfChord = (float) Math.sqrt(Math.pow(this.radius, 2.0d) - Math.pow(fillLevelY - this.center.y, 2.0d));
        float chordX = this.center.x - halfChord;
        // In that trace halfChord is about 49.99 and the angle about 1.15 degrees, so startAngle
        // is about 178.85 and sweepAngle about -177.7, and the arc runs back through the bottom to
        // the right end of the chord.
        float degrees = (float) Math.toDegrees(Math.atan((this.center.y - fillLevelY) / (chordX - this.center.x)));
        float startAngle = 180.0f - degrees;
        float sweepAngle = 2.0f * degrees - 180.0f;
        this.path.rewind();
        this.path.addArc(this.arcRect, startAngle, sweepAngle);
        // Closing the path adds the straight chord, so the filled shape is the segment below the
        // fill level.
        this.path.close();
        this.fillPaint.setColor(this.fillColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor);
        Paint paint = this.borderPaint;
        paint.setStrokeWidth(this.borderWidth);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Integer.parseInt("0") == 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            // This recomputes after a resize, but the geometry reads the width and height fields
            // rather than w and h.
            updateGeometry();
        }
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public int getEmptyColor() {
        return this.emptyColor;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public float getFillPercentage() {
        return this.fillPercentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float f = this.center.x;
        if (Integer.parseInt("0") == 0) {
            // Layer order matters: the empty disc goes first, the fill segment over it, and the
            // border stroke last on top.
            canvas.drawCircle(f, this.center.y, this.radius, this.emptyPaint);
        }
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawCircle(this.center.x, this.center.y, this.radius, this.borderPaint);
    }

    // Keeps the view square by giving both dimensions the same constraint
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST and 0 is UNSPECIFIED; a bounded side lends its
        // spec to an unbounded one, and when both are bounded the smaller one wins. EXACTLY specs
        // pass through unchanged.
        if (widthMode == Integer.MIN_VALUE && heightMode == 0) {
            heightMeasureSpec = widthMeasureSpec;
        } else if (heightMode == Integer.MIN_VALUE && widthMode == 0) {
            widthMeasureSpec = heightMeasureSpec;
        } else if (widthMode == Integer.MIN_VALUE && heightMode == Integer.MIN_VALUE) {
            if (widthSize < heightSize) {
                heightMeasureSpec = widthMeasureSpec;
            } else if (heightSize < widthSize) {
                widthMeasureSpec = heightMeasureSpec;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFillPercentage(float fillPercentage) {
        // This compares the raw argument with the clamped stored value, so passing 1.5 while 1.0
        // is stored still recomputes.
        if (fillPercentage == this.fillPercentage) {
            return;
        }
        this.fillPercentage = clamp(fillPercentage);
        updateGeometry();
    }
}
