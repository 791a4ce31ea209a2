package com.mitetra.photoselector.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The selector's title bar, holding its back button (back_btn).
 */
public class CommonActionBarView extends LinearLayout {

    public interface OnAcceptListener {
        void acceptClicked();

        void backClicked();
    }

    public CommonActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
