/*
 * Two static checks: whether any network is active and connected, and whether a string is null or
 * exactly empty.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ValidUtils {

	/**
	 * データ通信が接続されているか
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String text) {
		// Whitespace-only text counts as not empty.
		return text == null || text.equals("");
	}
}
