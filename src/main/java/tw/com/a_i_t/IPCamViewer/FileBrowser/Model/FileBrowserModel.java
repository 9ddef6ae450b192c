package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The DVR's file lists. The DVR answers its listing action with the status, "OK", then one
 * "name,size,yyyy-MM-dd HH:mm:ss" line per file, newest first.
 */
public class FileBrowserModel {
    public static final String NORMAL = "/Normal/";
    public static final String EVENT = "/Event/";
    public static final String LAPSE = "/Lapse/";
    public static final String PARKING = "/Parking/";
    public static final String PHOTO = "/Photo/";

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }

    /** The files of a DVR folder (e.g. PHOTO). Blocks: not on the main thread. */
    public static List<FileNode> listFiles(String dvrFolder) throws ModelException {
        String answer = CameraCommand.request(CameraCommand.commandListFiles(dvrFolder));
        if (!CameraCommand.isDone(answer)) {
            throw new ModelException(answer == null ? "the DVR does not answer" : "the DVR answers " + answer.trim());
        }
        List<FileNode> files = new ArrayList<FileNode>();
        String[] lines = answer.split("\n");
        for (int i = 2; i < lines.length; i++) {
            String[] f = lines[i].split(",", 3);
            if (f.length == 3) {
                try {
                    files.add(new FileNode(f[0], Long.parseLong(f[1].trim()), f[2].trim()));
                } catch (NumberFormatException e) {
                    throw new ModelException("bad line " + lines[i]);
                }
            }
        }
        return files;
    }
}
