/*
 * Stores each setting under its own key in the private preference file emoticon_info, reads it
 * back with a default when unset, and writes through the one editor made in the constructor. Every
 * setter puts its value and then commits at once through saveInformation. The colour getters turn
 * the stored theme index into colours through ThemeInfo, the version code comes from the package
 * manager, and the update check is handed to a started service.
 */
package com.minefen.DataInformation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.minefen.emoticon.S_CheckLatestVer;

/**
 * The app's settings, kept in SharedPreferences, so a DataInfo made later (in a receiver or a
 * service) reads what an earlier one set.
 */
public class DataInfo {

	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public DataInfo(Context _context) {
		context = _context;
		pref = context.getSharedPreferences("emoticon_info", Context.MODE_PRIVATE);
		// The editor lives as long as the instance, and its puts reach the file only when commit
		// runs.
		editor = pref.edit();
	}

	public void saveInformation() {
		// commit writes synchronously, and its success result is not used.
		editor.commit();
	}

	// theme index 0 to 12, as ThemeInfo
	public int getInfoTheme() {
		// With nothing stored yet, theme 0 is used.
		return pref.getInt("theme", 0);
	}

	public void setTheme(int _theme) {
		editor.putInt("theme", _theme);
		saveInformation();
	}

	public int getThemeTextColor() {
		return ThemeInfo.getThemeTextColor(getInfoTheme(), context);
	}

	public int getThemeBtnBackColor() {
		return ThemeInfo.getThemeBtnBackColor(getInfoTheme(), context);
	}

	public int getThemeLightColor() {
		return ThemeInfo.getThemeLightColor(getInfoTheme(), context);
	}

	public boolean getBootStart() {
		return pref.getBoolean("boot_start", false);
	}

	public void setBootStart(boolean _start) {
		editor.putBoolean("boot_start", _start);
		saveInformation();
	}

	public boolean getIsExitWhenCopy() {
		return pref.getBoolean("exit_when_copy", false);
	}

	public void setIsExitWhenCopy(boolean _exit) {
		editor.putBoolean("exit_when_copy", _exit);
		saveInformation();
	}

	// 0 floating button, 1 notification
	public int getQuickToolType() {
		return pref.getInt("quick_tool_type", 0);
	}

	public void setQuickToolType(int _type) {
		editor.putInt("quick_tool_type", _type);
		saveInformation();
	}

	public boolean isAutoQuickTool() {
		return pref.getBoolean("auto_quick_tool", false);
	}

	public void setAutoQuickTool(boolean _on) {
		editor.putBoolean("auto_quick_tool", _on);
		saveInformation();
	}

	// whether the update action asks before it runs
	public boolean getIsNotiUpdate() {
		// Defaults to true, so asking stays on until it is set off.
		return pref.getBoolean("noti_update", true);
	}

	public void setIsNotiUpdate(boolean _noti) {
		editor.putBoolean("noti_update", _noti);
		saveInformation();
	}

	public int getCurrentVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 0 when the package manager cannot find this package.
			return 0;
		}
	}

	public void checkLatestVer() {
		context.startService(new Intent(context, S_CheckLatestVer.class));
	}
}
