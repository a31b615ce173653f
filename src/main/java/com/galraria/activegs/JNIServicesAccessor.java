/*
 * Static gateway from Java into the native emulator: each public method passes its arguments
 * unchanged to a private native method and returns what that method returns, so callers never
 * touch the native declarations. Launch, pause and terminate drive the emulator, renderEmulator
 * fills a bitmap, and setup hands the native side the NativeServicesAccessor object.
 */
package com.galraria.activegs;

import android.graphics.Bitmap;

public class JNIServicesAccessor {

	public static void launchEmulator(String _imagePath){
		jniLaunchEmulator(_imagePath);
	}

	public static void terminateEmulator(){
		jniTerminateEmulator();
	}
	
	public static void pauseEmulator(boolean _value){
		jniPauseEmulator(_value);
	}
	
	public static int getFrameRate(int _index){
		return jniGetFrameRate(_index);
	}
	
	public static void addFrameRate(int _index) {
		jniAddFrameRate(_index);
	}

	public static void addEventMouse(long _x, long _y, long _state, long _button) {
		jniAddEventMouse(_x, _y, _state, _button);
	}

	/**
	 * EmulatorView passes its offscreen bitmap and the milliseconds since the view was
	 * initialised.
	 */
	public static void renderEmulator(Bitmap bitmap, long time_ms) {
		jniRenderEmulator(bitmap, time_ms);
	}

	public static void setup(NativeServicesAccessor obj) {
		jniSetup(obj);
	}

	public static String retrieveFile(String url, boolean testOnly) {
		return jniRetrieveFile(url, testOnly);
	}
	
	public static String loadListFromFile(String path){
		return jniLoadListFromFile(path);
	}

	
	/**
	 * Native methods must be bound by a loaded native library before their first call, otherwise
	 * the call throws UnsatisfiedLinkError.
	 */
	private native static void jniLaunchEmulator(String _imagePath);
	private native static void jniTerminateEmulator();
	private native static void jniPauseEmulator(boolean _value);
	private native static int jniGetFrameRate(int _index);
	private native static void jniAddFrameRate(int _index);
	private native static void jniAddEventMouse(long _x, long _y, long _state, long _button);
	private native static void jniRenderEmulator(Bitmap bitmap, long time_ms);
	private native static void jniSetup(NativeServicesAccessor obj);
	private native static String jniRetrieveFile(String url, boolean testOnly);
	private native static String jniLoadListFromFile(String path);
	
}
