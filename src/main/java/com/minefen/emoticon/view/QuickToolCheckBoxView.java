/*
 * A check box with quick-tool on and off icons tinted with A_Main's theme text color, which also
 * colors its label. The first icon follows the info's auto-quick-tool flag rather than the checked
 * state. After that, each setChecked call picks the icon from the new checked value.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class QuickToolCheckBoxView extends CheckBox {
    /**
     * Stays 0 when the host is not A_Main; the same value tints both icons and the label.
     */
    private int themeColor;
    private Drawable onDrawable;
    private Drawable offDrawable;

    public QuickToolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof A_Main) {
            themeColor = ((A_Main) context).getInfo().getThemeTextColor();
            this.setTextColor(themeColor);
            onDrawable = getContext().getResources().getDrawable(R.drawable.ic_qt_on);
            onDrawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            offDrawable = getContext().getResources().getDrawable(R.drawable.ic_qt_off);
            offDrawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

            // The initial icon reflects the stored flag, so it can differ from isChecked until
            // setChecked is next called.
            if (((A_Main) context).getInfo().isAutoQuickTool()) {
                this.setButtonDrawable(onDrawable);
            } else {
                this.setButtonDrawable(offDrawable);
            }
        }
    }

    private void updateButtonDrawable(boolean check) {
        // Any exception while swapping is swallowed, leaving the previous icon in place.
        try {
            if (check) {
                this.setButtonDrawable(onDrawable);
            } else {
                this.setButtonDrawable(offDrawable);
            }

            // Redraws so the new icon appears right away.
            invalidate();
        } catch (Exception e) {

        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        onDrawable.setCallback(null);
        offDrawable.setCallback(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is recorded first, then the icon for that state is applied.
        super.setChecked(checked);
        updateButtonDrawable(checked);
    }
}
