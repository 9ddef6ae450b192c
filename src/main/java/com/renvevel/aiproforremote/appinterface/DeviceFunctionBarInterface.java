package com.renvevel.aiproforremote.appinterface;

/** Receives the clicks of {@link com.renvevel.aiproforremote.widget.DeviceFunctionBar}. */
public interface DeviceFunctionBarInterface {
    void onClickChangeDevice();

    void onClickFullScreen();

    void onClickPreview();

    void onClickPhotograph();

    void onClickPauseOrPlay();

    void onClickStop();

    void onClickDelete();

    void onClickSetting();
}
