/*
 * A check box whose button image switches between favorites-on and favorites-off icons, both
 * tinted with A_Main's theme text color. The constructor picks the icon that matches the initial
 * checked state. Each later setChecked call swaps the icon, so the image keeps following the
 * checked value.
 */
package com.minefen.emoticon.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.minefen.emoticon.A_Main;
import com.minefen.emoticon.R;

public class FavoritesCheckBoxView extends CheckBox {
	private Drawable onDrawable;
	private Drawable offDrawable;

	public FavoritesCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof A_Main) {
			int selectedTheme = ((A_Main) context).getInfo().getThemeTextColor();
			onDrawable = getContext().getResources().getDrawable(
					R.drawable.ic_favorites_on);
			offDrawable = getContext().getResources().getDrawable(
					R.drawable.ic_favorites_off);
			onDrawable.setColorFilter(selectedTheme, PorterDuff.Mode.MULTIPLY);
			offDrawable.setColorFilter(selectedTheme, PorterDuff.Mode.MULTIPLY);
			// Syncs the icon with the checked state that the superclass constructor read from the
			// layout.
			updateButtonDrawable(this.isChecked());
			setBackgroundResource(R.drawable.actionbar_compat_item);
		}
	}

	private void updateButtonDrawable(boolean check) {
		// Any exception while setting the drawable is swallowed, so the previous image stays on
		// screen.
		try {
			if (check) {
				this.setButtonDrawable(onDrawable);
			} else {
				this.setButtonDrawable(offDrawable);
			}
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
	public void setChecked(boolean checked) {
		// The superclass records the new state first; then the matching icon is applied.
		super.setChecked(checked);
		updateButtonDrawable(checked);
	}
}
