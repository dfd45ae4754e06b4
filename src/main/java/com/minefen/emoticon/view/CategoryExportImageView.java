/*
 * Shows the export icon tinted with the theme color from A_Main's settings, over the action-bar
 * item background. In any other context, the view keeps only what its layout attributes give it.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class CategoryExportImageView extends ImageView {
    private Drawable exportDrawable;

    public CategoryExportImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof A_Main) {
            int selectedTheme = ((A_Main) context).getSettings().getThemeColor();
            exportDrawable = getContext().getResources().getDrawable(R.drawable.ic_export);
            // MULTIPLY scales each icon pixel by the theme color, so white areas take that color
            // and transparent areas stay clear.
            exportDrawable.setColorFilter(selectedTheme, PorterDuff.Mode.MULTIPLY);
            setImageDrawable(exportDrawable);
            setBackgroundResource(R.drawable.actionbar_compat_item);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        exportDrawable.setCallback(null);
    }
}
