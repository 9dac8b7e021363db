/*
 * Draws a full background ring and, on top, a progress arc that starts at twelve o'clock and
 * sweeps clockwise through progress / max of 360 degrees. Color and width setters redraw at once.
 * setProgress clamps its value and posts a redraw, so it may be called off the UI thread.
 */
package com.cyvenor.haicheng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度条: 底环和进度弧 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = Color.LTGRAY;
    private int cricleProgressColor = Color.BLUE;
    private float roundWidth = 5;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        // Inset by half the stroke so the ring's outer edge stays inside the view bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawOval(oval, paint);
        paint.setColor(cricleProgressColor);
        // Example: progress 25 of max 100 sweeps 90 degrees, from the top to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        invalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        invalidate();
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    public synchronized void setMax(int max) {
        // Neither redraws nor re-clamps the current progress.
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max, e.g. 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
