/*
 * Download job for a full video into the normal download directory. Success shows a toast and
 * registers the file as a local video, and failure shows a toast.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.dashCam.Ampire.R;

public class VideoTransferObject extends TransferObject {

	public VideoTransferObject(String name, String directory) {
		super(name, directory);
		this.downloadPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
	}

	@Override
	public void transferSuccess() {
		String str = name + Application.getAppString(R.string.tip_file_transfer_success);
		Application.showToast(str);
		// Passes 0 as the last argument, as emergency videos do, while picture transfers pass 1.
		MediaLibrary.getInstance().addLocalMedia(name, downloadPath, 0, 0);
	}

	@Override
	public void transferFail() {
		String str = name + Application.getAppString(R.string.tip_file_transfer_failue);
		Application.showToast(str);
	}

}
