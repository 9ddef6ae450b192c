/*
 * Hides a given view after a delay by posting a delayed message to a Handler whose callback sets
 * the view to GONE. viewToShow and showDelay cancel any pending hide message and post a new one,
 * so the countdown restarts each time. viewShowAlway cancels the pending message without posting
 * another. Each constructor calls initMember to create the Handler before anything is scheduled.
 */
package com.renvevel.aiproforremote.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvevel.aiproforremote.app.Application;

/**
 * 自动隐藏功能
 */
public class LocalAutoHideTool {
    static final String TAG = "Aipro-AutoHideTool";
    public void Logd(String msg){
        Application.Logd(TAG,msg);
    }
    View mView;
    /**
     * Default delay in milliseconds: 4 * 1000 = 4000 ms.
     */
    static final int DEFAULT_AUTO_HIDE_TIME = 4 * 1000;
    int mAutoHideTime;
    AutoHideHandler mAutoHideHandler;
    static final int MSG_AUTOHIDE = 0x01;


    public LocalAutoHideTool(View  rootView, int  autoHideTime) {
        mView = rootView;
        mAutoHideTime = autoHideTime;
        initMember();
    }

    public void viewToHide() {
        mView.setVisibility(View.GONE);
    }

    /**
     * 设置时间默认为4秒
     * @param rootView
     */
    public LocalAutoHideTool(View  rootView) {
        mView = rootView;
        mAutoHideTime = DEFAULT_AUTO_HIDE_TIME;
        initMember();
        // Only this constructor starts a countdown at construction, and only if the view is
        // already visible; with the two-argument constructor nothing hides until viewToShow or
        // showDelay runs.
        if (mView.getVisibility() == View.VISIBLE) {
            Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
            mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
        }
    }

    public void initMember() {
        mAutoHideHandler = new AutoHideHandler();
    }

    /**
     * Built with Handler's no-argument constructor, so messages are handled on the Looper of the
     * thread that called initMember.
     */
    class AutoHideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_AUTOHIDE:
                    viewToHide();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void viewShowAlway(){
        mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
        mView.setVisibility(View.VISIBLE);
    }

    public void viewToShow(){
        mView.setVisibility(View.VISIBLE);
        // Removing first keeps one pending hide at a time; otherwise an earlier message would
        // still fire and hide the view before the new delay ends.
        mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
        Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
        mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
    }
    /**
     * 当前的显示状态取反
     *
     * @return 返回更改后的可视状态,true为显示,false为隐藏
     */
    public boolean viewShowStateChange(){

        // INVISIBLE and GONE both count as hidden here, so toggling either one shows the view and
        // starts a new countdown.
        if(mView.getVisibility() == View.VISIBLE){
            viewToHide();
            return false;
        }else{
            viewToShow();
            return true;
        }
    }

    /**
     * 重新开始自动隐藏的延时计时
     */
    public void showDelay(){
        mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
        Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
        mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
    }

}
