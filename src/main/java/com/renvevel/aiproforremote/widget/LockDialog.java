/*
 * Shows a translucent full-screen dialog whose only content is a centred tip text. While the
 * dialog is up its window receives the touches, and tapping the tip dismisses it.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dashCam.Ampire.R;

/**
 * Full-screen screen lock over the player: it takes every touch until its tip is tapped.
 */
public class LockDialog extends Dialog {

    public LockDialog(Context context) {
        // The translucent theme keeps the player visible beneath the lock.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        TextView tip = new TextView(context);
        tip.setText(R.string.player_lock_tip);
        tip.setTextColor(0xFFFFFFFF);
        tip.setGravity(Gravity.CENTER);
        // Dismissing is tied to the tip text itself, so a tap elsewhere in the dialog does not
        // unlock it.
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(tip);
    }
}
