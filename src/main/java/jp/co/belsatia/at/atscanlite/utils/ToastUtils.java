/*
 * Shows a toast at once from either a string resource id, which is resolved through the context
 * first, or plain text.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
