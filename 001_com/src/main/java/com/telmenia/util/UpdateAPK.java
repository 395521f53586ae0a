/*
 * Holds a singleton that keeps the Activity passed to init. Every void download, install, callback
 * and lifecycle method has an empty body. The status queries return false, 0 or null, so callers
 * always see updates as unsupported, not downloading and not downloaded.
 */
package com.telmenia.util;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class UpdateAPK {
	
	private Context context;
	private Activity activity;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private static UpdateAPK instance;
	
	/**
	 * Created on the first call and then kept in the static field for the life of the process.
	 */
	public static UpdateAPK getInstance() {
		if (instance == null) {
			instance = new UpdateAPK();
		}
		return instance;
	}

	/**
	 * Stores the same Activity in both fields, so after init getContext and getActivity return the
	 * same object.
	 */
	public void init(Activity activity) {
		setContext(activity);
		setActivity(activity);
	}
	
	public boolean isSilentDownload() {
		return false;
	}
	
	public void setSilentDownload(boolean flag) {

	}

	public boolean isSupportUpdate() {
		return false;
	}

	public int getCurProgress() {
		return 0;
	}

	public boolean isDownloading() {
		return false;
	}

	public boolean isDidDownload() {
		return false;
	}

	public void setWifiOnly(boolean flag) {

	}

	public void onResume() {
		
	}
	
	public void onDestroy() {
		
	}

	public boolean isDownLoadApk(String downURL, String savePath) {
		return false;
	}
	
	public Map<String, Boolean> getUpdateAPKPermissionMap(Activity activity) {
		return null;
	}

    public void downloadUpdate(String downURL, String savePath) {

    }

	public void pauseDownload() {
		
	}
	
	public void resumeDownload() {
		
	}

	public void installUpdate() {
		
	}
	
    public String getDownloadedPath(String downURL, String savePath) {
		return null;
	}

	public void didDownloadStart() {

	}

	public void didDownloadUpdateProgress(int progress) {

	}

	public void didDownloadPause() {

	}

	public void didDownloadFail(int reason) {

	}

	public void didDownloadFinished(int code, String path) {

	}

	private void startDownloadService() {

	}
}
