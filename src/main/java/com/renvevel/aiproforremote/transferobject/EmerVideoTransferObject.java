/*
 * Download job for an emergency video. It saves into the emergency download directory, and on
 * success it shows a toast and registers the file as a local video.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.dashCam.Ampire.R;

public class EmerVideoTransferObject extends TransferObject {

	public EmerVideoTransferObject(String name, String directory) {
		super(name, directory);
		this.downloadPath = FileSystemManager.getInstance().getEmerFileDownDirectory() + name;
	}

	@Override
	public void transferSuccess() {
		String str = name + Application.getAppString(R.string.tip_file_transfer_success);
		Application.showToast(str);
		// The final argument is 0, the same value video transfers pass, while picture transfers
		// pass 1.
		MediaLibrary.getInstance().addLocalMedia(name, downloadPath, 0, 0);
	}

	@Override
	public void transferFail() {
		String str = name + Application.getAppString(R.string.tip_file_transfer_failue);
		Application.showToast(str);
	}

}
