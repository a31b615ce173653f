/*
 * Keeps handle tables for the game's UI: createUI has the activity build a UIContainer, stores it
 * and returns its index, and the setters look containers up by that index. Timers are stored by a
 * caller-chosen id in a second table.
 */
package com.galraria.karateka;

import android.util.Log;

import com.galraria.activegs.NativeServicesAccessor;

public class KaratekaNativeServices extends NativeServicesAccessor {
	public UIContainer[] views;
	public UITimer timers[];
	public int nbview;
	
	public KaratekaNativeServices(KaratekaApp _app){
		super(_app);
		resetUI();
	}
	
	public void resetUI(){
		Log.d("KaratekaNativeServices", "resetUI");
		nbview = 0;
		// Handles are pre-incremented, so slot 0 stays empty and up to 119 containers fit between
		// resets; resetUI runs at construction and when the activity is destroyed.
		views = new UIContainer[120];
		timers = new UITimer[20];
	}

	public int createUI(int _index, int _mode, String _image, String _str, float _width, float _height, int _flag){
		UIContainer v = ((KaratekaActivity)KaratekaApp.theApp.mEmulatorActivity).createUI(_index, _mode, _image, _str, _width, _height, _flag);
		nbview++;
		views[nbview] = v;
		return nbview;
	}

	public void setUIOnOver(int _ui, int _isover){
		views[_ui].setOnOver(_isover);
	}
	
	
	public void setUIPosition(int _ui, float _x, float _y){
		views[_ui].setPosition(_x, _y);
	}

	void setUIKeyIconsVisibility(int _ui, int _visible){
		views[_ui].setUIKeyIconsVisibility(_visible);
	}
	void setUIHidden(int _ui, int _hidden){
		views[_ui].setHidden(_hidden);
	}
	void setUIAlpha(int _ui, float _alpha){
		views[_ui].setAlpha(_alpha);
	}
	void setUIText(int _ui, String _text){
		views[_ui].setText(_text);
	}
	void setTimer(int _timerid, float _duration, String _eventname){
		// A timer already under this id is cancelled before its replacement is stored; ids range
		// from 0 to 19.
		clearTimer(_timerid);
		UITimer ti = new UITimer();
		ti.schedule(_duration, _eventname);
		timers[_timerid] = ti;
	}
	void clearTimer(int _timerid){
		UITimer ti = timers[_timerid];
		if(ti != null){
			ti.cancel();
		}
		timers[_timerid] = null;
	}
	/**
	 * Any nonzero value shows the loader, zero hides it.
	 */
	void setDiskLoading(int _on){
		((KaratekaActivity)KaratekaApp.theApp.mEmulatorActivity).displayLoader(_on != 0);
	}
}
