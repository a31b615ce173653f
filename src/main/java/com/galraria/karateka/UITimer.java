package com.galraria.karateka;

import java.util.Timer;
import java.util.TimerTask;

import com.galraria.activegs.BaseApp;

/**
 * Sends an event once, after a delay, to the current KaratekaActivity's handler, which hands it
 * to handleEvent on the UI thread.
 */
public class UITimer extends Timer {

	/**
	 * _duration is in seconds: 0.5 gives 500 ms, and fractions of a millisecond are dropped.
	 */
	public void schedule(float _duration, final String _eventname) {
		schedule(new TimerTask() {
			@Override
			public void run() {
				// Read when the task fires. With no activity, the event is dropped.
				KaratekaActivity activity = (KaratekaActivity) BaseApp.theApp.mEmulatorActivity;
				if (activity != null)
					activity._handler.obtainMessage(0, _eventname).sendToTarget();
				// A one-shot timer: its thread ends once the event is sent.
				UITimer.this.cancel();
			}
		}, (long)(_duration * 1000));
	}
}
