/*
 * Turns a home-theme selection index into its display title and its full-size and thumbnail
 * wallpaper drawables. The title comes from a string-array resource and is null outside the array
 * bounds. The two drawable lookups map indexes 1–3 to their own wallpapers, and index 0 or any
 * other value falls back to the first wallpaper.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.belsatia.at.atscanlite.R;

public class ThemeUtils {
	
	/**
	 * Indexes below 0 or at or beyond the array length, for example -1 or themes.length, return
	 * null rather than throwing.
	 */
	public static String getThemeTitle(Context context, int selectIndex) {
		String[] themes = context.getResources().getStringArray(
				R.array.entry_set_home_setting_theme);
		return (selectIndex <= -1 || selectIndex >= themes.length) ? null
				: themes[selectIndex];
	}
	
	/**
	 * Resolves the id with getThemeDrawableId, so an out-of-range index still yields the first
	 * wallpaper.
	 */
	public static Drawable getThemeDrawable(Context context, int selectIndex) {
		int resId = getThemeDrawableId(context, selectIndex);
		return context.getResources().getDrawable(resId);
	}
	
	public static Drawable getThemeThumbDrawable(Context context, int selectIndex) {
		int resId = getThemeThumbDrawableId(context, selectIndex);
		return context.getResources().getDrawable(resId);
	}
	
	/**
	 * Example: 2 gives wallpaper_03, and 7 or -1 gives wallpaper_01 through the shared default
	 * case.
	 */
	public static int getThemeDrawableId(Context context, int selectIndex) {
		int id;
		switch (selectIndex) {
		case 1:
			id = R.drawable.wallpaper_02;
			break;
		case 2:
			id = R.drawable.wallpaper_03;
			break;
		case 3:
			id = R.drawable.wallpaper_04;
			break;
		case 0:
		default:
			id = R.drawable.wallpaper_01;
			break;
		}
		return id;
	}
	
	/**
	 * Uses the same index mapping as getThemeDrawableId, so a thumbnail and its full wallpaper
	 * stay paired.
	 */
	public static int getThemeThumbDrawableId(Context context, int selectIndex) {
		int id;
		switch (selectIndex) {
		case 1:
			id = R.drawable.wallpaper_thumb_02;
			break;
		case 2:
			id = R.drawable.wallpaper_thumb_03;
			break;
		case 3:
			id = R.drawable.wallpaper_thumb_04;
			break;
		case 0:
		default:
			id = R.drawable.wallpaper_thumb_01;
			break;
		}
		return id;
	}
}
