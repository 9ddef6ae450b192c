package com.renvevel.aiproforremote.appinterface;

/* Callbacks of widget.TopFunctionBar's buttons. */
public interface TopFunctionBarInterface {
    void onClickBack();

    void onClickChooseBtn();

    void onClickFunctionBtn();

    void onClickMore(boolean enable);
}
