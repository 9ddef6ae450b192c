package com.renvevel.aiproforremote.media;

import java.io.File;

/** A file on the phone; the title is its name without the extension, the size is read from the file. */
public abstract class LocalMedia extends Media {

    public LocalMedia(String name, String path) {
        super(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, new File(path).length(), path);
    }

    public LocalMedia(String path) {
        this(new File(path).getName(), path);
    }

    /** infoString is not kept. */
    public LocalMedia(String name, String path, String infoString) {
        this(name, path);
    }
}
