/*
 * Shows the custom-edit icon tinted with A_Main's info theme text color, over the action-bar item
 * background. Other hosts get a plain ImageView.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class CustomEditImageView extends ImageView {
    private Drawable customEditDrawable;

    public CustomEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof A_Main) {
            // This uses the info's theme text color, not the settings theme color that the export
            // and disk icons read.
            int selectedTheme = ((A_Main) context).getInfo().getThemeTextColor();
            customEditDrawable = getContext().getResources().getDrawable(R.drawable.ic_custom_edit);
            customEditDrawable.setColorFilter(selectedTheme, PorterDuff.Mode.MULTIPLY);
            setImageDrawable(customEditDrawable);
            setBackgroundResource(R.drawable.actionbar_compat_item);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        customEditDrawable.setCallback(null);
    }
}
