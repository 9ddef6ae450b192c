/*
 * Switches the main activity's pages through the support FragmentManager. Each page is created on
 * first use under the tag "page" plus its index, and later found again by that tag. addFragment
 * hides every other visible fragment and caps it at STARTED, then commits synchronously. It then
 * moves the showFragment/hideFragment pairing from the old page to the new one. onDestroy and
 * onBack forward to whichever page is current. currentIndex starts at -1, so the first call always
 * switches.
 */
package com.renvevel.aiproforremote.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.fragment.DVRFileFragment;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;

/**
 * Shows one page at a time in the owner activity's page container. Each page is added once and
 * then shown/hidden; only the shown page is resumed. showFragment/hideFragment are called in pairs.
 */
public class MainFragmentManager {
    public static final int PAGE_LOCAL_ALBUM = 0;
    public static final int PAGE_LIVE = 1;
    public static final int PAGE_SETTING = 2;
    public static final int PAGE_DVR_ALBUM = 11;

    private final MainFragmentManagerInterface owner;
    private MainFragment current;
    private int currentIndex = -1;

    public MainFragmentManager(MainFragmentManagerInterface owner) {
        this.owner = owner;
    }

    public void addFragment(int index) {
        // Selecting the page already shown does nothing, so its showFragment is never called twice
        // without a hideFragment between.
        if (index == currentIndex) {
            return;
        }
        FragmentManager fm = owner.getActivity().getSupportFragmentManager();
        String tag = "page" + index;
        // Looking the page up by tag reuses an instance the FragmentManager already holds instead
        // of adding a second one.
        MainFragment page = (MainFragment) fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != page && !f.isHidden()) {
                // Capping hidden pages at STARTED pauses them, so only the shown page reaches
                // RESUMED.
                ft.hide(f).setMaxLifecycle(f, Lifecycle.State.STARTED);
            }
        }
        if (page == null) {
            page = createPage(index);
            ft.add(R.id.act_main_pages, page, tag);
        } else {
            ft.show(page).setMaxLifecycle(page, Lifecycle.State.RESUMED);
        }
        // commitNow applies the transaction before the callbacks below, so showFragment runs with
        // the page already attached and visible.
        ft.commitNow();
        // The old page hears it is hidden only after the transaction. For example, switching from
        // 1 to 2 calls hideFragment on the live page, then showFragment on the setting page.
        if (current != null) {
            current.hideFragment();
        }
        current = page;
        currentIndex = index;
        page.showFragment();
    }

    /* Hides the shown page as its owner goes away, pairing its showFragment. */
    public void onDestroy() {
        if (current != null) {
            current.hideFragment();
        }
    }

    /* Asks the shown page; true when it handled the back key. */
    public boolean onBack() {
        return current != null && current.onBack();
    }

    private static MainFragment createPage(int index) {
        switch (index) {
            case PAGE_LOCAL_ALBUM:
                return new FileResFragment();
            case PAGE_DVR_ALBUM:
                return new DVRFileFragment();
            case PAGE_SETTING:
                return new SettingFragment();
            case PAGE_LIVE:
                // The live page plays the DVR's RTSP stream at its fixed address.
                return StreamPlayerFragment.newInstance("rtsp://" + Application.DVR_IP + "/liveRTSP/av4");
            default:
                // An unknown index throws before commitNow, so the hides queued in the transaction
                // are never applied and current stays as it was.
                throw new IllegalArgumentException("no page " + index);
        }
    }
}
