/*
 * Builder keeps every setting in its fields until create() reads them, so the setters can be
 * called in any order and chained. create() inflates dialog_custom_style into a new dialog styled
 * SelectFiledialog, fills in the title and message, and wires both buttons through setupButton. It
 * then sets that layout as the content at full width and wrapped height. Settings changed after
 * create() do not reach a dialog already built, and each create() call builds a new dialog.
 */
package com.mitetra.convertermp3.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;

/**
 * The app's message dialog: a title (hidden when empty), a message and two buttons, built with
 * {@link Builder}. A button's listener gets the dialog and {@link DialogInterface#BUTTON_NEGATIVE}
 * or {@link DialogInterface#BUTTON_POSITIVE}; the dialog is not closed for it, the listener does
 * that. A button without text is hidden.
 */
public class CustomStyleDialog extends Dialog {

    /**
     * theme is a style resource id; create() always passes R.style.SelectFiledialog.
     */
    public CustomStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * This is the default until setMessageGravity replaces the whole value; for example,
         * Gravity.CENTER drops both TOP and START.
         */
        private int messageGravity = Gravity.TOP | Gravity.START;
        private String negativeButtonText;
        private String positiveButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved from the resource id at once; whichever setMessage overload runs
         * last wins.
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * A null listener still shows the button, but tapping it then does nothing.
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Same as the negative button; both buttons may share one listener, since which tells them
         * apart.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and a new layout tree from the current field values.
         */
        public CustomStyleDialog create() {
            final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.SelectFiledialog);
            // The layout is inflated with no parent, so the XML root's own layout params are not
            // applied; setContentView below supplies explicit ones instead.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_style, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            // isEmpty is true for both null and "", so either value hides the title.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            messageView.setText(message);
            messageView.setGravity(messageGravity);

            setupButton(dialog, (Button) layout.findViewById(R.id.dialog_negative_btn),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            setupButton(dialog, (Button) layout.findViewById(R.id.dialog_positive_btn),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);

            // Full width and wrapped height within the window given by the dialog style.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        private void setupButton(final CustomStyleDialog dialog, Button button, String text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is BUTTON_NEGATIVE or BUTTON_POSITIVE according to the button that
                        // was tapped.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
