package com.galraria.karateka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galraria.activegs.JNIServicesAccessor;

/**
 * Pauses the emulator when the screen goes off; the activity's window focus resumes it.
 */
public class ScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, screen on included. The constant goes first, so a null action
		// is simply false.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Log.d("ScreenReceiver", "screen off");
			JNIServicesAccessor.pauseEmulator(true);
		}
	}
}
