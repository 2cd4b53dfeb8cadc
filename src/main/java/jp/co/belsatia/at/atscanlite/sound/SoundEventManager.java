/*
 * Turns loud microphone samples into onSingleTap events for every registered listener. SoundReader
 * hands each 250-sample buffer to mReadVolumeListener on its own thread. A sample above the border
 * level fires the event, but only once more than the interval's worth of samples has passed since
 * the last event. Border and interval are read from saved settings and then kept current through a
 * preference-change listener. Recording starts when the first listener registers and stops when
 * the last one leaves. destroy() tears everything down and clears the shared instance.
 */
package jp.co.belsatia.at.atscanlite.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.belsatia.at.atscanlite.model.SettingSoundThresholdData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SoundEventManager {
	private static SoundEventManager mSelf;
	private long mSoundInterval;
	private short mSoundBorder;
	private SoundReader mSoundReader;
	private Context mContext;
	private List<SoundEventListener> mListenerList;
	private int mSoundBufferCount;

	/**
	 * mSoundBufferCount counts samples since the last event and carries over between buffers. For
	 * example, a 1000 ms interval gives 8000 samples, so after a tap the next one can fire only
	 * after more than 8000 samples, which is just over one second of audio.
	 */
	private SoundReader.OnReadVolumeListener mReadVolumeListener = new SoundReader.OnReadVolumeListener() {
		@Override
		public void onReadBuffer(short[] buffer) {
			for (short v : buffer) {
				mSoundBufferCount += 1;
				// Only positive sample values are compared, so the border acts on the upward half
				// of the waveform.
				if (v > mSoundBorder && mSoundBufferCount > mSoundInterval) {
					for (SoundEventListener l : mListenerList) {
						l.onSingleTap();
					}
					// Resetting here starts the dead time again, so one loud burst yields one tap.
					mSoundBufferCount = 0;
				}
			}
		}
	};

	private OnSharedPreferenceChangeListener mPreferenceChangeListener = new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
			if("set_sound_border".equals(key)){
				// Falls back to 5000 when the key holds no value.
				mSoundBorder = (short)sharedPref.getInt("set_sound_border", 5000);
			}
			if("set_sound_interval".equals(key)){
				long interval = sharedPref.getLong("set_sound_interval", 1000L);
				// Stored in milliseconds and converted to a sample count, like the startup value.
				setSoundInterval(interval);
			}
		}
	};

	public static synchronized SoundEventManager getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new SoundEventManager(context);
		}
		return mSelf;
	}

	private SoundEventManager(Context context) {
		mContext = context;
		mSoundReader = new SoundReader();
		mSoundReader.setOnVolumeListener(mReadVolumeListener);
		// Registered on the main thread and walked on the reader thread, so each walk reads a
		// snapshot.
		mListenerList = new CopyOnWriteArrayList<SoundEventManager.SoundEventListener>();
		SettingSoundThresholdData data = SettingUtils.getSoundThresholdData(mContext);
		mSoundBorder = data.mVolumeBorder;
		setSoundInterval(data.mInterval);
		// Starting at Short.MAX_VALUE lets the very first loud sample fire at once, as long as the
		// interval stays under 32767 samples (about 4 s at 8000 Hz).
		mSoundBufferCount = Short.MAX_VALUE;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		sharedPref.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
	}

	/**
	 * Converts an interval in milliseconds into a number of samples.
	 */
	@SuppressWarnings("static-access")
	private void setSoundInterval(long intervalMs) {
		// For example, 1000 ms gives 8000 * 1000 / 1000 = 8000 samples, and 250 ms gives 2000.
		mSoundInterval = SoundReader.SAMPLE_RATE * intervalMs / 1000;
	}

	public void registerSoundEventListener(SoundEventListener l) {
		// Checked before adding, so the reader starts only on the change from zero listeners to
		// one.
		if (mListenerList.size() == 0) {
			LogUtils.d(mContext, SoundEventManager.class, "SoundReader start");
			mSoundReader.start();
		}
		mListenerList.add(l);
	}

	public void unregisterSoundEventListener(SoundEventListener l) {
		mListenerList.remove(l);
		// Removing a listener that was never added leaves the size unchanged, and the reader stops
		// only when the list is empty.
		if (mListenerList.size() == 0) {
			LogUtils.d(mContext, SoundEventManager.class, "SoundReader stop");
			mSoundReader.stop();
		}
	}
	
	/**
	 * Pairs with forceStop: recording resumes only if listeners are still registered, and the list
	 * itself is left unchanged.
	 */
	public void restart() {
		if (mListenerList.size() > 0) {
			LogUtils.d(mContext, SoundEventManager.class, "SoundReader restart");
			mSoundReader.start();
		}
	}

	public void forceStop() {
		LogUtils.d(mContext, SoundEventManager.class, "SoundReader forceStop");
		mSoundReader.stop();
	}
	
	public void destroy() {
		forceStop();
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		mListenerList.clear();
		mListenerList = null;
		// The instance cannot be used after this, and the next getInstance call makes a new one.
		mSoundReader.destroy();
		mSoundReader = null;
		mSelf = null;
	}

	public interface SoundEventListener {
		public void onSingleTap();
	}
}
