/*
 * Stand-in for the analytics SDK's tracker: it logs each event under the tag "EasyTracker" and
 * sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("EasyTracker", "sendEvent " + category + " " + action + " " + label + " " + value);
	}
}
