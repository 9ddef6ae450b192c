/*
 * Static helpers for app-wide broadcasts, decoding a picture file, and an info dialog. A broadcast
 * can carry no extra, a string under key_string, or an int under key_int. The dialog joins its
 * lines with line breaks and shows the picture below the message when one is given.
 */
package com.renvevel.aiproforremote.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;

public class UtilAssist {

    public static void Util_SendBroadCast(String action) {
        Application.getInstance().sendBroadcast(new Intent(action));
    }

    /**
     * Receivers must read the extra key that matches the overload the sender used: key_string
     * here, key_int for the int version.
     */
    public static void Util_SendBroadCast(String action, String value) {
        Application.getInstance().sendBroadcast(new Intent(action).putExtra("key_string", value));
    }

    public static void Util_SendBroadCast(String action, int value) {
        Application.getInstance().sendBroadcast(new Intent(action).putExtra("key_int", value));
    }

    /* The picture at path, or null when it cannot be decoded. */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void showInfoDialog(Context context, String title, String[] lines, Bitmap picture) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(TextUtils.join("\n", lines))
                .setPositiveButton(R.string.confirm, null);
        // Without a picture the dialog has only the title, the joined lines and the confirm
        // button; setAdjustViewBounds lets the image view keep the picture's aspect ratio.
        if (picture != null) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(picture);
            builder.setView(image);
        }
        builder.show();
    }
}
