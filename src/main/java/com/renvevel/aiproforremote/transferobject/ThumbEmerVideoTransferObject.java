/*
 * Thumbnail download for an emergency video. Success is silent and failure shows a toast.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.dashCam.Ampire.R;

/**
 * 远程紧急视频缩略图传输
 */
public class ThumbEmerVideoTransferObject extends TransferObject {

	public ThumbEmerVideoTransferObject(String name, String directory) {
		super(name, directory);
		// Only the uppercase ".MP4" suffix is replaced, so "E1.MP4" becomes the cache directory
		// plus "E1.IDR2". The ".IDR" substring makes sendTransferCommand request an IDR thumbnail.
		this.downloadPath = FileSystemManager.getInstance().getFileCacheDirectory() + name.replace(".MP4", ".IDR2");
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
