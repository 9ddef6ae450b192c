/*
 * Thumbnail request for a DVR picture that keeps no local download path. Only failure is reported
 * to the user.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.dashCam.Ampire.R;

/**
 * 远程照片缩略图传输
 */
public class ThumbPictureTransferObject extends TransferObject {

	public ThumbPictureTransferObject(String name, String directory) {
		super(name, directory);
		// sendTransferCommand treats an empty downloadPath as the signal to issue
		// getFileThumbnail.
		this.downloadPath = "";
	}

	@Override
	public void transferSuccess() {
		// 不显示成功提示
	}

	@Override
	public void transferFail() {
		String str = name + Application.getAppString(R.string.tip_file_transfer_failue);
		Application.showToast(str);
	}

	public void Logd(String str) {
		Application.Logd(getClass().getCanonicalName(), str);
	}
}
