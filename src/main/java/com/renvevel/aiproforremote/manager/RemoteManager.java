/*
 * Shares files through the system chooser. Each path becomes a FileProvider content URI under the
 * package's ".fileprovider" authority. One file goes out with ACTION_SEND, and zero or several go
 * out with ACTION_SEND_MULTIPLE. An optional text extra is added when given.
 */
package com.renvevel.aiproforremote.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/** Sharing through the system's share sheet. */
public class RemoteManager {
    private static RemoteManager instance;

    public static synchronized RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    /** type 1: pictures, otherwise videos. */
    public void showShareDialog(ArrayList<String> paths, int type, Context context) {
        showShareDialog(paths, type, context, null);
    }

    public void showShareDialog(ArrayList<String> paths, int type, Context context, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // getUriForFile throws when the path is outside the folders the provider declares.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)));
        }
        // Exactly one file gets a single EXTRA_STREAM Uri; any other count gets a list.
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        send.setType(type == 1 ? "image/*" : "video/*");
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Gives the receiving app read access to the content URIs, which it could not open
        // otherwise.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
