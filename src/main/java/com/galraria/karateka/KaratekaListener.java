/*
 * Touch listener that passes each down, up and move event, with its coordinates in the view, to
 * the game library as event codes 100, 101 and 106, with 1 as the last argument.
 */
package com.galraria.karateka;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galraria.karatekalib.KaratekaServicesAccessor;

public class KaratekaListener implements View.OnTouchListener {

    static final int EVT_TOUCHBEGAN = 100;
    static final int EVT_TOUCHENDED = 101;
    static final int EVT_TOUCHMOVED = 106;

	public KaratekaListener(Context context) {
    	Log.d("listener", "KaratekaListener(Context context)");
	}
	/*
	 * Forwards down, up and move touches to the game
	 */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// getAction also carries the pointer index for extra fingers, so pointer down and up
    	// events, like cancel, match no case and are ignored.
    	int actionId = event.getAction();
    	float x = event.getX();
    	float y = event.getY();
    	
    	switch (actionId) {
    		case MotionEvent.ACTION_DOWN:
    			KaratekaServicesAccessor.touch(EVT_TOUCHBEGAN, x, y, 1);
    			break;
    		case MotionEvent.ACTION_UP:
    			KaratekaServicesAccessor.touch(EVT_TOUCHENDED, x, y, 1);
    			break;
    		case MotionEvent.ACTION_MOVE:
    			KaratekaServicesAccessor.touch(EVT_TOUCHMOVED, x, y, 1);
    			break;
    	}
        // Returning true for every event, handled or not, keeps the gesture's later move and up
        // events coming to this listener.
        return true;
    }  
}
