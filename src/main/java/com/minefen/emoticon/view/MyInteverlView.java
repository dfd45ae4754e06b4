/*
 * A bold, centered text view whose background is the interval back color from A_Main's settings.
 * Under any other host, the background is fully transparent white.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.minefen.emoticon.A_Main;

public class MyInteverlView extends TextView {

    public MyInteverlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Alpha is 0, so the background is invisible unless A_Main supplies a color.
        int bgColor = 0x00FFFFFF;
        if (context instanceof A_Main) {
            bgColor = ((A_Main) context).getSettings()
                    .getIntervalBackColor();
        }

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        setBackgroundColor(bgColor);
    }
}
