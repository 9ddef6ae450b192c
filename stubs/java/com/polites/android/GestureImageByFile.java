package com.polites.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the gesture image view of a library that no registry serves: a plain ImageView
 * (no pinch or zoom) that shows the picture file given to setImagePath.
 */
public class GestureImageByFile extends ImageView {

    public GestureImageByFile(Context context) {
        super(context);
    }

    public GestureImageByFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagePath(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
