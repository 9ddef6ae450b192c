package com.renvevel.aiproforremote.activity;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.widget.BaseVideoPlayerBar;

/**
 * The video player: a local file (extra "intent_extra_url" or "intent-extra_playurl") or, with
 * "intent-extra_islive", the camera's stream full screen. Its top bar is added over the player.
 */
public class CloudLivePayerAct extends LocalVLCPlayer {

    @Override
    protected void initWidget() {
        super.initWidget();
        BaseVideoPlayerBar bar = new BaseVideoPlayerBar(this, null);
        bar.setResponse(this);
        rlayout_root.addView(bar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setVideoPlayerBar(bar);
    }

    @Override
    protected void initOther() {
        super.initOther();
        String name = getIntent().getStringExtra("intent-extra_playfilename");
        if (name != null) {
            mBaseVideoPlayerBar.setTitle(name);
        } else {
            setTitle(mPath);
        }
    }

    @Override
    public void clickBarPauseOrPlay() {
        super.clickBarPauseOrPlay();
        iv_plaOrPause2.performClick();
    }

    @Override
    public String getUrl() {
        return getIntent().getStringExtra("intent-extra_playurl");
    }

    @Override
    public Object getClassInstance() {
        return this;
    }
}
