package com.renvevel.aiproforremote.appinterface;

/**
 * Callbacks of the player's top bar (widget.BaseVideoPlayerBar).
 */
public interface BaseVideoPlayerBarInt {
    void clickBarExit();

    void clickBarPauseOrPlay();
}
