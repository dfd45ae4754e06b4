/*
 * Bold, centered button that uses an edit-style shape by default and can switch to the plain
 * button shape. Both constructors take text and background colors from the A_Main theme. The
 * one-argument constructor tints and installs the shape at once, while the inflating constructor
 * only loads it, leaving tinting to setMemShape or setMemBackColor. onTouchEvent swaps text and
 * background colors while pressed and restores them on release or cancel.
 */
package com.minefen.emoticon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class MyEditBtnView extends Button {

	private Drawable shape;
	private int backColor;
	private int textColor;

	@SuppressLint("Recycle")
	public MyEditBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButtonStyleView);
		backColor = typedArray.getColor(R.styleable.MyButtonStyleView_myBackColor, 0xffffff);
		textColor = typedArray.getColor(R.styleable.MyButtonStyleView_myTextColor, 0xffffff);
		textColor = ((A_Main) context).getInfo().getThemeTextColor();
		backColor = ((A_Main) context).getInfo().getThemeBtnBackColor();
		typedArray.recycle();
		initSetEnv();
	}

	public MyEditBtnView(Context context) {
		super(context);
		// Both colors must be set before initSetBackGround, which reads these fields.
		textColor = ((A_Main) context).getInfo().getThemeTextColor();
		backColor = ((A_Main) context).getInfo().getThemeBtnBackColor();
		initSetEnv();
		initSetBackGround();
	}

	private void initSetEnv() {
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		shape = getContext().getResources().getDrawable(R.drawable.my_btn_style_shape_custom_edit);
	}

	/**
	 * Requires shape to be loaded; applies backColor as the multiply tint and textColor to the
	 * text.
	 */
	private void initSetBackGround() {
		shape.setColorFilter(backColor, android.graphics.PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(shape);
		setTextColor(textColor);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	/** 0 使用普通按钮形状，其他值使用编辑按钮形状 */
	public void setMemShape(int what) {
		// A freshly loaded drawable carries no earlier tint, so initSetBackGround reapplies the
		// current backColor and textColor to it.
		if (what == 0) {
			shape = getContext().getResources().getDrawable(R.drawable.my_btn_style_shape);
		} else {
			shape = getContext().getResources().getDrawable(R.drawable.my_btn_style_shape_custom_edit);
		}
		initSetBackGround();
	}

	public void setMemTextSize() {
		invalidate();
	}

	/**
	 * Retints the current shape only; the text color is left as it is.
	 */
	public void setMemBackColor(int backcolor) {
		backColor = backcolor;
		shape.setColorFilter(backColor, android.graphics.PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(shape);
	}

	public void setMemTextColor(int textcolor) {
		textColor = textcolor;
		setTextColor(textColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下时互换文字色与背景色，抬起或取消时恢复
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTextColor(backColor);
			shape.setColorFilter(textColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			setBackgroundDrawable(shape);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			setTextColor(textColor);
			shape.setColorFilter(backColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			setBackgroundDrawable(shape);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setTextColor(textColor);
			shape.setColorFilter(backColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			setBackgroundDrawable(shape);
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
