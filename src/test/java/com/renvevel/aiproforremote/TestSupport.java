package com.renvevel.aiproforremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import dvr.DvrStandIn;

/** What the tests share: one DVR stand-in for the whole run, the phone's Wi-Fi state and waiting on the main looper. */
public final class TestSupport {
    private static DvrStandIn dvr;
    private static File folder;

    private TestSupport() {
    }

    /** The DVR stand-in, started once a sandbox on a free port; the app is pointed at it through `dvr.address`. Call it in @BeforeClass. */
    public static synchronized DvrStandIn dvr() {
        if (dvr == null) {
            try {
                folder = Files.createTempDirectory("dvr").toFile();
                dvr = new DvrStandIn(folder, 0).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // each Robolectric sandbox (e.g. another graphics mode) loads this class anew and starts its own stand-in
        System.setProperty("dvr.address", "127.0.0.1:" + dvr.port());
        return dvr;
    }

    public static File dvrFolder() {
        dvr();
        return folder;
    }

    /** On: the phone is on a connected Wi-Fi network (the DVR's hotspot); off: it has no network. */
    public static void setWifi(boolean onDvrWifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(onDvrWifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
