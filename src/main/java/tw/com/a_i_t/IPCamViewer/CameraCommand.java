/*
 * Builds the DVR's command URLs and sends them. Every URL points at the address in
 * Application.DVR_IP. get builds an action=get query, set builds an action=set query with a value,
 * and command builds the other actions. request sends a URL synchronously and returns the body,
 * and isDone reads the first line of that body. SendRequest runs request off the main thread, then
 * toasts the outcome; after a successful record toggle it also starts GetRecordStatus.
 */
package tw.com.a_i_t.IPCamViewer;

import android.os.AsyncTask;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.GetRecordStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The DVR's commands: URLs of http://&lt;DVR&gt;/cgi-bin/Config.cgi. An answer starts with a status line, "0" when done
 * or a three-digit error code, then "OK" and one "property=value" line per property asked.
 */
public class CameraCommand {
    public static final String CGI_PATH = "/cgi-bin/Config.cgi";
    /**
     * Thirteen values in ascending order; commandSetEVUrl picks one by index.
     */
    private static final String[] EV = {"EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0",
            "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200"};

    public static String getCameraIp() {
        // The address is read on every call, so a changed address applies to URLs built
        // afterwards.
        return Application.DVR_IP;
    }

    private static URL url(String path) {
        try {
            return new URL("http://" + getCameraIp() + path);
        } catch (MalformedURLException e) {
            // A malformed address gives null, and request returns null for a null URL, so the
            // failure looks the same as an unreachable DVR.
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static URL command(String action, String property) {
        // Only the property is URL-encoded, so a folder such as "/Photo" is sent as "%2FPhoto".
        return url(CGI_PATH + "?action=" + action + "&property=" + encode(property));
    }

    private static URL get(String property) {
        return command("get", property);
    }

    private static URL set(String property, String value) {
        // Here the property is inserted as given and only the value is encoded.
        return url(CGI_PATH + "?action=set&property=" + property + "&value=" + encode(value));
    }

    /** A file on the DVR's card, e.g. "/Photo/X.JPG". */
    public static URL fileUrl(String dvrPath) {
        return url(dvrPath);
    }

    public static URL thumbnailUrl(String dvrPath) {
        // Thumbnails are served under "/thumb" followed by the file's own path, for example
        // "/thumb/Photo/X.JPG".
        return url("/thumb" + dvrPath);
    }

    public static URL commandListFiles(String dvrFolder) {
        return command("dir", dvrFolder);
    }

    public static URL commandDelFile(String dvrPath) {
        return command("del", dvrPath);
    }

    /** Starts or stops recording. */
    public static URL commandCameraRecordUrl() {
        return set("Video", "record");
    }

    public static URL commandCameraSnapshotUrl() {
        return set("Video", "capture");
    }

    public static URL commandGetRecordStatus() {
        return get("Camera.Preview.RecordStatus");
    }

    public static URL commandGetRearCamera() {
        return get("Camera.Menu.status.rearCam");
    }

    public static URL commandGetCamera() {
        return get("Camera.Preview.Source.1.Camid");
    }

    public static URL commandChangeCamera(String camera) {
        return set("Camera.Preview.Source.1.Camid", camera);
    }

    public static URL commandGetGSensor() {
        return get("Camera.Menu.GSensor");
    }

    public static URL commandSetGSensor(String level) {
        return set("GSensor", level);
    }

    public static URL commandGetPSensor() {
        return get("Camera.Menu.ParkGSensor");
    }

    public static URL commandSetPSensor(String value) {
        return set("ParkGSensor", value);
    }

    public static URL commandGetRecordVolume() {
        return get("Camera.Menu.RecordVolume");
    }

    public static URL commandSetRecordVolume(String volume) {
        return set("RecordVolume", volume);
    }

    public static URL commandGetEV() {
        return get("Camera.Menu.EV");
    }

    /** ev from 0 (-2.0) through 6 (0) to 12 (+2.0). */
    public static URL commandSetEVUrl(int ev) {
        // An out-of-range index gives null. request then returns null, and SendRequest reports
        // failure. Example: 12 gives "EVP200", while 13 gives null.
        return ev < 0 || ev >= EV.length ? null : set("EV", EV[ev]);
    }

    public static URL commandSetSpeedLimit(String limit) {
        return set("SpeedLimit", limit);
    }

    public static URL commandGetLCDPower() {
        return get("Camera.Menu.LCDPower");
    }

    public static URL commandSetLCDPower(String value) {
        return set("LCDPower", value);
    }

    public static URL commandGetDateFormat() {
        return get("Camera.Menu.DateFormat");
    }

    public static URL commandSetDateFormat(String format) {
        return set("DateFormat", format);
    }

    public static URL commandGetDateStamp() {
        return get("Camera.Menu.DateStamp");
    }

    public static URL commandSetDateStamp(String stamp) {
        return set("DateStamp", stamp);
    }

    public static URL commandGetLoopingVideo() {
        return get("Camera.Menu.LoopingVideo");
    }

    public static URL commandSetLoopingVideo(String length) {
        return set("LoopingVideo", length);
    }

    public static URL commandGetLanguageSettings() {
        return get("Camera.Menu.Language");
    }

    public static URL commandSetLanguage(String language) {
        return set("Language", language);
    }

    /** The 1820/1501 firmware names the menu property in full. */
    public static URL commandSetLanguage1820(String language) {
        return set("Camera.Menu.Language", language);
    }

    /** Whether a card is in, with the card's details. */
    public static URL commandGetSDStatus() {
        return get("Camera.Menu.SD*");
    }

    public static URL commandSetFormatUrl() {
        return set("SD0", "format");
    }

    /** Sends url and returns the DVR's answer, or null when it can't be reached. Blocks: not on the main thread. */
    public static String request(URL url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The DVR gets 5 s to accept the connection and 10 s for each read, so a missing DVR
            // fails within seconds instead of hanging.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            try {
                // Any status other than 200 counts as no answer.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[4096];
                // Reads until the stream ends, when read returns -1; with a non-empty buffer, read
                // never returns 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } finally {
                // Disconnect runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Failures are logged and turned into null, the same result as an unreachable DVR.
            Application.Loge("CameraCommand", url + ": " + e);
            return null;
        }
    }

    /** Whether an answer's status line says done ("0"). */
    public static boolean isDone(String answer) {
        // Only the first line is checked, and trim lets "0\r" pass. Example: "0\nOK\n" gives true,
        // "716\n..." gives false, and null gives false.
        return answer != null && answer.split("\n", 2)[0].trim().equals("0");
    }

    /** Sends one command; with showResult the outcome is toasted. A record switch refreshes the recording state. */
    public static class SendRequest extends AsyncTask<URL, Void, String> {
        private final boolean showResult;
        /**
         * Kept from doInBackground so onPostExecute knows which command ran.
         */
        private URL url;

        public SendRequest() {
            this(true);
        }

        public SendRequest(boolean showResult) {
            this.showResult = showResult;
        }

        @Override
        protected String doInBackground(URL... params) {
            // Only the first URL passed to execute is sent.
            url = params[0];
            return request(url);
        }

        @Override
        protected void onPostExecute(String result) {
            boolean done = isDone(result);
            if (showResult) {
                Application.showToast(done ? R.string.message_setting_succeed : R.string.message_setting_failed);
            }
            // Compares against a freshly built record URL. This matches only while the DVR address
            // is unchanged, and String.valueOf turns a null URL into "null" instead of throwing.
            if (done && url.toString().equals(String.valueOf(commandCameraRecordUrl()))) {
                new GetRecordStatus().execute();
            }
        }
    }
}
