/*
 * Keeps the phone's pictures in one list that is shared by reference: getPictureItems returns the
 * live list, so every holder sees each add and delete. loadMediaItems rebuilds the list from a
 * file scan. addLocalMedia puts new downloads at the front, and deleteMediaList removes entries
 * together with their files. Both of these announce the change by broadcast. Each entry is wrapped
 * as an AiproMedia that reports no expand picture.
 */
package com.renvevel.aiproforremote.manager;

import android.content.Context;

import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The local pictures (Aipro/ on the phone), kept in one list that the album and the viewer share. */
public class MediaLibrary {
    private static MediaLibrary instance;
    private final ArrayList<AiproMedia> pictureItems = new ArrayList<>();

    public static synchronized MediaLibrary getInstance() {
        // Created lazily on first call; synchronized so two threads cannot each make an instance.
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    public void loadMediaItems(Context context) {
        FileUtils utils = new FileUtils();
        utils.searchAllFile(context);
        // Cleared in place rather than replaced, so adapters holding this list keep seeing it.
        pictureItems.clear();
        for (String path : utils.PictureList) {
            pictureItems.add(wrap(new LocalPicture(path)));
        }
    }

    public ArrayList<AiproMedia> getPictureItems() {
        return pictureItems;
    }

    /** A downloaded file; type 1 is a picture, 0 a video. Tells the lists with localmedia_addnewmedia. */
    public void addLocalMedia(String name, String path, int lock, int type) {
        addLocalMediaNoTip(name, path, lock, type);
        UtilAssist.Util_SendBroadCast("localmedia_addnewmedia");
    }

    public void addLocalMediaNoTip(String name, String path, int lock, int type) {
        // Only type 1 is kept; any other type returns without changing the list.
        if (type != 1) {
            return;
        }
        // A path already in the list is not added again, so the same download twice yields one
        // entry.
        for (AiproMedia item : pictureItems) {
            if (item.getLocation().equals(path)) {
                return;
            }
        }
        // Inserted at index 0 so the newest download comes first.
        pictureItems.add(0, wrap(new LocalPicture(name, path)));
    }

    /** Deletes the pictures at these positions of getPictureItems(), files included. */
    public void deleteMediaList(List<Integer> positions) {
        ArrayList<Integer> sorted = new ArrayList<>(positions);
        // Removing from the highest position down keeps the lower positions valid. For example,
        // [1, 3] removes index 3 and then 1, whereas ascending order would make the second remove
        // hit what was index 4.
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        for (int position : sorted) {
            new File(pictureItems.remove(position).getLocation()).delete();
        }
        UtilAssist.Util_SendBroadCast("localmedia_delmedia");
    }

    private static AiproMedia wrap(Media media) {
        return new AiproMedia(media) {
            @Override
            public boolean isHaveExpandPicture() {
                return false;
            }
        };
    }
}
