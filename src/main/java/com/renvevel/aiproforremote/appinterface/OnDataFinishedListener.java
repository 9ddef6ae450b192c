package com.renvevel.aiproforremote.appinterface;

public interface OnDataFinishedListener {
    void onDataSuccessfully(Object data);

    void onDataFailed();
}
