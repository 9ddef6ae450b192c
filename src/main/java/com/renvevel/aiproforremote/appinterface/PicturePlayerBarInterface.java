package com.renvevel.aiproforremote.appinterface;

/** The host of a PicturePlayerBar. */
public interface PicturePlayerBarInterface {
    void clickBack();

    void clickPre();

    void clickNext();

    void clickMore(boolean bHide);

    void clickShared();

    Object getClassInstance();
}
