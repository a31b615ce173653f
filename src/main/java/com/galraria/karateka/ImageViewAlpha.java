/*
 * ImageView that draws its content into an offscreen layer at customAlpha opacity, 0 to 1 scaled
 * to 0 to 255, so 0.5 draws at 127; setCustomAlpha stores a new value and invalidates the view so
 * onDraw applies it.
 */
package com.galraria.karateka;

import android.app.Activity;
import android.graphics.Canvas;
import android.widget.ImageView;

public class ImageViewAlpha extends ImageView {

    public float customAlpha = .5f;

    public ImageViewAlpha(Activity activity) {
        super(activity);
    }

    public void setCustomAlpha(float alpha) {
        customAlpha = alpha;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 4: has-alpha-layer save flag
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (int)(customAlpha*255), 4);
        super.onDraw(canvas);
    }

}
