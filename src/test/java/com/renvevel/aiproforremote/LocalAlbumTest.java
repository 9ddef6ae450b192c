/*
 * Robolectric tests for the local album, run on files written into the phone folder that FileUtils
 * reports before each activity starts. Helpers write real JPEGs or text files with picture and
 * video names, start activities from intents, and read the activity each one started next. The
 * tests cover the album page's counts and covers, the video list opening the player, selecting,
 * sharing, inspecting and deleting in the picture grid, and paging in the picture viewer. Native
 * graphics mode makes bitmaps really encode and decode, so covers and broken pictures behave as on
 * a device. Static state is reset around each test: FileProvider's root cache before it and
 * Application.FwVer after it.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.widget.FileListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;

/** The local album on files put in the phone's folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalAlbumTest {

    @BeforeClass
    public static void dvr() {
        TestSupport.dvr();
    }

    /** FileProvider keeps its roots in a static map, and each test has a new external storage folder. */
    @Before
    public void forgetSharedRoots() throws ReflectiveOperationException {
        // The private static field is reached by reflection; clearing it makes FileProvider build
        // its roots again against this test's storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void plainFirmware() {
        // One test sets DC2 firmware, and the static value would otherwise reach the tests that
        // run after it.
        Application.FwVer = "";
    }

    private static File dir(String sub) {
        // The sub path is appended as it is, so callers pass a trailing slash, for example
        // "Aipro/parking/"; mkdirs creates nested folders.
        File dir = new File(FileUtils.getInstance().getSDPATH() + sub);
        dir.mkdirs();
        return dir;
    }

    private static String jpeg(File dir, String name) throws IOException {
        // A 40 by 30 blue image; the width of 40 is how the album test recognises the picture
        // cover.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static String junk(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text under a picture or video name: the videos have no frames of their own, and the
            // picture counts as broken.
            out.write("not a picture".getBytes());
        }
        return file.getAbsolutePath();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The stream path of the share sheet the activity opened last. */
    private static String shared(Activity activity) {
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass overrides any component already in the intent, so an intent taken from another
        // activity can be replayed against the given type.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static LocalResAct pictures() {
        // Type 1 lists pictures; type 2 lists videos, and adding isUrgent 3 lists the parking
        // folder instead.
        return start(LocalResAct.class, new Intent().putExtra("type", 1));
    }

    @Test
    public void albumPageShowsCountsAndCoversAndHidesLapseRowsForDc2() throws IOException {
        File aipro = dir("Aipro/");
        // Aipro ends up with two videos and one picture, with one more video in its emer
        // subfolder.
        junk(aipro, "A.MP4");
        String newest = junk(aipro, "B.MP4");
        jpeg(aipro, "P.JPG");
        junk(dir("Aipro/emer/"), "E.MP4");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Only the newest video gets a frame, so a red video cover shows that the cover came from
        // B.MP4.
        ShadowMediaMetadataRetriever.addFrame(newest, 1000000, frame);
        // With DC2 firmware the lapse and parking rows are hidden.
        Application.FwVer = "V1.0DC2";

        MainAct main = start(MainAct.class, new Intent());
        main.findViewById(R.id.act_main_album).performClick();
        main.findViewById(R.id.bt_local).performClick();
        TestSupport.idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("page0").getView();
        ImageView videoCover = page.findViewById(R.id.lv_rewind_item_localVideo);
        ImageView pictureCover = page.findViewById(R.id.lv_rewind_item_localPicture);
        ImageView eventCover = page.findViewById(R.id.lv_rewind_item_UrgentVideo);
        // The covers load on background threads, so the test polls until all three are set.
        TestSupport.waitFor(() -> videoCover.getDrawable() instanceof BitmapDrawable
                && pictureCover.getDrawable() instanceof BitmapDrawable && eventCover.getDrawable() != null);

        // The emer video counts as an event and not as a video, so the video count stays at 2.
        assertEquals(main.getString(R.string.video) + "(2)", text(page, R.id.tv_item_localVideo));
        assertEquals(main.getString(R.string.event) + "(1)", text(page, R.id.tv_item_UrgentVideo));
        assertEquals(main.getString(R.string.album_photo) + "(1)", text(page, R.id.tv_item_localPicture));
        assertEquals(Color.RED, ((BitmapDrawable) videoCover.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(40, ((BitmapDrawable) pictureCover.getDrawable()).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_lapse).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_parking).getVisibility());
        // Waits until no thread is running FileResFragment code, so no cover thread outlives the
        // test.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(FileResFragment.class.getName())))); // the cover threads end

        // The hidden parking row still responds to a click and opens the parking list (type 2,
        // isUrgent 3).
        page.findViewById(R.id.lv_item_parking).performClick();
        Intent open = next(main);
        assertEquals(LocalResAct.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals(3, open.getIntExtra("isUrgent", 0));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void videoListOpensTheTappedVideoInThePlayerWithTheFolderList() throws IOException {
        // The MP4 and MOV files are listed; the TXT file is not, and neither is the top-level
        // N.MP4.
        File parking = dir("Aipro/parking/");
        String older = junk(parking, "P1.MP4");
        String newer = junk(parking, "P2.MOV");
        junk(parking, "P3.TXT");
        junk(dir("Aipro/"), "N.MP4");

        LocalResAct act = start(LocalResAct.class, new Intent().putExtra("type", 2).putExtra("isUrgent", 3));
        ListView list = act.findViewById(R.id.local_res_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds P1.MP4, and the list handed to the player starts with P2.MOV, so the
        // files appear in the reverse of the order they were written.
        list.performItemClick(null, 1, 1);

        Intent play = next(act);
        assertEquals(CloudLivePayerAct.class.getName(), play.getComponent().getClassName());
        assertEquals(older, play.getStringExtra("intent_extra_url"));
        ArrayList<String> all = play.getStringArrayListExtra("intent-extra_playurl_all");
        assertEquals(2, all.size());
        assertEquals(newer, all.get(0));

        // Without isUrgent, only the top-level N.MP4 is listed.
        LocalResAct normal = start(LocalResAct.class, new Intent().putExtra("type", 2));
        assertEquals(1, ((ListView) normal.findViewById(R.id.local_res_list)).getAdapter().getCount());
    }

    @Test
    public void picturesAreSelectedSharedInspectedDeletedAndOpened() throws IOException {
        File aipro = dir("Aipro/");
        jpeg(aipro, "A.JPG");
        jpeg(aipro, "B.JPG");
        String c = jpeg(aipro, "C.JPG");
        String broken = junk(aipro, "D.JPG");
        // A collect row for C.JPG in the app's database; deleting the picture must remove it too.
        CollectDao collects = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "db", null)
                .getWritableDatabase()).newSession().getCollectDao();
        collects.insert(new Collect(null, "C.JPG", 0));

        LocalResAct act = pictures();
        FileListView view = act.findViewById(R.id.fragment_file_filelistview);
        GridView grid = view.findViewById(R.id.file_list_grid);
        // The broken file is flagged once decoding fails, but the grid still counts all four
        // files.
        TestSupport.waitFor(() -> view.mPictureAdapter.brokenPicList.contains(broken));
        assertEquals(4, grid.getCount());

        // The long press starts selection mode; sharing at this point shows the select-a-file
        // toast and starts nothing.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        view.findViewById(R.id.file_list_share).performClick();
        assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
        assertNull(next(act));

        // After this tap the share carries only C.JPG, the info dialog is titled D, and the delete
        // removes both C.JPG and the broken D.JPG, so both are selected.
        grid.performItemClick(null, 1, 1);
        view.findViewById(R.id.file_list_share).performClick();
        assertTrue(shared(act).endsWith("/Aipro/C.JPG"));

        view.findViewById(R.id.file_list_info).performClick();
        assertEquals("D", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        view.findViewById(R.id.file_list_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // A.JPG and B.JPG remain.
        TestSupport.waitFor(() -> grid.getCount() == 2);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "localmedia_delmedia".equals(i.getAction())));
        assertFalse(new File(c).exists());
        assertFalse(new File(broken).exists());
        assertEquals(0, collects.count());

        // Cancel leaves selection mode, so a tap on position 1 opens the viewer at that index.
        view.findViewById(R.id.file_list_cancel).performClick();
        grid.performItemClick(null, 1, 1);
        Intent open = next(act);
        assertEquals(PicturePlayerAct.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("PicIndexInList", -1));
    }

    @Test
    public void sharingStopsAboveNinePictures() throws IOException {
        File aipro = dir("Aipro/");
        for (int i = 0; i < 10; i++) {
            jpeg(aipro, "S" + i + ".JPG");
        }
        LocalResAct act = pictures();
        FileListView view = act.findViewById(R.id.fragment_file_filelistview);
        GridView grid = view.findViewById(R.id.file_list_grid);
        // After the long press, the other nine positions are tapped; sharing is refused with the
        // limit toast, and no activity starts.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        for (int i = 1; i < 10; i++) {
            grid.performItemClick(null, i, i);
        }
        view.findViewById(R.id.file_list_share).performClick();
        assertEquals("分享最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(next(act));
    }

    @Test
    public void viewerPagesFromTheTappedPictureWrapsTogglesTheBarAndSharesTheShownPicture() throws IOException {
        File aipro = dir("Aipro/");
        for (String name : new String[]{"A.JPG", "B.JPG", "C.JPG", "D.JPG"}) {
            jpeg(aipro, name);
        }
        LocalResAct list = pictures();
        ((GridView) list.findViewById(R.id.file_list_grid)).performItemClick(null, 2, 2);
        // The viewer is built from the intent the list started, so its extras are used exactly as
        // the list sent them.
        PicturePlayerAct act = start(PicturePlayerAct.class, next(list));
        ViewPager pager = act.findViewById(R.id.pictureplayer_act_picturepage);
        View bar = act.findViewById(R.id.act_pictureplayer_Pictureplayerbar);
        TextView title = bar.findViewById(R.id.picture_player_bar_title);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("B", title.getText().toString());

        // From item 2, two taps on next reach 3 and then wrap to 0 (D); pre from 0 wraps back to
        // 3.
        bar.findViewById(R.id.picture_player_bar_next).performClick();
        bar.findViewById(R.id.picture_player_bar_next).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("D", title.getText().toString());
        bar.findViewById(R.id.picture_player_bar_pre).performClick();
        assertEquals(3, pager.getCurrentItem());

        // Item 1 is C.JPG, and share sends the picture currently shown, not the one first tapped.
        pager.setCurrentItem(1, false);
        bar.findViewById(R.id.picture_player_bar_share).performClick();
        assertTrue(shared(act).endsWith("/Aipro/C.JPG"));

        tap(act);
        assertNotEquals(View.VISIBLE, bar.getVisibility());
        tap(act);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Opening by file location instead of by index shows the same picture, C.
        String location = MediaLibrary.getInstance().getPictureItems().get(1).getLocation();
        PicturePlayerAct one = start(PicturePlayerAct.class, new Intent().putExtra("PictrueLocation", location));
        assertEquals("C", ((TextView) one.findViewById(R.id.picture_player_bar_title)).getText().toString());
    }

    private static void tap(Activity act) {
        // A down and an up 50 ms apart at the same point form one tap; the 600 ms idle lets the
        // bar finish changing before it is checked.
        act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
