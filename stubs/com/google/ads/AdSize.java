/*
 * Stand-in for Google AdMob's AdSize (an ad service, not rebuilt here): only the size A_ShowFavorites names.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
