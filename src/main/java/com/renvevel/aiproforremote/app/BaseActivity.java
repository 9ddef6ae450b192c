package com.renvevel.aiproforremote.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Template activity: onCreate sets the content view, then runs initMember, findWidget,
 * initWidget and initOther in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initMember();
        findWidget();
        initWidget();
        initOther();
    }

    protected abstract int getContentViewId();

    protected void initMember() {
    }

    protected void findWidget() {
    }

    protected void initWidget() {
    }

    protected void initOther() {
    }

    public void Logd(String msg) {
        Log(getClass().getSimpleName(), msg);
    }

    protected void Log(String tag, String msg) {
        Application.Logd(tag, msg);
    }

    public Object getClassInstance() {
        return this;
    }
}
