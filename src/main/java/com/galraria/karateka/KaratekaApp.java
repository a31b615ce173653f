/*
 * Application subclass that sets up the game's native services and touch listener once and
 * launches the emulator on the game's description URL at most once per process.
 */
package com.galraria.karateka;

import android.util.Log;
import android.widget.RelativeLayout;

import com.galraria.activegs.BaseApp;
import com.galraria.activegs.JNIServicesAccessor;
import com.galraria.karatekalib.KaratekaServicesAccessor;

public class KaratekaApp extends BaseApp {
    
	public KaratekaNativeServices mAdapter;

	public final String url = "http://asset/bin/karateka.activegsxml";

    private RelativeLayout gui;
  
	public boolean emulatorHasBeenLaunched=false;
    
	@Override
	public void Initialize(){   
        
    	// Setup runs only while theApp does not already refer to this app; mAdapter and mListener
    	// are built before super.Initialize, and EmulatorView.init later installs mListener as its
    	// touch listener.
    	if(theApp != this) {
    		mAdapter = new KaratekaNativeServices(this);
            mListener = new KaratekaListener(getApplicationContext());
            
    		KaratekaServicesAccessor.setup("v1.02");

            super.Initialize();
    	}
    	else {
    		Log.d("KaratekaApp", "Already initialized");
    	}
    }

    public void launchEmulator() {
		// The activity calls this on every focus gain; the flag keeps later calls from launching a
		// second time.
		if (emulatorHasBeenLaunched) {
			Log.d("KaratekaApp", "Emulator has already been launched");
		} else {
            JNIServicesAccessor.launchEmulator(this.url);
			emulatorHasBeenLaunched = true;
		}
	}
}
