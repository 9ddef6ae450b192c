/*
 * Base type for copying one file from the DVR. Subclasses set downloadPath in their constructors
 * and supply the success and failure handlers. sendTransferCommand joins the remote directory and
 * name into a device command, picks the command from downloadPath, and marks the object as already
 * requested.
 */
package com.renvevel.aiproforremote.transferobject;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.dashCam.Ampire.R;

/**
 * Data structure for transferring file from board to mobile phone.
 */
public abstract class TransferObject {
	/**
	 * 添加了到服务器的下载命令
	 */
	public boolean hasAddCommond = false;
	String name;
	String directory;// Directory on a DVR device
	String downloadPath;
	String md5sum;
	/**
	 * size stays 0 and md5sum stays null until the setters are called.
	 */
	int size = 0;

	protected TransferObject(String name, String directory) {
		super();
		this.name = name;
		this.directory = directory;
	}

	public void Logd(String str) {
		Application.Logd(getClass().getCanonicalName(), str);
	}

	public String getName() {
		return name;
	}

	public String getDirectory() {
		return directory;
	}

	public String getDownPath() {
		return downloadPath;
	}

	public void setMd5sum(String sum) {
		md5sum = sum;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "TransferObject [name=" + name + ", directory=" + directory + ", downloadPath=" + downloadPath + ", md5sum=" + md5sum + ", size="
				+ size + "]";
	}

	/**
	 * 供外部调用，发送相关文件请求命令
	 */
	public void sendTransferCommand() {
		// The flag is set before the command goes out and is never cleared here.
		this.hasAddCommond = true;
		// downloadPath must be non-null. Empty means a plain thumbnail, containing ".IDR" means an
		// IDR thumbnail, and anything else means the full file. For example, directory "/DCIM" and
		// name "a.MP4" send "/DCIM/a.MP4".
		if (!downloadPath.equals("")) {
			if (downloadPath.contains(".IDR")) {
				AmbaDeviceCommand.getFileThumbnailIDR(directory + "/" + name);
			} else {
				AmbaDeviceCommand.getFile(directory + "/" + name);
			}
		} else {
			AmbaDeviceCommand.getFileThumbnail(directory + "/" + name);
		}
	}

	/**
	 * 服务器当前正在传输其它指令    向服务器发起文件下载请求失败
	 */
	public void transferFailBusy() {
		Logd("-----dev--transferFailBusy -------- ");
		String str = Application.getAppString(R.string.tip_file_transfer_becuse_busy) + name + Application.getAppString(R.string.tip_file_transfer_failue);
		Application.showToast(str);
		// Besides the toast, a "File_Transfer_Fail" broadcast lets other components react to the
		// busy failure.
		UtilAssist.Util_SendBroadCast("File_Transfer_Fail");
	}

	/**
	 * 文件下载失败后处理操作
	 */
	public abstract void transferFail();

	/**
	 * 文件下载成功后操作
	 */
	public abstract void transferSuccess();

}
