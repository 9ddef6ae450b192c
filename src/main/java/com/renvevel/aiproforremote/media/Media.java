package com.renvevel.aiproforremote.media;

/** A media file: title (name without extension), size in bytes and location (path). */
public abstract class Media {
    private final String title;
    private final long size;
    private final String location;

    public Media(String title, long size, String location) {
        this.title = title;
        this.size = size;
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public String getLocation() {
        return location;
    }

    public abstract int getType();

    public abstract int getDefaultPictureResID();
}
