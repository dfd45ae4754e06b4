/*
 * A bold, centered button on a focus-shape background tinted with a stored back color, with its
 * text drawn in a stored text color. Colors are read from the MyButtonStyleView attributes and
 * then replaced by A_Main's settings when the button is hosted there. A touch-down swaps the two
 * colors for pressed feedback, and an up or cancel restores them. Long multi-line text is resized
 * by its byte length through a private int overload of setTextSize.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class MyFocusBtnView extends Button {
    /**
     * Loaded once by initBackground, then re-tinted in place on every color change and touch, so
     * the same instance is reused throughout.
     */
    private Drawable backgroundDrawable;
    private int memBackColor;
    private int memTextColor;

    /**
     * For a view created in code, the drawable is loaded but never applied, and both stored colors
     * stay 0 until the setters run.
     */
    public MyFocusBtnView(Context context) {
        super(context);
        initBackground();
    }

    public MyFocusBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colors default to transparent white.
        TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.MyButtonStyleView);

        memBackColor = themedAttributes.getColor(R.styleable.MyButtonStyleView_myBackColor, 0x00FFFFFF);
        memTextColor = themedAttributes.getColor(R.styleable.MyButtonStyleView_myTextColor, 0x00FFFFFF);

        // Settings colors override the XML attributes whenever the host is A_Main.
        if (context instanceof A_Main) {
            memTextColor = ((A_Main) context).getSettings().getThemeColor();
            memBackColor = ((A_Main) context).getSettings().getButtonBackColor();
        }

        themedAttributes.recycle();

        // Must run before the tint below, because it creates backgroundDrawable.
        initBackground();
        backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
        setBackgroundDrawable(backgroundDrawable);
        setTextColor(memTextColor);
    }

    private void initBackground() {
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        backgroundDrawable = getContext().getResources().getDrawable(R.drawable.focus_shape);
    }

    // Picks a text size from the byte length of multi-line text
    private void setTextSize(int length) {
        // Because this overload takes an int, a call like setTextSize(12) inside this class lands
        // here rather than on TextView's float version.
        float textSize10 = getResources().getDimension(R.dimen.text_size_over10);
        float textSize8to9 = getResources().getDimension(R.dimen.text_size_over8to9);
        float textSize6to7 = getResources().getDimension(R.dimen.text_size_over6to7);
        float textSize4to5 = getResources().getDimension(R.dimen.text_size_over4to5);
        float textSizeUnder4 = getResources().getDimension(R.dimen.text_size_unover);

        // Worked cases: 40 bytes selects over10, 9 selects over8to9, 5 selects over4to5, and 3 or
        // 12 reach the last branch, since 10 to 24 match no earlier test. From setText the text
        // has over 30 chars, so it has at least 31 bytes under Android's UTF-8 default charset,
        // and the first branch is taken.
        if (length >= 25) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize10);
        } else if (length >= 8 && length < 10) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize8to9);
        } else if (length >= 6 && length < 8) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6to7);
        } else if (length >= 4 && length < 6) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4to5);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnder4);
        }
    }

    /**
     * Only requests a redraw; the colors and the drawable are not re-read.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        backgroundDrawable.setCallback(null);
    }

    public int getMemBackColor() {
        return memBackColor;
    }

    public int getMemTextColor() {
        return memTextColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed look: the text takes the back color and the background is tinted with the text
        // color.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTextColor(memBackColor);
            backgroundDrawable.setColorFilter(memTextColor, PorterDuff.Mode.MULTIPLY);
            setBackgroundDrawable(backgroundDrawable);
        }

        // Both cancel and up restore the normal colors, so the pressed look ends whether the
        // gesture completes or is abandoned.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTextColor(memTextColor);
            backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
            setBackgroundDrawable(backgroundDrawable);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            setTextColor(memTextColor);
            backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
            setBackgroundDrawable(backgroundDrawable);
        }
        // Redraws, then defers to Button so click handling and press state still run.
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * Re-tints the shared background immediately; this color also becomes the text color during
     * later touch-downs.
     */
    public void setMemBackColor(int backColor) {
        this.memBackColor = backColor;
        backgroundDrawable.setColorFilter(memBackColor, PorterDuff.Mode.MULTIPLY);
        setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * This color also becomes the background tint during later touch-downs.
     */
    public void setMemTextColor(int textColor) {
        this.memTextColor = textColor;
        setTextColor(textColor);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        // Only text that contains a newline and is longer than 30 chars is resized. Other text
        // keeps whatever size it already has, including a size set earlier for long text.
        if (text != null && text.toString().indexOf("\n") != -1) {
            if (text.length() > 30) {
                setTextSize(text.toString().getBytes().length);
            }
        }
    }
}
