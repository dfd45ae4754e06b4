/*
 * A title label drawn left-aligned and bold over a set_title background tinted with a stored back
 * color. Inside A_Main, both colors come from fixed color resources rather than from settings,
 * overriding the XML attributes. Elsewhere, the attributes or transparent white are used. Each
 * setter re-tints or recolors and redraws at once.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class MySetTitleLabelTextView extends TextView {

	private Drawable backgroundDrawable;
	private int memBackColor;
	private int memTextColor;

	/**
	 * The background is loaded but not applied, and both stored colors stay 0.
	 */
	public MySetTitleLabelTextView(Context context) {
		super(context);
		initBackground();
	}

	public MySetTitleLabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
				R.styleable.MyButtonStyleView);

		memBackColor = themedAttributes.getColor(R.styleable.MyButtonStyleView_myBackColor, 0x00FFFFFF);
		memTextColor = themedAttributes.getColor(R.styleable.MyButtonStyleView_myTextColor, 0x00FFFFFF);

		// No settings are consulted here; inside A_Main, the custom_yallow and custom_light_gray
		// resources replace whatever the attributes gave.
		if (context instanceof A_Main) {
			memTextColor = ((A_Main) context).getResources().getColor(
					R.color.custom_yallow);
			memBackColor = ((A_Main) context).getResources().getColor(
					R.color.custom_light_gray);
		}

		themedAttributes.recycle();

		// Creates the drawable that the tint on the following line needs.
		initBackground();
		backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(backgroundDrawable);
		setTextColor(memTextColor);
	}

	private void initBackground() {
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		backgroundDrawable = getContext().getResources().getDrawable(
				R.drawable.set_title);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		backgroundDrawable.setCallback(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Reuses the same drawable, changing only its tint, and invalidates so the new color shows
	 * immediately.
	 */
	public void setMemBackColor(int backColor) {
		this.memBackColor = backColor;
		backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(backgroundDrawable);
		invalidate();
	}

	public void setMemTextColor(int textColor) {
		this.memTextColor = textColor;
		setTextColor(memTextColor);
		invalidate();
	}
}
