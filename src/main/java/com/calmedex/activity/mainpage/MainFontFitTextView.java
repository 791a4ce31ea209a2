package com.calmedex.activity.mainpage;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits on one line in its width. The size
 * never goes above the maximum: the layout's text size, or the one given to setMaxFontSize.
 */
public class MainFontFitTextView extends TextView {

    /** Smallest size it shrinks to, in pixels. */
    private static final float MIN_TEXT_SIZE_PX = 2f;

    private Paint mTestPaint;
    private float mMaxTextSizePx;

    public MainFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTestPaint = new Paint();
        mMaxTextSizePx = getTextSize();
    }

    /**
     * Largest text size, in pixels (TCommUtil.resizeChildRecursive passes sp times
     * fontFactory, the scaled density).
     */
    public void setMaxFontSize(float sizePx) {
        mMaxTextSizePx = sizePx;
        refitText(getText().toString(), getWidth());
    }

    private void refitText(String text, int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(mMaxTextSizePx);
        float size = mMaxTextSizePx;
        float textWidth = mTestPaint.measureText(text);
        if (textWidth > available) {
            // Text width grows in step with the size; the loop mops up rounding.
            size = size * available / textWidth;
            mTestPaint.setTextSize(size);
            while (size > MIN_TEXT_SIZE_PX && mTestPaint.measureText(text) > available) {
                size -= 1f;
                mTestPaint.setTextSize(size);
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE_PX));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView sets its text while it is constructed, before this class's fields exist.
        if (mTestPaint != null) {
            refitText(text.toString(), getWidth());
        }
    }
}
