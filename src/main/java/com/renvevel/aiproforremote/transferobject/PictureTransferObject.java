/*
 * Download job for a full-size picture into the normal download directory. Success shows a toast
 * and registers the file with the media library, while failure shows nothing.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.dashCam.Ampire.R;

public class PictureTransferObject extends TransferObject {
	public void Logd(String str) {
		Application.Logd(getClass().getCanonicalName(), str);
	}

	public PictureTransferObject(String name, String directory) {
		super(name, directory);
		this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
	}

	@Override
	public void transferSuccess() {
		// The message is built as picture label, then file name, then success label, and it is
		// logged before the toast is shown.
		String str = Application.getAppString(R.string.tip_picture) + name + Application.getAppString(R.string.tip_transfer_success);
		Logd("150105 - transferSuccess - str = " + str);
		Application.showToast(str);
		MediaLibrary.getInstance().addLocalMedia(name, downloadPath, 0, 1);
	}

	@Override
	public void transferFail() {
		// Do nothing
	}

}
