package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Template page: onCreate runs initMember; onCreateView inflates getLayoutViewId() into mView,
 * then runs findWidget, initWidget and initOther. MainFragmentManager calls showFragment and
 * hideFragment in pairs when it switches pages.
 */
public abstract class MainFragment extends Fragment {
    protected View mView;
    private String title;

    public MainFragment() {
    }

    public MainFragment(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMember();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutViewId(), container, false);
        findWidget();
        initWidget();
        initOther();
        return mView;
    }

    public abstract int getLayoutViewId();

    public abstract void initMember();

    public abstract void findWidget();

    public abstract void initWidget();

    public abstract void initOther();

    public void showFragment() {
        Logd("showFragment " + title);
    }

    public void hideFragment() {
        Logd("hideFragment " + title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /* Back key hook: true when the page handled it. */
    public boolean onBack() {
        return false;
    }

    public void Logd(String msg) {
        Application.Logd(getClass().getSimpleName(), msg);
    }
}
