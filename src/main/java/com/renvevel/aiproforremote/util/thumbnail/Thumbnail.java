package com.renvevel.aiproforremote.util.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.function.FileUtils;

import java.util.ArrayList;

/** Covers: the newest video or picture of a folder, or the default icon when it has none that decodes. */
public class Thumbnail {

    public static void setVideoThumbnail(ImageView view, String dirPath) {
        Bitmap bitmap = null;
        ArrayList<String> videos = FileUtils.getInstance().getFiles(dirPath, FileUtils.VIDEO);
        if (!videos.isEmpty()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videos.get(0));
                bitmap = retriever.getFrameAtTime(1000000); // 1 s in, past a black first frame
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.video_default_icon);
        }
    }

    /** scale is the cover's size as a share of the screen width. */
    public static void setImageThumbnail(ImageView view, String dirPath, Context context, float scale) {
        ArrayList<String> pictures = FileUtils.getInstance().getFiles(dirPath, FileUtils.PICTURE);
        int size = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
        Bitmap bitmap = pictures.isEmpty() ? null : decodeFile(pictures.get(0), size);
        if (bitmap != null) {
            view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            view.setImageResource(R.drawable.picture_default_icon);
        }
    }

    /** The picture at path scaled down by powers of two while its longer side stays >= maxSide; null when it does not decode. */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
