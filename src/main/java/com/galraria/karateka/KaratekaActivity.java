/*
 * Hosts the game screen and routes events between Android and the game library. onCreate registers
 * a screen on/off receiver, links itself to the app, initializes the emulator and builds a
 * full-screen, keep-awake window whose layout holds the gui container, all before the base
 * onCreate runs. Gaining window focus launches the emulator, at most once through the app's flag,
 * and unpauses it; onStop sends a background event and pauses it. handleEvent deals with CRT
 * switching and analytics logging itself, passes other events to the game library, and always
 * forwards to the base class.
 */
package com.galraria.karateka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galraria.activegs.BaseApp;
import com.galraria.activegs.BaseEmulatorActivity;
import com.galraria.activegs.JNIServicesAccessor;
import com.galraria.karateka.humble.R;
import com.galraria.karatekalib.KaratekaServicesAccessor;
import com.google.analytics.tracking.android.EasyTracker;

public class KaratekaActivity extends BaseEmulatorActivity {
    //custom ui when user interacts with the game
    public RelativeLayout gui;
    /**
     * Kept so onDestroy unregisters the same receiver onCreate registered.
     */
    BroadcastReceiver mReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d("EmulatorActivity", "onCreate");

        // Listen for screen on/off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        // Set bidirectional references
    	KaratekaApp app = (KaratekaApp) this.getApplicationContext();
    	// Set before Initialize, so code that reaches the activity through mEmulatorActivity
    	// during setup finds this one.
    	app.mEmulatorActivity = this;
        app.Initialize();	//Set up the Emulator

        initActivity();	        

        // Super here so that initActivity() is called before the BaseActivity:onCreate specific code
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    	Log.d("KaratekaActivity", "onStart");
        // Analytics session start, paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Log.d("KaratekaActivity", "onWindowFocusChanged : " + hasFocus);
    	// Runs on every focus gain; launchEmulator starts the emulator only the first time, while
    	// the unpause undoes the pause from onStop.
    	if (hasFocus){
    		KaratekaServicesAccessor.processEventUIThread("applicationWillEnterForeground");
            KaratekaApp app = (KaratekaApp) this.getApplicationContext();
            app.launchEmulator();
            JNIServicesAccessor.pauseEmulator(false);
    	}
    }
    
    /**
     * Created on the thread that builds the activity, so messages are handled there; msg.obj must
     * be a String event name.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            handleEvent(str);
        }
    };
    
    public void initActivity(){
    	Log.d("KaratekaActivity", "initActivity");
    	//Hide Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide system status bar
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stay on, don't allow lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Container for the UIContainer views made by createUI; it is added into the inflated
        // layout below.
        gui = new RelativeLayout(this);

        // *** Initialize Display ***
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Log.d("KaratekaActivity", "beforeInitUI");
        
    	int density = dm.densityDpi;
		float dpiRatio = dm.density;
		float scaledDpiRatio = dm.scaledDensity;
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
    	// Scale of the game UI relative to a 320-pixel-high screen: an 800-pixel-high display
    	// gives 2.5.
    	float resolutionRatio = height / 320.0f;
        
        UIContainer.dpiRatio = dpiRatio;
        UIContainer.resolutionRatio = resolutionRatio;
        
        KaratekaServicesAccessor.initUI(resolutionRatio, dpiRatio, width, height);
        Log.d("KaratekActivty", "dpi: " + density 
        		+ ", density: " + dpiRatio
        		+ ", scaleDensity:" + scaledDpiRatio);
        Log.d("KaratekActivty", "width:" + width + ", height:" + height
        		+ ", resolutonRatio:" + UIContainer.resolutionRatio
        		+ ", dpiRatio:" + UIContainer.dpiRatio);
        Log.d("KaratekaActivity", "beforeResizeUI");
        // The UI spans the full display, with a vertical offset of half its height, e.g. 400 on an
        // 800-pixel-high display.
        KaratekaServicesAccessor.resizeUI(
        		width,
        		height,
        		height/2,	//Y offset
        		width,
        		height,
        		0
        		);

        Log.d("KaratekaActivity", "launchEmulator");
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emulatorLayout = inflater.inflate(R.layout.emulator, null);
        ViewGroup guiView = (ViewGroup) emulatorLayout.findViewById(R.id.guiview);
        guiView.addView(gui);
        setContentView(emulatorLayout);
        
        // The disk loader starts hidden.
        displayLoader(false);
    }
    
    /**
     * Only onStop calls this; the game hears it is going to the background before the emulator
     * pauses.
     */
    private void stopEmulator() {
    	KaratekaServicesAccessor.processEventUIThread("applicationDidEnterBackground");
    	JNIServicesAccessor.pauseEmulator(true);
    }

    @Override
    public void onPause() {
    	Log.d("KaratekaActivity", "onPause");
    	super.onPause();
    }

    @Override
    public void onStop() {
    	Log.d("KaratekaActivity", "onStop");
    	stopEmulator();
    	super.onStop();
	    EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onResume() {
    	Log.d("KaratekaActivity", "onResume");
    	super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	Log.d("KaratekaActivity", "onDestroy");
    	// The receiver, the UI handle tables and the app's activity reference are all released, so
    	// the app no longer holds this activity or the containers built in it.
    	unregisterReceiver(mReceiver);
    	((KaratekaApp) BaseApp.theApp).mAdapter.resetUI();
    	BaseApp.theApp.mEmulatorActivity = null;
    	super.onDestroy();
    }
	
	@Override
    public void onNewIntent(Intent intent) {
    	Log.d("KaratekaActivity", "onNewIntent");
    	super.onNewIntent(intent);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d("KaratekaActivity", "onConfigurationChanged");
    	super.onConfigurationChanged(newConfig);
    	int orientation = newConfig.orientation;
    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
    		Log.d("KaratekaActivity", "Portrait");
    	else if (orientation ==Configuration.ORIENTATION_LANDSCAPE) 
    		Log.d("KaratekaActivity", "Landscape");
    	else
    		Log.w("KaratekaActivity", "other: " + orientation);
    }


    
    /**
     * The base method is not called, so Back does not finish the activity; the game library
     * decides what Back does.
     */
    @Override
    public void onBackPressed() {
    	Log.d("KaratekaActivity", "on back pressed");
    	KaratekaServicesAccessor.processEventUIThread("back");
    }
    
    /**
     * Called from KaratekaNativeServices.createUI; the new container is built inside the gui
     * layout.
     */
    public UIContainer createUI(int _index, int _mode, String _image, String _str, float _width, float _height, int _flag){
    	Log.d("KaratekaActivity", "createUI");
    	return new UIContainer(this, gui, _index, _mode, _image, _str, _width, _height, _flag);
    }

    @Override
    public void handleEvent(String _event) {
        // usingCRT is read by EmulatorView.onDraw on each redraw.
        if (_event.equals("crt:on")) {
        	Log.d("KaratekaActivity", "Switching CRT on");
        	usingCRT = true;
        } else if (_event.equals("crt:off")) {
        	Log.d("KaratekaActivity", "Switching CRT off");
        	usingCRT = false;
        } else if (_event.startsWith("log")) {
	    	// Log events end in label:category; log:start:game splits into log, start, game,
	    	// giving category game and label start, while a bare log sends na for both.
	    	String[] fields = _event.split(":");
	    	int n = fields.length;
			String category="na",label="na";
			if(fields.length > 1){
				category=fields[n-1];
				label=fields[n-2];
			}
        	EasyTracker.getTracker().sendEvent(category, "emulatorEvent", label, 0L);
        } else {
			KaratekaServicesAccessor.processEventUIThread(_event);
        }
        // The base handler sees every event, including those handled above.
        super.handleEvent(_event);
    }	
}
