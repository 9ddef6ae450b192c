package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.DvrEmergenVideoAct;
import com.renvevel.aiproforremote.activity.DvrFileListAct;
import com.renvevel.aiproforremote.activity.DvrMiniVideoAct;
import com.renvevel.aiproforremote.activity.DvrParkingVideoAct;
import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.PlaybackActivity;
import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.TransferQueue;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.transferobject.VideoTransferObject;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import dvr.DvrStandIn;

/** The DVR album on files put on the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DvrAlbumTest {
    /**
     * Started once per class; its set() changes answers for every later test too, so a test that
     * alters a setting restores it.
     */
    private static DvrStandIn dvr;

    @BeforeClass
    public static void startDvr() {
        dvr = TestSupport.dvr();
    }

    @Before
    public void emptyCard() {
        // Emptying all five folders before each test keeps one test's files out of another's list;
        // each folder must already exist, since listFiles() gives null for a missing one.
        for (String folder : new String[]{"Normal", "Event", "Lapse", "Parking", "Photo"}) {
            for (File f : new File(TestSupport.dvrFolder(), folder).listFiles()) {
                f.delete();
            }
        }
        TestSupport.setWifi(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A file on the DVR's card, minutesAgo old (the DVR lists the newest first). */
    private static File put(String path, byte[] data, int minutesAgo) throws IOException {
        File f = new File(TestSupport.dvrFolder(), path);
        Files.write(f.toPath(), data);
        // Age decides order: LA at 5 minutes and LB at 2 minutes come back as LB then LA.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return f;
    }

    /**
     * A solid-colour 64x36 JPEG, so a test can later recognise its colour in a decoded pixel or
     * compare its bytes after a download.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static <T extends DvrFileListAct> T list(Class<T> type, int files) {
        T act = Robolectric.buildActivity(type).setup().get();
        GridView grid = act.findViewById(R.id.dvr_file_grid);
        // The count must match exactly, so the wait only ends once the DVR listing has been parsed
        // into the adapter.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == files);
        return act;
    }

    private static void tap(Activity act, int position) {
        GridView grid = act.findViewById(R.id.dvr_file_grid);
        // The clicked view is freshly inflated by the adapter, not the grid's own child, and the
        // position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void select(Activity act, int... positions) {
        // Switches the list into selection mode first, so the following taps mark items instead of
        // opening them.
        act.findViewById(R.id.dvr_file_select).performClick();
        for (int p : positions) {
            tap(act, p);
        }
    }

    private static String name(Activity act, int position) {
        GridView grid = act.findViewById(R.id.dvr_file_grid);
        // Reads the name from a newly bound item view, so it reflects the adapter's current data
        // rather than what the grid last drew.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.dvr_item_name)).getText().toString();
    }

    private static String url(String path) {
        // Play URLs in the intents are compared as strings in this form.
        return "http://127.0.0.1:" + dvr.port() + path;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void albumPageFramesTheNewestCovers() throws IOException {
        // EVT.MP4 is the only event file, so its cover must be requested and its thumbnail cached
        // as EVT.IDR2.
        put("Normal/OLD.MP4", new byte[10], 9);
        put("Normal/NEW.MP4", new byte[10], 1);
        put("Event/EVT.MP4", new byte[10], 1);
        put("Photo/COVER.JPG", jpeg(Color.GREEN), 1);
        int before = dvr.requests().size();

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.act_main_album).performClick();
        ImageView video = main.findViewById(R.id.lv_item_Video);
        ImageView event = main.findViewById(R.id.lv_item_UrgentVideo);
        ImageView picture = main.findViewById(R.id.lv_item_Picture);
        TestSupport.waitFor(() -> video.getDrawable() instanceof BitmapDrawable
                && event.getDrawable() instanceof BitmapDrawable && picture.getDrawable() instanceof BitmapDrawable);

        // Only requests made after the page opened count, since the shared DVR keeps the requests
        // of earlier tests.
        List<String> asked = dvr.requests().subList(before, dvr.requests().size());
        assertTrue(asked.containsAll(Arrays.asList("/thumb/Normal/NEW.MP4", "/thumb/Event/EVT.MP4", "/thumb/Photo/COVER.JPG")));
        // OLD.MP4 is 9 minutes old against NEW.MP4's 1, so only the newest file of each folder
        // supplies a cover.
        assertFalse(asked.contains("/thumb/Normal/OLD.MP4"));
        assertTrue(new File(FileSystemManager.getInstance().getFileCacheDirectory(), "EVT.IDR2").isFile());
        // the cover sits inside the album frame
        Bitmap frame = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        Bitmap album = android.graphics.BitmapFactory.decodeResource(main.getResources(), R.drawable.album);
        assertEquals(album.getWidth(), frame.getWidth());
        int centre = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // The cover was pure green; the loose thresholds allow for JPEG error and scaling.
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 60 && Color.blue(centre) < 60);

        picture.performClick();
        // Tapping the picture cover opens the picture list.
        assertEquals(DvrPictureAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoListShowsFilesNewestFirstWithThumbnails() throws IOException {
        put("Normal/LA.MP4", new byte[10], 5);
        put("Normal/LB.MP4", new byte[10], 2);
        DvrMiniVideoAct act = list(DvrMiniVideoAct.class, 2);
        assertEquals("LB.MP4", name(act, 0));
        assertEquals("LA.MP4", name(act, 1));

        GridView grid = act.findViewById(R.id.dvr_file_grid);
        // This first bind starts the thumbnail load; the item is rebound with itself as
        // convertView once LA.MP4's thumbnail sits in the cache.
        View item = grid.getAdapter().getView(1, null, grid);
        TestSupport.waitFor(() -> ThumbnailCache.getInstance().getThumbFromCache("LA.MP4") != null);
        item = grid.getAdapter().getView(1, item, grid);
        assertTrue(((ImageView) item.findViewById(R.id.dvr_item_thumb)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void listThatTheDvrRefusesSaysSo() {
        // With no card reported the listing fails, and the list shows its failure text instead of
        // files; finally restores the setting for later tests.
        dvr.set("Camera.Menu.SDIsExist", "false");
        try {
            DvrMiniVideoAct act = Robolectric.buildActivity(DvrMiniVideoAct.class).setup().get();
            TextView empty = act.findViewById(R.id.dvr_file_empty);
            TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(text(R.string.dvr_files_list_failed), empty.getText().toString());
        } finally {
            dvr.set("Camera.Menu.SDIsExist", "true");
        }
    }

    @Test
    public void tappedPictureOpensPreviewThatDownloadsEachPageAndCopiesIt() throws IOException {
        put("Photo/P1.JPG", jpeg(Color.RED), 5);
        put("Photo/P2.JPG", jpeg(Color.BLUE), 2);
        DvrPictureAct act = list(DvrPictureAct.class, 2);
        // Position 1 is P1.JPG, the older file, since P2.JPG at 2 minutes lists first.
        tap(act, 1);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewPicture.class.getName(), intent.getComponent().getClassName());
        assertEquals("P1.JPG", intent.getStringExtra("file_name"));
        assertEquals("/Photo/", intent.getStringExtra("file_path"));
        // The shared image list holds every picture in grid order, which is why the preview opens
        // at page 1.
        assertEquals(Arrays.asList(Collections.singletonMap("fileName", "P2.JPG"), Collections.singletonMap("fileName", "P1.JPG")),
                FileList.getInstance().getImageList());

        PreviewPicture preview = Robolectric.buildActivity(PreviewPicture.class, intent).setup().get();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.act_cloud_picture_player_picturepage)).getCurrentItem());
        // the shown page and its neighbour each download their own picture into the cache
        File cache = new File(FileSystemManager.getInstance().getFileDownCacheDirectory());
        // length() is 0 for a file that does not exist yet, so this waits until both downloads
        // have written data.
        TestSupport.waitFor(() -> new File(cache, "P1.JPG").length() > 0 && new File(cache, "P2.JPG").length() > 0);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(TestSupport.dvrFolder(), "Photo/P2.JPG").toPath()),
                Files.readAllBytes(new File(cache, "P2.JPG").toPath())));

        View download = preview.findViewById(R.id.preview_pricture_bar_download_btn);
        download.performClick();
        // The first download copies into the download folder; a second click on the same picture
        // only reports it as already there.
        assertEquals(text(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileSystemManager.getInstance().getFileDownDirectory(), "P1.JPG").isFile());
        download.performClick();
        assertEquals(text(R.string.tip_has_downloaded), ShadowToast.getTextOfLatestToast());
        preview.clickShared(download);
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends the cached copy rather than the one in the download folder.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Aipro/cache/P1.JPG"));
    }

    @Test
    public void previewCollectsUncollectsAndDeletesOnTheDvr() throws IOException {
        put("Photo/Q1.JPG", jpeg(Color.RED), 5);
        File q2 = put("Photo/Q2.JPG", jpeg(Color.BLUE), 2);
        DvrPictureAct act = list(DvrPictureAct.class, 2);
        // Position 0 is Q2.JPG, the newer file, so the collect button acts on Q2.
        tap(act, 0);
        PreviewPicture preview = Robolectric.buildActivity(PreviewPicture.class, shadowOf(act).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.act_cloud_picture_player_picturepage);
        View collect = preview.findViewById(R.id.bt_collect);
        // Opens the app's database named db directly, so collect rows are checked apart from the
        // UI.
        CollectDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(preview, "db", null).getWritableDatabase()).newSession().getCollectDao();

        collect.performClick();
        assertEquals(text(R.string.succeed_collect), ShadowToast.getTextOfLatestToast());
        // Collect toggles: one click stores a row named Q2.JPG, the next removes it, and each
        // shows its own toast.
        assertEquals(1, dao.queryBuilder().where(CollectDao.Properties.Name.eq("Q2.JPG")).count());
        collect.performClick();
        assertEquals(text(R.string.cancel_collect), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.queryBuilder().where(CollectDao.Properties.Name.eq("Q2.JPG")).count());
        // paging away and back: still not collected
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // The button's background must come back as the not-collected drawable after the pages are
        // rebound.
        assertEquals(R.drawable.collect, shadowOf(collect.getBackground()).getCreatedFromResId());

        preview.clickDel(collect);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the delete; idle then runs the main-looper work the click posted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(preview.isFinishing());
        // The preview finishes at once, while the file on the card is only waited for; the shared
        // image list then keeps Q1.JPG alone.
        TestSupport.waitFor(() -> !q2.exists());
        assertEquals(Collections.singletonList(Collections.singletonMap("fileName", "Q1.JPG")), FileList.getInstance().getImageList());
    }

    @Test
    public void tappedVideoPlaysFromItWithTheWholeList() throws IOException {
        put("Normal/V1.MP4", new byte[2048], 5);
        put("Normal/V2.MP4", new byte[2048], 2);
        DvrMiniVideoAct act = list(DvrMiniVideoAct.class, 2);
        // Position 1 is V1.MP4; the intent carries both its URL and every URL in list order,
        // newest first.
        tap(act, 1);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url("/Normal/V1.MP4"), intent.getStringExtra("intent-extra_playurl"));
        assertEquals(Arrays.asList(url("/Normal/V2.MP4"), url("/Normal/V1.MP4")), intent.getStringArrayListExtra("intent-extra_playurl_all"));

        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        TextView title = player.findViewById(R.id.tv_play_title);
        assertEquals("V1.MP4", title.getText().toString());
        // The player must actually request the file from the DVR, not only show its title.
        TestSupport.waitFor(() -> dvr.requests().contains("/Normal/V1.MP4"));
        player.findViewById(R.id.player_control_view).findViewById(R.id.exo_prev).performClick();
        // exo_prev moves from V1.MP4 to V2.MP4, the entry before it in the list.
        TestSupport.waitFor(() -> "V2.MP4".equals(title.getText().toString()));
    }

    @Test
    public void selectedEventVideoIsDownloadedToTheEventFolder() throws IOException {
        // 300000 bytes of one value, so a truncated copy fails the byte comparison below.
        byte[] video = new byte[300000];
        Arrays.fill(video, (byte) 7);
        put("Event/E1.MP4", video, 1);
        DvrEmergenVideoAct act = list(DvrEmergenVideoAct.class, 1);
        act.findViewById(R.id.dvr_file_download).performClick();
        // With nothing selected the download button only toasts.
        assertEquals(text(R.string.dvr_files_none_selected), ShadowToast.getTextOfLatestToast());

        select(act, 0);
        act.findViewById(R.id.dvr_file_download).performClick();
        // Event videos land in the event download folder, not the general one.
        File got = new File(FileSystemManager.getInstance().getEmerFileDownDirectory(), "E1.MP4");
        String done = "E1.MP4" + text(R.string.tip_file_transfer_success);
        TestSupport.waitFor(() -> ShadowToast.showedToast(done));
        assertTrue(Arrays.equals(video, Files.readAllBytes(got.toPath())));
        // After the download the selection bar is hidden again.
        assertEquals(View.GONE, act.findViewById(R.id.dvr_file_bar).getVisibility());
    }

    @Test
    public void transferWhileAnotherRunsIsBusyAndAMissingFileFails() throws IOException {
        put("Normal/BIG.MP4", new byte[200000], 1);
        TransferQueue queue = TransferQueue.getInstance();
        queue.add(new VideoTransferObject("BIG.MP4", "/Normal"));
        queue.add(new VideoTransferObject("GONE.MP4", "/Normal"));
        // A send while BIG.MP4 is still queued is refused as busy: one toast joins the busy and
        // failure texts around the name.
        queue.send(new VideoTransferObject("NOW.MP4", "/Normal"));
        TestSupport.idle();
        assertTrue(ShadowToast.showedToast(text(R.string.tip_file_transfer_becuse_busy) + "NOW.MP4" + text(R.string.tip_file_transfer_failue)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "File_Transfer_Fail".equals(i.getAction())));

        // GONE.MP4 exists in no folder of the card, so its transfer fails and leaves no file,
        // while BIG.MP4 arrives whole.
        TestSupport.waitFor(() -> ShadowToast.showedToast("GONE.MP4" + text(R.string.tip_file_transfer_failue)));
        File down = new File(FileSystemManager.getInstance().getFileDownDirectory());
        assertTrue(ShadowToast.showedToast("BIG.MP4" + text(R.string.tip_file_transfer_success)));
        // 200000 bytes is the full size of BIG.MP4 on the card, so only a complete copy passes.
        assertEquals(200000, new File(down, "BIG.MP4").length());
        assertFalse(new File(down, "GONE.MP4").exists());
    }

    @Test
    public void selectedFilesAreDeletedAfterConfirmAndTheListRefreshes() throws IOException {
        File k1 = put("Parking/K1.MP4", new byte[10], 5);
        put("Parking/K2.MP4", new byte[10], 2);
        DvrParkingVideoAct act = list(DvrParkingVideoAct.class, 2);
        // Position 1 is K1.MP4, five minutes old against K2's two.
        select(act, 1);
        act.findViewById(R.id.dvr_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
        // Cancelling the confirmation leaves the card untouched.
        assertTrue(k1.exists());

        act.findViewById(R.id.dvr_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        GridView grid = act.findViewById(R.id.dvr_file_grid);
        TestSupport.waitFor(() -> !k1.exists() && grid.getAdapter().getCount() == 1);
        assertEquals("K2.MP4", name(act, 0));
        // The delete command names the file by its full DVR path, as the node's name carries it.
        assertTrue(dvr.requests().contains("/cgi-bin/Config.cgi?action=del&property=/Parking/K1.MP4"));
    }
}
