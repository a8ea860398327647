/*
 * Static entry points forward download commands to a DownloadService, which is bound on the first
 * Download call. Until the service connects, the speed limit and notification flag wait in static
 * fields. A pending path and url are started once the connection arrives.
 */
package com.fenmera.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class UnityBridge {
	static volatile DownloadService downloadService;
	static volatile Context context;
	/**
	 * Applies the stored settings before Init and before the pending download, then clears the
	 * path and url so that request starts only once. A Cancel before connecting has already
	 * cleared them, so nothing starts.
	 */
	static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			downloadService = ((DownloadService.BinderInner) binder).getService();
			downloadService.SetNeedNotification(needNotification);
			downloadService.SetLimitSpeed(limitSpeed);
			downloadService.Init();
			if(filePath != null) {
				downloadService.Download(context,filePath,url);
				filePath = null;
				url = null;
			}
		}
	};
	/**
	 * Binds through the application context rather than the activity, and returns false without
	 * binding when no activity was passed.
	 */
	private static boolean InitDownloadService() {
		if (context == null) {
			Log.e("UnityBridge","UnityPlayer.currentActivity is null");
			return false;
		}
		Intent intent = new Intent(context, DownloadService.class);
		context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		return true;
	}
	private static int limitSpeed;
	public static void SetLimitSpeed(int speed) {
		if (downloadService != null) {
			downloadService.SetLimitSpeed(speed);
		} else {
			limitSpeed = speed;
		}
	}
	private static boolean needNotification;
	public static void SetNeedNotification(boolean b) {
		Log.i("UnityBridge","SetNeedNotification," + b);
		if (downloadService != null) {
			downloadService.SetNeedNotification(b);
		} else {
			needNotification = b;
		}
	}
	private static String filePath;
	private static String url;
	/**
	 * Before the service connects, each call overwrites the pending path and url, so the latest
	 * one wins, and calls bindService again.
	 */
	public static void Download(Activity activity,String path,String urlPath) {
		context = activity;
		Log.i("UnityBridge","Download");
		if (downloadService != null) {
			downloadService.Download(context,path,urlPath);
		} else {
			filePath = path;
			url = urlPath;
			InitDownloadService();
		}
	}
	public static void Downloads() {}
	public static void Pause() {
		Log.i("UnityBridge","Pause");
		if(downloadService != null) {
			downloadService.Pause();
		}
	}
	public static void Resume() {
		Log.i("UnityBridge","Resume");
		if(downloadService != null) {
			downloadService.Resume();
		}
	}
	/**
	 * Clearing the pending request means a service that connects later starts nothing.
	 */
	public static void Cancel() {
		Log.i("UnityBridge","Cancel");
		filePath = null;
		url = null;
		if(downloadService != null) {
			downloadService.Cancel();
		}
	}
	/**
	 * Gives 0 until the service has connected.
	 */
	public static long GetDownloadedSize() {
		if(downloadService != null) {
			return downloadService.GetDownloadedSize();
		}
		return 0;
	}
}
