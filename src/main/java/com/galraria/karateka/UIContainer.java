/*
 * Builds one overlay element: a RelativeLayout holding a full-size image, a centred white label
 * and a small corner marker, and adds it to the caller's gui layout. Sizes and positions in
 * reference units are multiplied by the static resolutionRatio, so that ratio must be set before
 * any element is built or moved. Each setter takes an int where any nonzero value means true.
 */
package com.galraria.karateka;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One element of the game's touch overlay, on the activity's gui layer. Sizes and positions are
 * in the game's reference units (a 320-pixel-high screen) and scale by resolutionRatio.
 */
public class UIContainer {
	/**
	 * Static, so all elements share them; for example, resolutionRatio 1.5 makes a 100x40 element
	 * 150x60 pixels, and the (int) casts truncate fractions.
	 */
	public static float dpiRatio, resolutionRatio;

	/**
	 * Background of an element that is not pressed; setOnOver swaps it for COLOR_OVER and back.
	 */
	static final int COLOR_NORMAL = 0x60303030;
	static final int COLOR_OVER = 0xA02060C0;

	RelativeLayout layout;
	ImageViewAlpha image;
	TextView text;
	View keyIcons;

	public UIContainer(KaratekaActivity _activity, RelativeLayout _gui, int _index, int _mode, String _image, String _str, float _width, float _height, int _flag) {
		layout = new RelativeLayout(_activity);
		// Sets the normal background so that a new element never starts without one.
		setOnOver(0);

		image = new ImageViewAlpha(_activity);
		if (_image != null) {
			try {
				// A missing or unreadable asset is only logged, which leaves the image empty
				// instead of failing the whole element.
				image.setImageBitmap(BitmapFactory.decodeStream(_activity.getAssets().open(_image)));
			} catch (Exception e) {
				Log.e("UIContainer", "cannot load " + _image);
			}
		}
		layout.addView(image, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		text = new TextView(_activity);
		text.setText(_str);
		text.setTextColor(Color.WHITE);
		// The label scales by dpiRatio, not resolutionRatio: 16 px at density 1, 24 px at 1.5.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * dpiRatio);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// No art for the key icons: a small yellow square in the top-left corner stands for them.
		keyIcons = new View(_activity);
		keyIcons.setBackgroundColor(Color.YELLOW);
		setUIKeyIconsVisibility(0);
		// At a ratio of 1.5 the marker is a 12-pixel square; with no margins set it sits in the
		// top-left corner.
		int iconSize = (int)(8 * resolutionRatio);
		layout.addView(keyIcons, iconSize, iconSize);

		// Added without margins, so the element sits at the gui's top-left until setPosition moves
		// it.
		_gui.addView(layout, (int)(_width * resolutionRatio), (int)(_height * resolutionRatio));
	}

	public void setPosition(float _x, float _y) {
		// The cast holds because the constructor added layout to a RelativeLayout; setLayoutParams
		// asks for a new layout pass so the margins take effect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.leftMargin = (int)(_x * resolutionRatio);
		params.topMargin = (int)(_y * resolutionRatio);
		layout.setLayoutParams(params);
	}

	public void setOnOver(int _isover) {
		layout.setBackgroundColor(_isover != 0 ? COLOR_OVER : COLOR_NORMAL);
	}

	public void setUIKeyIconsVisibility(int _visible) {
		keyIcons.setVisibility(_visible != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setHidden(int _hidden) {
		layout.setVisibility(_hidden != 0 ? View.INVISIBLE : View.VISIBLE);
	}

	public void setAlpha(float _alpha) {
		image.setCustomAlpha(_alpha);
	}

	public void setText(String _text) {
		text.setText(_text);
	}
}
