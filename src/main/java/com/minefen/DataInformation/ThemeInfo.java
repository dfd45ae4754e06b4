/*
 * Maps a theme index from 0 to 12 to a style resource and to four color values for that theme:
 * text, center background, button background and light color. Every method uses the same index
 * order, so one stored index picks a matching style and color family; for example, 3 gives
 * freshTheme together with the style_fresh colors. Indices outside 0 to 12 fall back to the pink
 * style in getTheme but to 0 in the color methods. A consistent family therefore comes only from
 * in-range values.
 */
package com.minefen.DataInformation;

import android.content.Context;

import com.minefen.emoticon.R;

/**
 * Holds only static lookups and no state, so it can be called without an instance.
 */
public class ThemeInfo {
    /**
     * Returns a style resource id for use as an activity theme; for example, getTheme(12) gives
     * grimTheme, while getTheme(13) or getTheme(-1) match no case and keep the pink default.
     */
    public static int getTheme(int _theme) {
        // Pink is both case 0 and the fallback, so any unknown index still yields a real style id.
        int ret = R.style.pinkTheme;
        // Each case only reassigns ret; a new theme needs the same index added to this switch and
        // to all four color switches, or that index gets pink here but 0 colors.
        switch (_theme) {
            case 0:
                ret = R.style.pinkTheme;
                break;
            case 1:
                ret = R.style.limberTheme;
                break;
            case 2:
                ret = R.style.dreamyTheme;
                break;
            case 3:
                ret = R.style.freshTheme;
                break;
            case 4:
                ret = R.style.merryTheme;
                break;
            case 5:
                ret = R.style.refreshingTheme;
                break;
            case 6:
                ret = R.style.plainTheme;
                break;
            case 7:
                ret = R.style.kitschyTheme;
                break;
            case 8:
                ret = R.style.prettyTheme;
                break;
            case 9:
                ret = R.style.peacefulTheme;
                break;
            case 10:
                ret = R.style.positveTheme;
                break;
            case 11:
                ret = R.style.avantTheme;
                break;
            case 12:
                ret = R.style.grimTheme;
                break;
        }
        // ret always holds a style id here, since the default was set before the switch.
        return ret;
    }

    /**
     * Returns a resolved ARGB color, not a resource id, read through Resources.getColor on each
     * call with no caching.
     */
    public static int getThemeTextColor(int _theme, Context _context) {
        // 0 stays as the result for an index outside 0 to 12; as ARGB that is fully transparent,
        // and the context is never touched, so even a null context returns 0 without throwing.
        int ret = 0;
        switch (_theme) {
            case 0:
                ret = _context.getResources().getColor(R.color.style_pink_text);
                break;
            case 1:
                ret = _context.getResources().getColor(R.color.style_limber_text);
                break;
            case 2:
                ret = _context.getResources().getColor(R.color.style_dreamy_text);
                break;
            case 3:
                ret = _context.getResources().getColor(R.color.style_fresh_text);
                break;
            case 4:
                ret = _context.getResources().getColor(R.color.style_merry_text);
                break;
            case 5:
                ret = _context.getResources().getColor(R.color.style_refreshing_text);
                break;
            case 6:
                ret = _context.getResources().getColor(R.color.style_plain_text);
                break;
            case 7:
                ret = _context.getResources().getColor(R.color.style_kitschy_text);
                break;
            case 8:
                ret = _context.getResources().getColor(R.color.style_pretty_text);
                break;
            case 9:
                ret = _context.getResources().getColor(R.color.style_peaceful_text);
                break;
            case 10:
                ret = _context.getResources().getColor(R.color.style_positve_text);
                break;
            case 11:
                ret = _context.getResources().getColor(R.color.style_avant_text);
                break;
            case 12:
                ret = _context.getResources().getColor(R.color.style_grim_text);
                break;
        }
        // Text colored with this value for an unknown index would be invisible, since 0 has zero
        // alpha.
        return ret;
    }

    /**
     * Same index mapping as getThemeTextColor, picking the theme's center color; an unknown index
     * returns 0.
     */
    public static int getThemeBackColor(int _theme, Context _context) {
        int ret = 0;
        switch (_theme) {
            case 0:
                ret = _context.getResources().getColor(R.color.style_pink_center);
                break;
            case 1:
                ret = _context.getResources().getColor(R.color.style_limber_center);
                break;
            case 2:
                ret = _context.getResources().getColor(R.color.style_dreamy_center);
                break;
            case 3:
                ret = _context.getResources().getColor(R.color.style_fresh_center);
                break;
            case 4:
                ret = _context.getResources().getColor(R.color.style_merry_center);
                break;
            case 5:
                ret = _context.getResources().getColor(R.color.style_refreshing_center);
                break;
            case 6:
                ret = _context.getResources().getColor(R.color.style_plain_center);
                break;
            case 7:
                ret = _context.getResources().getColor(R.color.style_kitschy_center);
                break;
            case 8:
                ret = _context.getResources().getColor(R.color.style_pretty_center);
                break;
            case 9:
                ret = _context.getResources().getColor(R.color.style_peaceful_center);
                break;
            case 10:
                ret = _context.getResources().getColor(R.color.style_positve_center);
                break;
            case 11:
                ret = _context.getResources().getColor(R.color.style_avant_center);
                break;
            case 12:
                ret = _context.getResources().getColor(R.color.style_grim_center);
                break;
        }
        // A caller cannot tell a matched color whose value is 0 from the no-match result, since
        // both come back as 0.
        return ret;
    }

    /**
     * Picks the button background color for the theme; for example, index 6 resolves
     * style_plain_btn_back and index 20 returns 0.
     */
    public static int getThemeBtnBackColor(int _theme, Context _context) {
        int ret = 0;
        switch (_theme) {
            case 0:
                ret = _context.getResources().getColor(R.color.style_pink_btn_back);
                break;
            case 1:
                ret = _context.getResources().getColor(R.color.style_limber_btn_back);
                break;
            case 2:
                ret = _context.getResources().getColor(R.color.style_dreamy_btn_back);
                break;
            case 3:
                ret = _context.getResources().getColor(R.color.style_fresh_btn_back);
                break;
            case 4:
                ret = _context.getResources().getColor(R.color.style_merry_btn_back);
                break;
            case 5:
                ret = _context.getResources().getColor(R.color.style_refreshing_btn_back);
                break;
            case 6:
                ret = _context.getResources().getColor(R.color.style_plain_btn_back);
                break;
            case 7:
                ret = _context.getResources().getColor(R.color.style_kitschy_btn_back);
                break;
            case 8:
                ret = _context.getResources().getColor(R.color.style_pretty_btn_back);
                break;
            case 9:
                ret = _context.getResources().getColor(R.color.style_peaceful_btn_back);
                break;
            case 10:
                ret = _context.getResources().getColor(R.color.style_positve_btn_back);
                break;
            case 11:
                ret = _context.getResources().getColor(R.color.style_avant_btn_back);
                break;
            case 12:
                ret = _context.getResources().getColor(R.color.style_grim_btn_back);
                break;
        }
        return ret;

    }

    /**
     * Picks the theme's light color with the same 0 to 12 order; like the other color methods, it
     * needs a non-null context whenever the index is in range.
     */
    public static int getThemeLightColor(int _theme, Context _context) {
        int ret = 0;
        switch (_theme) {
            case 0:
                ret = _context.getResources().getColor(R.color.style_pink_light);
                break;
            case 1:
                ret = _context.getResources().getColor(R.color.style_limber_light);
                break;
            case 2:
                ret = _context.getResources().getColor(R.color.style_dreamy_light);
                break;
            case 3:
                ret = _context.getResources().getColor(R.color.style_fresh_light);
                break;
            case 4:
                ret = _context.getResources().getColor(R.color.style_merry_light);
                break;
            case 5:
                ret = _context.getResources().getColor(R.color.style_refreshing_light);
                break;
            case 6:
                ret = _context.getResources().getColor(R.color.style_plain_light);
                break;
            case 7:
                ret = _context.getResources().getColor(R.color.style_kitschy_light);
                break;
            case 8:
                ret = _context.getResources().getColor(R.color.style_pretty_light);
                break;
            case 9:
                ret = _context.getResources().getColor(R.color.style_peaceful_light);
                break;
            case 10:
                ret = _context.getResources().getColor(R.color.style_positve_light);
                break;
            case 11:
                ret = _context.getResources().getColor(R.color.style_avant_light);
                break;
            case 12:
                ret = _context.getResources().getColor(R.color.style_grim_light);
                break;
        }
        // Returns the looked-up light color, or 0 when the index matched no case.
        return ret;
    }
}
