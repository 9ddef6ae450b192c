package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.function.FileUtils;

import java.io.File;

/** The phone's folders for files from the DVR, each ending in "/" and made when asked for. */
public class FileSystemManager {
    private static final FileSystemManager instance = new FileSystemManager();

    public static FileSystemManager getInstance() {
        return instance;
    }

    private static String folder(String name) {
        String path = FileUtils.getInstance().getSDPATH() + name;
        new File(path).mkdirs();
        return path;
    }

    public String getFileDownDirectory() {
        return folder("Aipro/");
    }

    public String getFileDownCacheDirectory() {
        return folder("Aipro/cache/");
    }

    public String getEmerFileDownDirectory() {
        return folder("Aipro/emer/");
    }

    /** Video thumbnails (.IDR, .IDR2). */
    public String getFileCacheDirectory() {
        return folder("Aipro/thumb/");
    }
}
