/*
 * Builds a dialog without a title from the custom_dialog layout. The Builder collects the title,
 * message, icon and two optional buttons, and create() fills a new dialog from them. An unset icon
 * or button is hidden. A button with its own listener leaves dismissing to that listener; a button
 * without one simply dismisses.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dashCam.Ampire.R;

/* Dialog with icon, title, message and up to two buttons, built with CustomDialog.Builder. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must run before setContentView, which create() calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * 0 means no icon, and create() then hides the icon view.
         */
        private int icon;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve string resources with the builder's context, then use the
         * String setters.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Calling this again replaces the earlier text and listener; a null text hides the button.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * create several dialogs.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            ImageView iconView = dialog.findViewById(R.id.custom_dialog_icon);
            if (icon != 0) {
                iconView.setImageResource(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            bindButton(dialog, R.id.custom_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.custom_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private static void bindButton(final CustomDialog dialog, int id, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            // Without text the button is hidden and gets no click listener, so a listener passed
            // with null text is never called.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE
                    // and must dismiss the dialog itself; without a listener the click just
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
