package com.renvevel.aiproforremote.media;

import android.graphics.Bitmap;

import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;

/** A media item as the lists and the viewer show it. */
public abstract class AiproMedia {
    private final Media media;

    public AiproMedia(Media media) {
        this.media = media;
    }

    public abstract boolean isHaveExpandPicture();

    public String getTitle() {
        return media.getTitle();
    }

    public String getLocation() {
        return media.getLocation();
    }

    public long getSize() {
        return media.getSize();
    }

    /** A small copy of the picture, null when it does not decode. */
    public Bitmap getPicture() {
        return Thumbnail.decodeFile(media.getLocation(), 256);
    }
}
