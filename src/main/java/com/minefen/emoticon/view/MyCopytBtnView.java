/*
 * Bold, centered button whose background is a shape drawable tinted by multiplying a color, with
 * text and background colors taken from the hosting A_Main activity's theme. Construction loads
 * the shape in initSet and then tints it. The setMem methods replace the stored colors and reapply
 * them. onTouchEvent swaps the two colors while pressed, reading the fields each time, so colors
 * changed later still apply after a press.
 */
package com.minefen.emoticon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class MyCopytBtnView extends Button {

	/**
	 * Tinted in the constructor, setMemBackColor and onTouchEvent; it stays null until initSet
	 * runs.
	 */
	private Drawable shape;
	private int backColor;
	private int textColor;

	@SuppressLint("Recycle")
	public MyCopytBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButtonStyleView);
		// 获取属性对应的值（这些值都是在attrs里面定义的，而在这拿到这些值就可以了）
		backColor = typedArray.getColor(R.styleable.MyButtonStyleView_myBackColor, 0xffffff);
		textColor = typedArray.getColor(R.styleable.MyButtonStyleView_myTextColor, 0xffffff);
		// The colors finally kept come from the theme info, so the context must be an A_Main or
		// this cast throws ClassCastException.
		textColor = ((A_Main) context).getInfo().getThemeTextColor();
		backColor = ((A_Main) context).getInfo().getThemeBtnBackColor();
		// 回收TypedArray
		typedArray.recycle();
		// initSet must run first because it loads shape, which the next line tints.
		initSet();
		shape.setColorFilter(backColor, android.graphics.PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(shape);
		setTextColor(textColor);
	}

	public MyCopytBtnView(Context context) {
		super(context);
		initSet();
	}

	private void initSet() {
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		shape = getContext().getResources().getDrawable(R.drawable.my_btn_style_shape);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// 若存在换行符且字数超过30，重新计算字体大小。
		if (text != null && text.toString().indexOf("\n") != -1 && text.length() > 30) {
			// The byte count, not the character count, selects the size; for example a
			// 31-character ASCII text with a newline gives 31 and so size_over10.
			setTextSize(text.toString().getBytes().length);
		}
	}

	/** 动态计算字体的大小 */
	private void setTextSize(int size) {
		float size_over10 = getResources().getDimension(R.dimen.text_size_over10);
		float size_over8to9 = getResources().getDimension(R.dimen.text_size_over8to9);
		float size_over6to7 = getResources().getDimension(R.dimen.text_size_over6to7);
		float size_over4to5 = getResources().getDimension(R.dimen.text_size_over4to5);
		float size_unover = getResources().getDimension(R.dimen.text_size_unover);
		// Ranges are checked top-down; a size from 10 to 24 matches none of the middle branches
		// and falls to size_unover.
		if (size >= 25) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over10);
		} else if (size >= 8 && size < 10) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over8to9);
		} else if (size >= 6 && size < 8) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over6to7);
		} else if (size >= 4 && size < 6) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size_over4to5);
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size_unover);
		}
	}

	public void setMemTextSize() {
		invalidate();
	}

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
		// Passing the event on keeps the normal Button press and click handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
