package com.galraria.activegs;

import java.util.TimerTask;

/**
 * Moves the spinner to the next frame every tick while it is visible and asks for a repaint.
 */
class YingyangTask extends TimerTask {
	EmulatorView emulatorView;
	
	YingyangTask(EmulatorView view) {
		this.emulatorView = view;
	}
	
	@Override
	public void run() {
		// Locks the view as hideLoader and showLoader do, so a hide on the UI thread is not lost.
		synchronized (emulatorView) {
			if (emulatorView.curyingyang > 0) {
				emulatorView.curyingyang++;
				BaseApp.theApp.sendMessage("refresh_ready");
			}
		}
	}
}
