/*
 * Inflates its layout into a horizontal, translucent bar and sends clicks from its play and exit
 * buttons to one callback. The play button flips a local paused flag and its icon before
 * notifying, so the icon follows taps rather than any state reported back by the player. The clock
 * shows the time of the last setTime call; the bar does not update it by itself.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.appinterface.BaseVideoPlayerBarInt;

/**
 * Top bar of the video player: exit, file name, clock and a pause/play button. The buttons report
 * to the BaseVideoPlayerBarInt given with setResponse.
 */
public class BaseVideoPlayerBar extends LinearLayout implements View.OnClickListener {
    private final TextView tvTitle;
    private final TextView tvClock;
    private final ImageView ivPlay;
    private boolean paused;
    private BaseVideoPlayerBarInt mResponse;

    public BaseVideoPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 0x99 is 153 of 255, about 60% opaque black.
        setBackgroundColor(0x99000000);
        LayoutInflater.from(context).inflate(R.layout.base_video_player_bar, this);
        tvTitle = (TextView) findViewById(R.id.video_bar_title);
        tvClock = (TextView) findViewById(R.id.video_bar_clock);
        ivPlay = (ImageView) findViewById(R.id.video_bar_play);
        findViewById(R.id.video_bar_exit).setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        setTime();
    }

    public void setResponse(BaseVideoPlayerBarInt response) {
        mResponse = response;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Shows the wall-clock time (the player runs full screen, without the status bar).
     */
    public void setTime() {
        tvClock.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    @Override
    public void onClick(View v) {
        // Before setResponse, taps change nothing, not even the play icon.
        if (mResponse == null) {
            return;
        }
        if (v == ivPlay) {
            paused = !paused;
            // When paused the button shows the play icon, and while playing it shows pause. The
            // first tap sets paused to true and shows play.
            ivPlay.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
            mResponse.clickBarPauseOrPlay();
        } else {
            mResponse.clickBarExit();
        }
    }
}
