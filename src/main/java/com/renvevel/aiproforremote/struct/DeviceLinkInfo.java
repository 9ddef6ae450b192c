package com.renvevel.aiproforremote.struct;

/**
 * 设备连接信息: the DVR's Wi-Fi name and address.
 */
public class DeviceLinkInfo {
	public String name;
	public String ip;

	public DeviceLinkInfo(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
