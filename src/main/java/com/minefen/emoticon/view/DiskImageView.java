/*
 * Shows the disk icon tinted with the theme color from A_Main's settings, over the action-bar item
 * background. The view is untouched under any other host.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class DiskImageView extends ImageView {
    private Drawable diskDrawable;

    public DiskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof A_Main) {
            int selectedTheme = ((A_Main) context).getSettings().getThemeColor();
            diskDrawable = getContext().getResources().getDrawable(R.drawable.ic_disk);
            diskDrawable.setColorFilter(selectedTheme, PorterDuff.Mode.MULTIPLY);
            setImageDrawable(diskDrawable);
            setBackgroundResource(R.drawable.actionbar_compat_item);

            // Requests a redraw once the tinted icon and background are both in place.
            invalidate();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        diskDrawable.setCallback(null);
    }
}
