package com.galraria.karatekalib;

/**
 * Static wrappers over the game's native library; every call goes straight to its native method.
 */
public class KaratekaServicesAccessor {

	public static void setup(String _version){
		jniSetup(_version);
	}

	/**
	 * resolutionRatio is the screen height over the 320-pixel reference; dpiRatio the display density.
	 */
	public static void initUI(float _resolutionRatio, float _dpiRatio, int _width, int _height){
		// Example: a 470-pixel-high screen gives 470 / 320 = 1.47.
		jniInitUI(_resolutionRatio, _dpiRatio, _width, _height);
	}

	public static void resizeUI(int _width, int _height, int _offsetY, int _viewWidth, int _viewHeight, int _flag){
		jniResizeUI(_width, _height, _offsetY, _viewWidth, _viewHeight, _flag);
	}

	public static void touch(int _event, float _x, float _y, int _count){
		// Coordinates pass through as given, with no scaling here.
		jniTouch(_event, _x, _y, _count);
	}

	public static void processEventUIThread(String _event){
		jniProcessEventUIThread(_event);
	}

	/**
	 * This class loads no library. The one holding these symbols must be loaded before the first
	 * call, or it throws UnsatisfiedLinkError.
	 */
	private native static void jniSetup(String _version);
	private native static void jniInitUI(float _resolutionRatio, float _dpiRatio, int _width, int _height);
	private native static void jniResizeUI(int _width, int _height, int _offsetY, int _viewWidth, int _viewHeight, int _flag);
	private native static void jniTouch(int _event, float _x, float _y, int _count);
	private native static void jniProcessEventUIThread(String _event);
}
