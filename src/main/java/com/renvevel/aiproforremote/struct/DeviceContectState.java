/*
 * Pairs a DeviceLinkInfo with one of three integer connection states, and turns a state into a
 * localized label through Application.getAppString. The state field is public and unchecked, so
 * any int can be stored, but only the three constants get a label.
 */
package com.renvevel.aiproforremote.struct;

import com.renvevel.aiproforremote.app.Application;
import com.dashCam.Ampire.R;

/**
 * 管理与Device的连接状态
 */
public class DeviceContectState {
	public static final int STATE_ONLINE = 0;// 在线,但未连接
	public static final int STATE_NOT_ONLINE = 1;// 不在线
	public static final int STATE_LINKED = 2;// 在线,且已连接
	public DeviceLinkInfo deviceLinkInfo;// 设备连接信息
	public int state;// 当前连接状态

	public DeviceContectState(DeviceLinkInfo deviceLinkInfo, int state) {
		super();
		this.deviceLinkInfo = deviceLinkInfo;
		this.state = state;
	}

	/**
	 * Without an explicit state, a new entry starts as STATE_NOT_ONLINE, both here and in the
	 * name/ip constructor below.
	 */
	public DeviceContectState(DeviceLinkInfo deviceLinkInfo) {
		this.deviceLinkInfo = deviceLinkInfo;
		state = STATE_NOT_ONLINE;
	}

	public DeviceContectState(String name, String ip) {
		deviceLinkInfo = new DeviceLinkInfo(name, ip);
		state = STATE_NOT_ONLINE;
	}

	public DeviceContectState(String name, String ip, int state) {
		super();
		this.deviceLinkInfo = new DeviceLinkInfo(name, ip);
		this.state = state;
	}

	/**
	 * 获取当前状态描述
	 * 
	 * @return 状态描述
	 */
	public String getStateDescript() {
		String descript = null;
		switch (state) {
		case STATE_ONLINE:
			descript = Application.getAppString(R.string.state_online);
			break;
		case STATE_NOT_ONLINE:
			descript = Application.getAppString(R.string.state_notonline);
			break;
		case STATE_LINKED:
			descript = Application.getAppString(R.string.state_linked);
			break;
		// Any value outside 0 to 2 falls through, so the method returns null and callers showing
		// the label must handle null.
		default:
			break;
		}
		return descript;
	}

	/**
	 * Same mapping as the instance method but for any state value. For example,
	 * getStateDescript(STATE_LINKED) gives the linked label without needing an object.
	 */
	public static String getStateDescript(int mState) {
		String descript = null;
		switch (mState) {
		case STATE_ONLINE:
			descript = Application.getAppString(R.string.state_online);
			break;
		case STATE_NOT_ONLINE:
			descript = Application.getAppString(R.string.state_notonline);
			break;
		case STATE_LINKED:
			descript = Application.getAppString(R.string.state_linked);
			break;
		default:
			break;
		}
		return descript;
	}

	/**
	 * 获取设备连接信息
	 * 
	 * @return 设备连接信息
	 */
	public DeviceLinkInfo getDeviceLinkInfo() {
		return deviceLinkInfo;
	}

}
