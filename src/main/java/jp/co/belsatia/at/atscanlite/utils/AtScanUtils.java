/*
 * Static helpers that read two build flags from boolean resources, check whether the default
 * locale is exactly Japan, and rescale the display density.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import jp.co.belsatia.at.atscanlite.R;

public class AtScanUtils {
	
	public static boolean isCharge(Context context) {
		return context.getResources().getBoolean(R.bool.app_charge_version);
	}
	
	public static boolean isDebugAnalytics(Context context) {
		return context.getResources().getBoolean(R.bool.debug_analytics);
	}
	
	public static Locale getLocalLang() {
		Locale lang = Locale.getDefault();
		return lang;
	}
	
	public static boolean isLangJapan() {
		return Locale.JAPAN.equals(getLocalLang());
	}
	
	/**
	 * Writes into the shared DisplayMetrics so a 1280x752 layout fits the screen; for 1920x1080,
	 * cx=1.5 and cy≈1.436, density takes the smaller value, and densityDpi becomes (int)229.8 =
	 * 229.
	 */
	public static void setupDisplayMetrics(Resources resources) {
		 DisplayMetrics outDisMetrics = resources.getDisplayMetrics();
		 
		 float cx = (float)outDisMetrics.widthPixels / 1280F;
		 float cy = (float)outDisMetrics.heightPixels / 752F;

	     outDisMetrics.density = Math.min(cx, cy);
	     outDisMetrics.densityDpi = (int)(outDisMetrics.density * 160F);
	}

}
