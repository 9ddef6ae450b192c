/*
 * Launches MainAct with Wi-Fi on, prints every visible non-empty text and draws the window into a
 * PNG. The class's qualifiers fix the screen size, and NATIVE graphics mode makes drawing produce
 * real pixels.
 */
package com.renvevel.aiproforremote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.MainAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches MainAct under Robolectric against the DVR stand-in, prints the texts of its first page
 * and saves a screenshot as target/start-screen.png. Not part of the plain test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @BeforeClass
    public static void startDvr() {
        System.out.println("DVR stand-in at " + TestSupport.dvr().port() + ", folder " + TestSupport.dvrFolder());
    }

    @Test
    public void start() throws Exception {
        TestSupport.setWifi(true);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // The condition holds at once, so this only idles the main looper one time.
        TestSupport.waitFor(() -> true);
        View root = act.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers give 360 × 640 dp at xhdpi, which is two pixels per dp, so the decor view
        // is laid out at roughly 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream throws if target/ does not
        // exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks depth first in child order. An INVISIBLE or GONE view ends its branch, so nothing
     * under it prints.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
