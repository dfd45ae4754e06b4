/*
 * Checks that settings written through one DataInfo are read back by a new one, that unset values
 * take their defaults, and that colours follow the stored theme.
 */
package com.minefen.DataInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minefen.emoticon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataInfoTest {

	@Test
	public void settingsOutliveTheirDataInfoAndColoursFollowTheStoredTheme() {
		Context context = RuntimeEnvironment.getApplication();
		DataInfo first = new DataInfo(context);
		assertTrue(first.getIsNotiUpdate());
		// No theme is stored yet, so index 0 supplies the pink text colour.
		assertEquals(context.getResources().getColor(R.color.style_pink_text), first.getThemeTextColor());

		first.setTheme(12);
		// setTheme has already committed, so this second commit has nothing pending.
		first.saveInformation();
		first.setBootStart(true);
		first.setQuickToolType(1);
		first.setIsNotiUpdate(false);

		DataInfo later = new DataInfo(context);
		assertEquals(12, later.getInfoTheme());
		assertTrue(later.getBootStart());
		assertEquals(1, later.getQuickToolType());
		assertFalse(later.getIsNotiUpdate());
		assertEquals(context.getResources().getColor(R.color.style_grim_btn_back), later.getThemeBtnBackColor());
		assertEquals(context.getResources().getColor(R.color.style_grim_light), later.getThemeLightColor());
		// The version code expected from the package under test.
		assertEquals(1000, later.getCurrentVersionCode());
	}
}
