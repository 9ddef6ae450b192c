/*
 * Shows the static help layout; it finds no views and sends no requests.
 */
package com.renvevel.aiproforremote.activity;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.BaseActivity;

/**
 * The help text.
 */
public class HelpAct extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.act_help;
    }
}
