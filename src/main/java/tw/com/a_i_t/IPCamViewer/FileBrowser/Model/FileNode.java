package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

/** A file on the DVR: its name (or DVR path), its size in bytes and its time as the DVR lists it. */
public class FileNode {
    private final String name;
    private final long size;
    private final String time;

    public FileNode(String name) throws FileBrowserModel.ModelException {
        this(name, 0, "");
    }

    public FileNode(String name, long size, String time) throws FileBrowserModel.ModelException {
        if (name == null || name.trim().isEmpty()) {
            throw new FileBrowserModel.ModelException("a file needs a name");
        }
        this.name = name;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }
}
