/*
 * Picture variant of LocalMedia: all three constructors hand their arguments straight to the
 * parent, and it reports the picture placeholder drawable and type code 1.
 */
package com.renvevel.aiproforremote.media;

import com.dashCam.Ampire.R;

public class LocalPicture extends LocalMedia {

	public LocalPicture(String name, String path) {
		super(name, path);
	}

	public LocalPicture(String path) {
		super(path);
	}

	public LocalPicture(String name, String path, String infoString) {
		super(name, path, infoString);
	}

	@Override
	public int getDefaultPictureResID() {
		return R.drawable.picture_default_icon;
	}

	@Override
	public int getType() {
		return 1;
	}

}
