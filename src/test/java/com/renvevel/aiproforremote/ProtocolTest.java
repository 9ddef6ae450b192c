/*
 * Runs CameraDeleteFile, DownloadTask, CameraSnapShot, FileBrowserModel.listFiles and
 * GetRecordStatus directly against the DVR server from TestSupport or against a raw socket.
 * Outcomes are checked through listener callbacks, toasts, application broadcasts and the files
 * left on disk. All tests in the class share one DVR, so a test that switches off the card or the
 * record status relies on cardBack to set them again. Asynchronous work is awaited with
 * TestSupport.waitFor on a flag, a broadcast or the task status.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import dvr.DvrStandIn;
import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.CameraSnapShot;
import tw.com.a_i_t.IPCamViewer.DownloadTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/** DVR protocol rules that the pages' jobs don't reach: a failed delete, a download that breaks off, error answers. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * DVR menu keys that tests change and that cardBack puts back.
     */
    private static final String CARD = "Camera.Menu.SDIsExist", RECORD = "Camera.Preview.RecordStatus";
    /**
     * One DvrStandIn for the whole class, obtained before the first test.
     */
    private static DvrStandIn dvr;

    @BeforeClass
    public static void start() {
        dvr = TestSupport.dvr();
    }

    /**
     * Runs after every test, passed or failed, so the next test finds a card and a recording DVR.
     */
    @After
    public void cardBack() {
        dvr.set(CARD, "true");
        dvr.set(RECORD, "Recording");
    }

    /**
     * Searches every broadcast the application has sent, as Robolectric records them, for one with
     * this action.
     */
    private static boolean sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Tells onDataSuccessfully / onDataFailed apart: 1 success, -1 failure. */
    private static OnDataFinishedListener into(final int[] outcome) {
        // outcome starts at 0, so waiting for outcome[0] != 0 waits for either callback.
        return new OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(Object data) {
                outcome[0] = 1;
            }

            @Override
            public void onDataFailed() {
                outcome[0] = -1;
            }
        };
    }

    @Test
    public void aDeleteThatFailsForOneFileStillDeletesTheOthersAndSaysSo() throws Exception {
        // Only the first file exists on the DVR; deleting the second one fails.
        File photo = new File(TestSupport.dvrFolder(), "Photo/DEL_A.JPG");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        int[] outcome = {0};
        new CameraDeleteFile(RuntimeEnvironment.getApplication(),
                Arrays.asList(new FileNode("/Photo/DEL_A.JPG"), new FileNode("/Photo/NOT_THERE.JPG")), into(outcome)).execute();
        TestSupport.waitFor(() -> outcome[0] != 0);

        // One missing file makes the whole job report failure and show the delete-failed toast,
        // yet the existing photo is still deleted.
        assertEquals(-1, outcome[0]);
        assertFalse(photo.exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_dvr_delete_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileAndReportsTheFailure() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of 1 for the single
        // connection.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Reads the request, announces 200000 bytes, sends only 70000 and then closes the
            // socket when the try block ends, so the body breaks off part-way.
            try (Socket s = cut.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 200000\r\n\r\n".getBytes("US-ASCII"));
                s.getOutputStream().write(new byte[70000]);
            } catch (IOException ignored) {
            }
        }).start();
        int[] outcome = {0};
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new FileNode("CUT.JPG")), 1, null, true, false);
        task.setOnDataFinishedListener(into(outcome));
        // The URL points at this socket, not at the DVR.
        task.execute(new URL("http://127.0.0.1:" + cut.getLocalPort() + "/Photo/CUT.JPG"));
        TestSupport.waitFor(() -> outcome[0] != 0);
        // Closed only after the task has finished, so the accept above is not cut short.
        cut.close();

        assertEquals(-1, outcome[0]);
        // The size broadcast shows the transfer started. The failure then gives a transfer-fail
        // broadcast, no new-media broadcast and no partial CUT file in the download cache.
        assertTrue(sent("file_download_size"));
        assertTrue(sent("File_Transfer_Fail"));
        assertFalse(sent("localmedia_addnewmedia_NoUpload"));
        assertArrayEquals(new String[0], new File(FileSystemManager.getInstance().getFileDownCacheDirectory())
                .list((dir, name) -> name.startsWith("CUT")));
    }

    @Test
    public void withoutACardTheDvrAnswersAnErrorAndTakesNoPhoto() throws Exception {
        // With the card removed, the photo count taken here must not change after the snapshot.
        dvr.set(CARD, "false");
        File photos = new File(TestSupport.dvrFolder(), "Photo");
        int before = photos.list().length;
        // The plain Activity only gives CameraSnapShot a context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CameraSnapShot(activity).execute();
        TestSupport.waitFor(() -> sent("TAKE_PHOTO_FAILTURE"));

        assertFalse(sent("TAKE_PHOTO_OVER"));
        assertEquals(before, photos.list().length);
        // The listing must throw ModelException with code 709 in its message; a normal return
        // fails the test.
        try {
            FileBrowserModel.listFiles(FileBrowserModel.PHOTO);
            fail("a listing without a card");
        } catch (FileBrowserModel.ModelException expected) {
            assertTrue(expected.getMessage().contains("709"));
        }
    }

    @Test
    public void aRecordStatusTheDvrDoesNotGiveChangesNothing() {
        // A known status is set first so that any change would show.
        Application.mRecordStatus = "Recording";
        // Sets the DVR's record status to null, so the DVR has no status to give.
        dvr.set(RECORD, null);
        GetRecordStatus task = new GetRecordStatus();
        task.execute();
        // Waits for the task to finish, because neither expected outcome sends anything to wait
        // for.
        TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        // Without a status from the DVR, the stored status stays Recording and neither recording
        // broadcast is sent.
        assertEquals("Recording", Application.mRecordStatus);
        assertFalse(sent("recording"));
        assertFalse(sent("stop_recording"));
    }
}
