/*
 * Scales a view tree in place by one ratio. For every child it multiplies explicit layout width
 * and height, and the margins of FrameLayout and RelativeLayout params, then writes the params
 * back and descends into child groups. MainFontFitTextView children also get a maximum font size
 * taken from their new height in dp. This uses the px2dip and fontFactory helpers inherited from
 * the library class and the static application context.
 */
package com.mitetra.convertermp3.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.calmedex.activity.mainpage.MainFontFitTextView;

/**
 * comm utils
 */

public class TCommUtil extends com.mitetra.comlib.TCommUtil {
    public static void resizeChildRecursive(ViewGroup a_viewGroup, float ratio) {

        int chileCount = a_viewGroup.getChildCount();
        for (int i = 0; i < chileCount; i++) {
            View v = a_viewGroup.getChildAt(i);
            if (v instanceof View) {
                ViewGroup.LayoutParams layout = v.getLayoutParams();
                // Negative sizes are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants, so
                // only explicit pixel sizes are scaled. For example, 200 px at ratio 0.75 becomes
                // 150, and the cast truncates toward zero.
                if (layout.width >= 0) {
                    int n_width = (int) (layout.width * ratio);
                    layout.width = n_width;
                }
                if (layout.height >= 0) {
                    int n_height = (int) (layout.height * ratio);
                    layout.height = n_height;
                }
                // Margins are scaled only for these two params types, so margins held by other
                // params classes, such as LinearLayout's, stay unchanged.
                if (layout instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams f_layout = ((FrameLayout.LayoutParams) layout);
                    int n_margin_left = (int) (f_layout.leftMargin * ratio);
                    int n_margin_right = (int) (f_layout.rightMargin * ratio);
                    int n_margin_top = (int) (f_layout.topMargin * ratio);
                    int n_margin_bottom = (int) (f_layout.bottomMargin * ratio);
                    f_layout.setMargins(n_margin_left, n_margin_top, n_margin_right, n_margin_bottom);
                }
                if (layout instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams f_layout = ((RelativeLayout.LayoutParams) layout);
                    int n_margin_left = (int) (f_layout.leftMargin * ratio);
                    int n_margin_right = (int) (f_layout.rightMargin * ratio);
                    int n_margin_top = (int) (f_layout.topMargin * ratio);
                    int n_margin_bottom = (int) (f_layout.bottomMargin * ratio);
                    f_layout.setMargins(n_margin_left, n_margin_top, n_margin_right, n_margin_bottom);
                }
                if (v instanceof MainFontFitTextView) {
                    // This is the same params object scaled above, so the font cap follows the new
                    // height. For example, a 60 dp height gives a cap of (60 - 10) * fontScale.
                    ViewGroup.LayoutParams ly = v.getLayoutParams();
                    if (ly != null) {
                        MainFontFitTextView text = (MainFontFitTextView) v;
                        int height = ly.height;
                        int height_dp = px2dip(convertermp3Application.context, height);
                        // Only a positive dp height sets a cap, so views of zero height keep their
                        // current font limit.
                        if (height_dp > 0) {
                            float fontScale = fontFactory(convertermp3Application.context);
                            text.setMaxFontSize((height_dp - 10) * fontScale);
                        }

                    }


                }
                // Setting the params again makes the view request a layout pass with the changed
                // values.
                v.setLayoutParams(layout);

                if (v instanceof ViewGroup) {
                    ViewGroup vGp = (ViewGroup) v;
                    int son_child = vGp.getChildCount();
                    // Empty groups are skipped, and the recursion goes as deep as the view tree.
                    if (son_child > 0) {
                        resizeChildRecursive(vGp, ratio);
                    }
                }
            }
        }
    }


}
