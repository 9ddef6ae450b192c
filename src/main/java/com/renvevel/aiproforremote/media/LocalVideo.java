/*
 * Video variant of LocalMedia: the constructors pass their arguments to the parent unchanged, and
 * it reports the video placeholder drawable with type code 0.
 */
package com.renvevel.aiproforremote.media;

import com.dashCam.Ampire.R;

public class LocalVideo extends LocalMedia {

	public LocalVideo(String name, String path) {
		super(name, path);
	}

	public LocalVideo(String path) {
		super(path);
	}

	public LocalVideo(String name, String path, String infoString) {
		super(name, path, infoString);
	}

	@Override
	public int getDefaultPictureResID() {
		return R.drawable.video_default_icon;
	}

	@Override
	public int getType() {
		return 0;
	}

}
