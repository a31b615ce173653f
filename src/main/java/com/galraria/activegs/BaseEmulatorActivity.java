package com.galraria.activegs;

import android.app.Activity;

public class BaseEmulatorActivity extends Activity {
	public boolean usingCRT = false;

	/**
	 * "refresh_ready" means a new frame or spinner step is ready: the view renders on its next draw.
	 */
	public void handleEvent(String _event) {
		// Any other event is ignored here. The flag is set before invalidate so the queued draw
		// sees it.
		if (_event.equals("refresh_ready")) {
			EmulatorView view = BaseApp.theApp.mActiveGSView;
			view.isDirty = true;
			view.invalidate();
		}
	}

	public void displayLoader(boolean _show) {
		if (_show)
			BaseApp.theApp.mActiveGSView.showLoader();
		else
			BaseApp.theApp.mActiveGSView.hideLoader();
	}
}
