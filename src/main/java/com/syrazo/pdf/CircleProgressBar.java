/*
 * Draws a progress ring in four passes with one reused Paint: a filled disc, a full ring track,
 * the progress arc and the centred percent text, each painted over the last. Every setter stores
 * its value and calls invalidate(), so the view redraws with the new look.
 */
package com.syrazo.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a filled circle, a ring track, the progress arc from the top clockwise,
 * and the value in percent in the middle.
 */
public class CircleProgressBar extends View {

    protected int value;
    protected int progressColor = Color.BLUE;
    protected int preProgressColor = Color.LTGRAY;
    protected int circleBackground = Color.WHITE;
    protected int textColor = Color.BLACK;
    protected float progressWidth;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default stroke is 4dp, for example 8 px at density 2.
        progressWidth = dp2px(4);
    }

    /**
     * 0 to 100.
     */
    public void setValue(int value) {
        // The value is not clamped, so 150 would sweep past a full turn and print 150%.
        this.value = value;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setProdressWidth(int width) {
        progressWidth = width;
        invalidate();
    }

    /**
     * The colour of the progress arc.
     */
    public void setProgress(int color) {
        progressColor = color;
        invalidate();
    }

    public void setCircleBackgroud(int color) {
        circleBackground = color;
        invalidate();
    }

    /**
     * The colour of the ring track under the arc.
     */
    public void setPreProgress(int color) {
        preProgressColor = color;
        invalidate();
    }

    public int dp2px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring inside the view, since a stroke is centred
        // on its path. A non-square view draws an oval.
        float inset = progressWidth / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The style and colour are set again before each pass because the Paint is shared.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleBackground);
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        paint.setColor(preProgressColor);
        canvas.drawOval(bounds, paint);
        paint.setColor(progressColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. A value of 25 gives 360 *
        // 25 / 100 = 90 degrees, a quarter turn.
        canvas.drawArc(bounds, -90, 360f * value / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(bounds.height() / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs. With ascent -30 and descent 8 the baseline sits 11 px below the
        // centre.
        canvas.drawText(value + "%", bounds.centerX(), bounds.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
