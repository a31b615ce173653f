package com.galraria.activegs;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The application shared by the emulator's views and services: it owns the offscreen bitmap the
 * EmulatorView draws into and routes messages to the current emulator activity.
 */
public class BaseApp extends Application {
	static {
		// Loaded when this class is first used, so the native library is present before any native
		// method runs.
		System.loadLibrary("activegs");
	}

	/**
	 * Null until Initialize runs.
	 */
	public static BaseApp theApp;
	public EmulatorView mActiveGSView;
	public Bitmap mOffscreen;
	public Object mListener;
	public BaseEmulatorActivity mEmulatorActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Creates the 320x200 emulator bitmap, half the 640x400 reference window.
	 */
	public void Initialize() {
		theApp = this;
		// ARGB_8888 takes 4 bytes a pixel: 320 * 200 * 4 = 256,000 bytes. Each call replaces the
		// bitmap.
		mOffscreen = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		Log.d("BaseApp", "Initialized");
	}

	/**
	 * May be called from any thread; the message reaches handleEvent on the UI thread, and is
	 * dropped while no emulator activity is there.
	 */
	public void sendMessage(final String _msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the runnable runs, not when it is posted, so an activity that leaves
				// in between drops the message.
				if (mEmulatorActivity != null)
					mEmulatorActivity.handleEvent(_msg);
				else
					Log.d("BaseApp", "no activity for " + _msg);
			}
		});
	}
}
