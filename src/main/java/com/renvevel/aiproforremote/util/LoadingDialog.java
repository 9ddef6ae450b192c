/*
 * A dialog without a title that shows the loading_dialog layout with a message. The Builder
 * collects the message and cancelability, and create() applies them to a new dialog.
 */
package com.renvevel.aiproforremote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dashCam.Ampire.R;

/* Spinner with a message, built with LoadingDialog.Builder. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, which create() calls
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Cancelable by default, so the back key closes the dialog unless setCancelable(false) is
         * used.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(R.layout.loading_dialog);
            ((TextView) dialog.findViewById(R.id.loading_dialog_message)).setText(message);
            dialog.setCancelable(cancelable);
            // A touch outside never closes it, even when the back key can.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
