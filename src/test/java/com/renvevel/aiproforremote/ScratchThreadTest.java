package com.renvevel.aiproforremote;

import android.view.View;
import android.widget.CheckBox;
import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.MainAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchThreadTest {
    @Test
    public void t() throws Exception {
        TestSupport.dvr();
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.findViewById(R.id.act_main_setting).performClick();
        TestSupport.idle();
        act.findViewById(R.id.rl_rear_mirror).setVisibility(View.VISIBLE);
        TestSupport.idle();
        CheckBox cb = act.findViewById(R.id.cb_rear_mirror);
        Throwable[] err = new Throwable[1];
        Thread t = new Thread(() -> { try { cb.setChecked(!cb.isChecked()); } catch (Throwable e) { err[0] = e; } });
        t.start(); t.join();
        System.out.println("SCRATCH: " + err[0] + " attached=" + cb.isAttachedToWindow() + " shown=" + cb.isShown());
    }
}
