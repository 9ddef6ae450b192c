/*
 * Thumbnail download for a normal video into the cache directory. Success is silent and failure
 * shows a toast.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.dashCam.Ampire.R;

/**
 * 远程视频缩略图传输
 */
public class ThumbVideoTransferObject extends TransferObject {

	public ThumbVideoTransferObject(String name, String directory) {
		super(name, directory);
		// For example, "V1.MP4" maps to the cache directory plus "V1.IDR", which routes the
		// request to getFileThumbnailIDR. A name without an uppercase ".MP4" keeps its name and
		// gets a plain getFile request.
		this.downloadPath = FileSystemManager.getInstance().getFileCacheDirectory() + name.replace(".MP4", ".IDR");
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
