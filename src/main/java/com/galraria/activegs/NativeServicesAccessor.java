/*
 * Object given to native code through setup, offering it file downloads, an existence check, an
 * app-private directory path and message forwarding to the app. The constructor resolves the
 * directory before calling setup, so the path is ready by the time the native side is set up.
 */
package com.galraria.activegs;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class NativeServicesAccessor {
	/**
	 * Static, so every instance returns the path from the most recent construction.
	 */
	private static String persistentDirectory;
	public TextView[] views;
	public int nbview;
	
	public NativeServicesAccessor(Application _app){
		nbview = 0;

		File persistentDir = _app.getDir("ActiveGS", Context.MODE_PRIVATE);
		persistentDirectory = persistentDir.getAbsolutePath();
		Log.d("NativeServicesAccessor", "persistentDirectory: " + persistentDirectory);

		JNIServicesAccessor.setup(this);
		Log.d("NativeServicesAccessor", "Initialized");
	}
	
	public boolean DownloadFile(String url, String path) {
		// A null path skips the download and still reports success; URL or I/O failures return
		// false.
		if(path != null) {
			
			Log.d("NativeServicesAccessor", "downloadFile from: " + url + " to " + path);
			try {
				DownloadFile.getUrl(url, path);
			} catch (MalformedURLException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			Log.d("NativeServicesAccessor", "DownloadFile done");
		}	
		return true;
	}
	
	public byte[] LoadFile(String path) {
		return null;
	}

	public boolean FileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	public String getPersistentPath() {
		return persistentDirectory;
	}
	
	public boolean sendMessage(String _msg){
		BaseApp.theApp.sendMessage(_msg);
		return true;
	}
}
