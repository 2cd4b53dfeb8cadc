/*
 * Maps a zero-based remote icon index to one of sixteen drawable resource ids and loads fixed
 * images for the other home icon block types. Each Drawable getter loads through
 * Resources.getDrawable, so callers get a new Drawable on every call.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.belsatia.at.atscanlite.R;

public class IconUtils {
	
	/**
	 * The order matters, because position i holds remocon_(i+1); reordering or inserting entries
	 * changes which image every index gives.
	 */
	private static final int[] REMOCON_ICON_ID = {
		R.drawable.remocon_01,
		R.drawable.remocon_02,
		R.drawable.remocon_03,
		R.drawable.remocon_04,
		R.drawable.remocon_05,
		R.drawable.remocon_06,
		R.drawable.remocon_07,
		R.drawable.remocon_08,
		R.drawable.remocon_09,
		R.drawable.remocon_10,
		R.drawable.remocon_11,
		R.drawable.remocon_12,
		R.drawable.remocon_13,
		R.drawable.remocon_14,
		R.drawable.remocon_15,
		R.drawable.remocon_16,
	};
	
	/**
	 * Index is zero-based: 0 gives remocon_01 and 15 gives remocon_16, one for each of the
	 * RemoconConst.REMOCON_ICON_MAX icons the picker offers. Anything outside 0..15 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getRemoconDrawbleId(int ledid) {
		return REMOCON_ICON_ID[ledid];
	}


	/**
	 * Always returns the single remote block image; unlike the group variant, it takes no index.
	 */
	public static Drawable getRemoconDrawble(Context context) {
		Drawable remoconIcon = context.getResources().getDrawable(R.drawable.icon_block_remocon);
		return remoconIcon;
	}
	
	/**
	 * ledId uses the same zero-based index as getRemoconDrawbleId, so it must lie in 0..15.
	 */
	public static Drawable getRemoconGroupDrawble(Context context, int ledId) {
		Drawable remoconIcon = context.getResources().getDrawable(getRemoconDrawbleId(ledId));
		return remoconIcon;
	}
	
	public static Drawable getMemoDrawble(Context context) {
		Drawable memoIcon = context.getResources().getDrawable(R.drawable.icon_block_memo);
		return memoIcon;
	}
	
	public static Drawable getMemoGroupDrawble(Context context) {
		Drawable memoGroupIcon = context.getResources().getDrawable(R.drawable.icon_block_memo_group);
		return memoGroupIcon;
	}

	public static Drawable getFacebookDirectDrawble(Context context) {
		Drawable facebookDirectIcon = context.getResources().getDrawable(R.drawable.icon_block_message_direct);
		return facebookDirectIcon;
	}
	
	public static Drawable getMacroDrawble(Context context) {
		Drawable macroIcon = context.getResources().getDrawable(R.drawable.icon_block_remocon_macro);
		return macroIcon;
		
	}
	
	

}
