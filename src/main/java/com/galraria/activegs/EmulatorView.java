/*
 * Draws the emulator's offscreen bitmap into the view, scaled in quarter steps to fit and centred,
 * with an animated loading spinner and an optional scanline overlay on top. init makes this the
 * app's active view, cancelling the timer of the view it replaces, loads eight spinner frames from
 * assets and starts a 100 ms timer whose YingyangTask advances curyingyang and asks for redraws.
 * showLoader, hideLoader and the task all change curyingyang under the view's lock. onDraw asks
 * native code for a fresh frame only when isDirty is set, and otherwise reuses mBitmap as it is.
 */
package com.galraria.activegs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Timer;

public class EmulatorView extends ImageView {
	Bitmap mBitmap, mCRTBitmap;
	private long mStartTime;
	Matrix screenMatrix, crtmatrix, yingyangmatrix;
	RectF srcRectF, dstRectF;
	RectF yingyangRect;
	Paint paint;
	Bitmap yingyangs[];
	/**
	 * The sign gives the spinner's visibility and the magnitude its frame counter: positive means
	 * shown and advanced by the timer task, zero or negative means hidden; init starts it at -1.
	 */
	int curyingyang;
	Timer timer;
	
	/**
	 * Set elsewhere when a new frame is due; onDraw renders only then and clears the flag,
	 * otherwise it just counts a redraw.
	 */
	public boolean isDirty = false;

    /**
     * Zoom step: the fit ratio is rounded down to a multiple of a quarter, with a quarter as the
     * lowest value.
     */
    final float ZOOM_CLAMP		= 0.25f;
    /**
     * Reference size of 640 by 400 that onDraw fits into the canvas, together with
     * A2_WINDOW_HEIGHT.
     */
    final float A2_WINDOW_WIDTH	= 640;
    final float APPLE2_WINDOW_WIDTH= 560;
    final float X_A2_WINDOW_WIDTH	= 704;
    final float A2_WINDOW_HEIGHT		= 400;
    final float X_A2_WINDOW_HEIGHT	= 462;

	/**
	 * Negating a non-negative counter hides the spinner but keeps its frame, and refresh_ready
	 * asks for a redraw so it disappears; when the counter is already negative nothing happens.
	 */
	public synchronized void hideLoader() {
		if (curyingyang >= 0) {
			Log.d("EmulatorView", "HideLoader");
			curyingyang = -curyingyang;
			BaseApp.theApp.sendMessage("refresh_ready");
		}
	}
	
	/**
	 * Mirror of hideLoader: a non-positive counter is negated back, so -5 becomes 5 and the
	 * animation resumes from that frame.
	 */
	public synchronized void showLoader() {
		if (curyingyang <= 0) {
			Log.d("EmulatorView", "ShowLoader");
			curyingyang = -curyingyang;
			BaseApp.theApp.sendMessage("refresh_ready");
		}
	}
	
	public EmulatorView(Context context) {
        super(context);
        init(context);
    }

	public EmulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	/**
	 * Scanline overlay: a transparent bitmap with a half-transparent black line on every even row,
	 * so rows 0, 2, 4 and so on are darkened when it is drawn over the screen.
	 */
	private void initCRTBitmap(float _width, float _height) {
		mCRTBitmap = Bitmap.createBitmap((int)_width, (int)_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mCRTBitmap);
		Paint paint = new Paint();
		paint.setColor(0x80000000);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < mCRTBitmap.getHeight(); i += 2) {
			canvas.drawLine(0, i, mCRTBitmap.getWidth(), i, paint);
		}
	}
	
    /**
     * Must run before any draw: it binds the shared offscreen bitmap, the touch listener and the
     * spinner timer that onDraw and YingyangTask rely on.
     */
    public void init(Context context) {
    	BaseApp app = (BaseApp) context.getApplicationContext();
    	// A view built again, as for a recreated activity, stops the timer of the view it replaces.
    	if (app.mActiveGSView != null)
    		app.mActiveGSView.timer.cancel();
    	app.mActiveGSView = this;
        mStartTime = System.currentTimeMillis();
        // The bitmap is the app's offscreen buffer, which renderEmulator fills, not one allocated
        // here.
        mBitmap = app.mOffscreen;
        setOnTouchListener((View.OnTouchListener) app.mListener);
    	
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        
        screenMatrix = new Matrix();
        crtmatrix = new Matrix();
        yingyangmatrix = new Matrix();
        srcRectF = new RectF();
        dstRectF = new RectF(0, 0, bw, bh);

        yingyangs = new Bitmap[8];
        // Frames yingyang_appleII_00 to _07 are loaded; a frame that fails to load stays null and
        // only an error is logged.
        for (int i = 0; i < 8; i++) {
        	String filename = "yingyang/yingyang_appleII_0" + i + ".png";
			try (InputStream in = getResources().getAssets().open(filename)) {
				yingyangs[i] = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("EmulatorView", "cannot load " + filename);
			} 
        }
        yingyangRect = new RectF(100, 100, 100 + 32, 100 + 32);
        timer = new Timer();
        // Ticks every 100 ms from now on; the task advances the counter only while it is positive,
        // so a shown spinner cycles its eight frames in 0.8 s.
        timer.schedule(new YingyangTask(this), 0, 100);
        paint = new Paint();
        paint.setAntiAlias(true);
        curyingyang = -1;
    }

    /**
     * Remainder that is never negative for a positive y: mod(-3, 8) gives 5 where -3 % 8 gives -3;
     * used to pick frame 0 to 7.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    @Override
    protected void onDraw(Canvas canvas) {  	
        // Only a dirty view asks the native side to render into mBitmap, passing the milliseconds
        // since init; any other redraw keeps the old pixels.
        if (!isDirty) {
           JNIServicesAccessor.addFrameRate(2); // redraw without a new frame
        } else {
            JNIServicesAccessor.renderEmulator(mBitmap, System.currentTimeMillis() - mStartTime);
            isDirty = false;
        }
        
        
        float r;
        float w = canvas.getWidth();
    	float h = canvas.getHeight();
    	
    	// Zoom per axis is the fit ratio in quarter steps, rounded down, at least 0.25: a 1000x600
    	// canvas gives 1000/640/0.25 = 6.25, so 1.5, and 600/400/0.25 = 6, so 1.5; the smaller of
    	// the two wins so the screen fits both ways.
    	r = (w / A2_WINDOW_WIDTH)/ZOOM_CLAMP;
    	if (r < 1)
    		r = 1;
    	float zoomw = ((int)r) * ZOOM_CLAMP;
    	
    	r = (h / A2_WINDOW_HEIGHT)/ZOOM_CLAMP;
    	if (r < 1)
    		r = 1;
    	float zoomh = ((int)r) * ZOOM_CLAMP;
    	
    	float zoom;
    	if (zoomh < zoomw)
    		zoom = zoomh;
    	else
    		zoom = zoomw;
        
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();

        // The bitmap is drawn at twice the zoom; its mapped size is used to centre it, then it is
        // moved 8*zoom pixels down.
        screenMatrix.setScale(2.0f*zoom, 2.0f*zoom);
        srcRectF.left = 0;
        srcRectF.top = 0;
        srcRectF.right = bw;
        srcRectF.bottom = bh;
        screenMatrix.mapRect(dstRectF, srcRectF);
        int x = (int)(w - dstRectF.right)/2;
        int y = (int)(h - dstRectF.bottom)/2;
        y += 8*zoom;
        screenMatrix.postTranslate(x, y);
        canvas.drawBitmap(mBitmap, screenMatrix, paint);
        // Drawn only while shown, at half the screen's scale near the top right of the drawn
        // screen; the frame is the counter taken modulo 8.
        if (curyingyang > 0) {
        	float ying_width = yingyangs[0].getWidth();
            yingyangmatrix.setScale(2.0f*zoom/2.0f, 2.0f*zoom/2.0f);
            float ying_x = x + dstRectF.right - 144*zoom/2.0f;
            ying_x += -ying_width*zoom*2.0f/2 - 16*zoom;
            float ying_y = y + 47*zoom;
            yingyangmatrix.postTranslate(ying_x, ying_y);
            canvas.drawBitmap(yingyangs[mod(curyingyang, 8)], yingyangmatrix, paint);
        }

        // usingCRT is switched by the activity's crt:on and crt:off events; the overlay is built
        // on first use at twice the bitmap size, so drawing it at zoom covers the screen drawn at
        // 2*zoom.
        if (BaseApp.theApp.mEmulatorActivity.usingCRT) {
        	if (mCRTBitmap == null) {
        		initCRTBitmap(mBitmap.getWidth()*2, mBitmap.getHeight()*2);
    		}
        	crtmatrix.setScale(zoom, zoom);
        	crtmatrix.postTranslate(x, y);
            canvas.drawBitmap(mCRTBitmap, crtmatrix, null);
        }
    }
}
