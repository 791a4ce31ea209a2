package com.mitetra.convertermp3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows its pressed state by itself: it is drawn half transparent while pressed,
 * whatever background the layout gives it.
 */
public class SAutoBgButton extends Button {

    private static final float PRESSED_ALPHA = 0.5f;

    public SAutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
    }
}
