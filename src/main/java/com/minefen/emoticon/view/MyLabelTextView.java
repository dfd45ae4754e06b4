/*
 * A bold, centered text view whose text color comes from the MyButtonStyleView text-color
 * attribute, replaced by A_Main's theme color when hosted there. Each resize posts a
 * LabelSizeChangeTask for this view, to run after 300 ms on the thread that handled the resize.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class MyLabelTextView extends TextView {

	private Drawable labelDrawable;

	/**
	 * A view created in code keeps TextView's default gravity, typeface and color.
	 */
	public MyLabelTextView(Context context) {
		super(context);
	}

	public MyLabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
				R.styleable.MyButtonStyleView);
		// Only the text color is read; A_Main's theme color replaces it.
		int _color = themedAttributes.getColor(R.styleable.MyButtonStyleView_myTextColor, 0x00FFFFFF);
		int selectColor = _color;
		
		if (context instanceof A_Main) {
			selectColor = ((A_Main) context).getSettings().getThemeColor();
		}

		themedAttributes.recycle();

		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		setTextColor(selectColor);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		labelDrawable.setCallback(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Run the follow-up work for this label shortly after the resize
		Handler handler = new Handler();
		// A new task is posted on every size change and earlier ones are not removed, so quick
		// successive resizes queue several tasks. The no-argument Handler binds to the calling
		// thread's Looper.
		handler.postDelayed(new LabelSizeChangeTask(this), 300);
	}
}
