package com.renvevel.aiproforremote.data;

import com.renvevel.aiproforremote.manager.FileSystemManager;

/**
 * What the app keeps about the DVR; pathTransform gives where a DVR file is kept on the phone.
 */
public class DeviceAllInfo {
    private static final DeviceAllInfo instance = new DeviceAllInfo();

    public static DeviceAllInfo getInstance() {
        return instance;
    }

    /** The phone path for a file of the DVR, by its name (a path on the DVR keeps only its last part). */
    public String pathTransform(String fileName) {
        return FileSystemManager.getInstance().getFileDownDirectory() + fileName.substring(fileName.lastIndexOf('/') + 1);
    }
}
