/*
 * Loads ten raw sound clips into a SoundPool once, when the shared instance is first built, and
 * plays them by index. The public constants are those indexes, so play(SCAN_START) plays the
 * fourth clip. After release(), the next getInstance call builds a new instance and loads every
 * clip again.
 */
package jp.co.belsatia.at.atscanlite.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.co.belsatia.at.atscanlite.R;

public class SoundEffect {
	private static SoundEffect mSelf;
	private SoundPool mSoundPool;
	private int[] mSoundIds;

	/**
	 * Each constant is a position in both SOUND_ID_LIST and mSoundIds, so new entries must keep
	 * all three in the same order.
	 */
	public static final int SCAN_MOVE = 0;
	public static final int SCAN_MOVE_BACK = 1;
	public static final int SCAN_SELECTE = 2;
	public static final int SCAN_START = 3;
	public static final int CONTENTS_ITEM_CLICK = 4;
	public static final int VOICE_INPUT_SUCCESS = 5;
	public static final int FB_MESSAGE_SEND = 6;
	public static final int FB_MESSAGE_RECEIVE = 7;
	public static final int REMOCON_SEND = 8;
	public static final int REMOCON_MACRO_SEND = 9;
	
	public static final int SOUND_MAX = 10;

	private static final int[] SOUND_ID_LIST = new int[] { 
		R.raw.sound_scan_move,
		R.raw.sound_scan_move_back,
		R.raw.sound_scan_selecte,
		R.raw.sound_scan_start,
		R.raw.sound_contents_item_click,
		R.raw.sound_voice_input_success,
		R.raw.sound_fb_message_send,
		R.raw.sound_fb_message_receive,
		R.raw.sound_remocon_send,
		R.raw.sound_remocon_macro_send,
	};

	public static synchronized SoundEffect getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new SoundEffect(context);
		}
		return mSelf;
	}

	private SoundEffect(Context context) {
		mSoundIds = new int[SOUND_MAX];
		// Up to SOUND_MAX streams may play at once, so all ten clips can overlap.
		mSoundPool = new SoundPool(SOUND_MAX, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUND_MAX; i++) {
			// load hands back a pool id at once while decoding goes on in the background; the id
			// is stored under the clip's constant.
			mSoundIds[i] = mSoundPool.load(context, SOUND_ID_LIST[i], 1);
		}
	}

	public void play(int soundId) {
		// Indexes out of range, such as -1 or 10, are silently ignored.
		if (0 <= soundId && mSoundIds.length > soundId) {
			// Plays at full volume on both channels, once (no loop), at normal rate.
			mSoundPool.play(mSoundIds[soundId], 1, 1, 0, 0, 1);
		}
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		// Clearing the shared reference lets getInstance build and load a fresh pool afterwards.
		mSelf = null;
	}
}
