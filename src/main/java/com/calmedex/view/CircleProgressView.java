package com.calmedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a faint ring with a white arc over it that grows clockwise from the top,
 * from 0 to {@link #getMaxProgress()}. The ring is the largest circle that fits inside the
 * padding.
 */
public class CircleProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int TRACK_COLOR = 0x55FFFFFF;
    private static final int PROGRESS_COLOR = 0xFFFFFFFF;

    /** Written from worker threads through setProgressNotInUiThread. */
    private volatile int mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMaxProgress() {
        return MAX_PROGRESS;
    }

    /**
     * Sets the progress, kept within 0..getMaxProgress(); call on the UI thread.
     */
    public void setProgress(int progress) {
        mProgress = clamp(progress);
        invalidate();
    }

    /**
     * Same as setProgress, callable from any thread.
     */
    public void setProgressNotInUiThread(int progress) {
        mProgress = clamp(progress);
        postInvalidate();
    }

    private int clamp(int progress) {
        return Math.max(0, Math.min(progress, MAX_PROGRESS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(TRACK_COLOR);
        canvas.drawOval(mOval, mPaint);

        mPaint.setColor(PROGRESS_COLOR);
        canvas.drawArc(mOval, -90f, 360f * mProgress / MAX_PROGRESS, false, mPaint);
    }
}
