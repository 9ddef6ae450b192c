package com.renvevel.aiproforremote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.WifiAdmin2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 心跳服务
 */
public class HeartbeatService extends Service {
	private Context mContext;
	private Thread mThread;
	/* http Cilent */
	private OkHttpClient mClient;
	private Request mRequest;
	private Call mCall;
	/* 运行标志 */
	private volatile boolean isRunning = true;
	/* URL */
	private static final String URL = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=BY2&property=ApkAppConnheartbeat";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this.getApplicationContext();
		mClient = new OkHttpClient();
		mRequest = new Request.Builder().url(URL).build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command spawns a new polling thread. The loop ends only once onDestroy clears
		// isRunning, and the flag is checked once per pass.
		mThread = new Thread(() -> {
            while (isRunning) {
                // A request goes out only while connected to the DVR. The response is closed unread,
                // and an IOException is just logged before the next pass.
                if (WifiAdmin2.getInstance().isConnectedDVR(mContext)) {
                    Call call = mCall = mClient.newCall(mRequest);
                    try {
                        call.execute().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Waits 10 * 1000 ms = 10 s between checks, whether or not a request was sent.
                    Thread.sleep(10 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
		mThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		mThread = null;
	}
}
