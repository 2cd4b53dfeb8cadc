/*
 * Stores and loads the app's settings in the default SharedPreferences of the given Context,
 * converting between groups of preference keys and setting model objects. Each get method reads
 * its keys with a fallback for keys never written and builds a model. Each save method writes the
 * model's fields through one Editor and calls commit, which writes synchronously, so a get that
 * follows sees the new values. A reader and its writer must use the same key with the same value
 * type. For scan settings, one shared type key decides which per-type group getScanData reads.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.constants.ScanConst;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.model.EulaData;
import jp.co.belsatia.at.atscanlite.model.GuideData;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingNoneScanData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSoundThresholdData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;

public class SettingUtils {

	/**
	 * Key strings are the on-disk identity of each value: changing one makes the value already
	 * stored under the old string unreachable, and the reader then falls back to its default.
	 */
	private static final String SET_GENERAL_AUTO_SLEEP = "set_general_auto_sleep";
	private static final String SET_GENERAL_SOUND_EFFECT = "set_general_sound_effect";
	private static final String SET_GENERAL_SPEECH_TXT = "set_general_speech_txt";
	private static final String SET_GENERAL_TOP_BACK_TIME = "set_general_top_back_time";
	
	/**
	 * Public key names let other code use the same preference entries that this class reads and
	 * writes.
	 */
	public static final String SET_SWITCH_TYPE = "set_switch_type";
	
	/**
	 * Not read or written by any method in this class.
	 */
	public static final String SET_SOUND_THRESHOLD = "set_sound_threshold";
	public static final String SET_SOUND_BORDER = "set_sound_border";
	public static final String SET_SOUND_INTERVAL = "set_sound_interval";

	/**
	 * Holds the ScanState value saved by every saveScanData overload; getScanData branches on it
	 * to pick which key group below to read.
	 */
	public static final String SET_SCAN_TYPE = "set_scan_type";
	
	/**
	 * Step, auto and cursor scan each keep their own key group, so saving one type leaves the
	 * other groups' stored values in place.
	 */
	public static final String SET_SCAN_STEP_COMMIT = "set_scan_step_commit";
	public static final String SET_SCAN_STEP_BACKSCAN = "set_scan_step_backscan";
	public static final String SET_SCAN_STEP_SOUND_EFFECT = "set_scan_step_sound_effect";
	public static final String SET_SCAN_STEP_INVOKE_POSITION = "set_scan_step_invoke_position";
	
	public static final String SET_SCAN_AUTO_INTERVAL = "set_scan_auto_interval";
	public static final String SET_SCAN_AUTO_BACKSCAN = "set_scan_auto_backscan";
	public static final String SET_SCAN_AUTO_AUTOBACK = "set_scan_auto_autoback";
	public static final String SET_SCAN_AUTO_SOUND_EFFECT = "set_scan_auto_sound_effect";
	public static final String SET_SCAN_AUTO_INVOKE_POSITION = "set_scan_auto_invoke_position";
	public static final String SET_SCAN_AUTO_STOP_AUTO = "set_scan_auto_stop_auto";
	
	public static final String SET_SCAN_CURSOL_COMMIT = "set_scan_cursol_commit";
	public static final String SET_SCAN_CURSOL_SOUND_EFFECT = "set_scan_cursol_sound_effect";
	public static final String SET_SCAN_CURSOL_INVOKE_POSITION = "set_scan_cursol_invoke_position";
	
	public static final String SET_HOME_DAY = "set_home_day";
	public static final String SET_HOME_TIME = "set_home_time";
	public static final String SET_HOME_WEATHER = "set_home_weather";
	public static final String SET_HOME_TEMPLATURE = "set_home_templature";
	public static final String SET_HOME_LOCATION_LON = "set_home_location_lon";
	public static final String SET_HOME_LOCATION_LAT = "set_home_location_lat";
	public static final String SET_HOME_ADDRESS = "set_home_address";
	/**
	 * The stored key is "set_theme", without the "set_home_" prefix of its neighbours; renaming
	 * the string would lose themes already saved.
	 */
	public static final String SET_HOME_THEME = "set_theme";
	
	public static final String SET_REMOCON_MACADRESS = "set_remocon_macadress";
	public static final String SET_REMOCON_IPADRESS = "set_remocon_ipadress";
	public static final String SET_REMOCON_TYPE = "set_remocon_type";
	
	private static final String EULA_CHECK = "eula_check";
	private static final String GUIDE_CHECK = "guide_check";
	
	/**
	 * Fallback border used by getSoundThresholdData when no border has been saved.
	 */
	public static final short SOUND_BORDER_DEFAULT = 5000;
	
	/**
	 * The border and interval limits here are not applied by any method in this class; stored
	 * values are returned as they are.
	 */
	public static final short SOUND_BORDER_MAX = 31767;
	
	public static final short SOUND_BORDER_MIN = 1000;
	
	public static final short SOUND_INTERVAL_MAX = 2000;
	
	public static final short SOUND_INTERVAL_MIN = 200;
	
	/**
	 * Fallback interval used by getSoundThresholdData; the interval is stored as a long.
	 */
	public static final short SOUND_INTERVAL_DEFAULT = 1000;

	/**
	 * Defaults when unsaved: autoSleep true, soundEffect true, speechTxt false, topBackTime 5.
	 */
	public static SettingGeneralData getGeneralData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean autoSleep = prefs.getBoolean(SET_GENERAL_AUTO_SLEEP, true);
		boolean soundEffect = prefs.getBoolean(SET_GENERAL_SOUND_EFFECT, true);
		boolean speechTxt = prefs.getBoolean(SET_GENERAL_SPEECH_TXT, false);
		int topBackTime = prefs.getInt(SET_GENERAL_TOP_BACK_TIME, 5);
		SettingGeneralData data = new SettingGeneralData(autoSleep,
				soundEffect, speechTxt, topBackTime);
		return data;
	}

	/**
	 * All four values go into one Editor and are committed together, so the stored general
	 * settings are written as a set.
	 */
	public static void saveGeneralData(Context context,
			SettingGeneralData generalData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(SET_GENERAL_AUTO_SLEEP, generalData.autoSleep);
		edit.putBoolean(SET_GENERAL_SOUND_EFFECT, generalData.soundEffect);
		edit.putBoolean(SET_GENERAL_SPEECH_TXT, generalData.speechTxt);
		edit.putInt(SET_GENERAL_TOP_BACK_TIME, generalData.topBackTime);
		edit.commit();
	}
	
	/**
	 * Falls back to SwitchState.NOTHING when no switch type has been saved.
	 */
	public static SettingSwitchData getSwitchData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int type = prefs.getInt(SET_SWITCH_TYPE, SwitchState.NOTHING);
        SettingSwitchData switchData = new SettingSwitchData(type);
		return switchData;
	}

	public static void saveSwitchData(Context context, SettingSwitchData switchData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SET_SWITCH_TYPE, switchData.type);
		edit.commit();
	}

	/**
	 * The border is stored as an int and narrowed to short here, so a short border saved by
	 * setSoundThresholdData, such as the default 5000, reads back as 5000.
	 */
	public static SettingSoundThresholdData getSoundThresholdData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		short border = (short)prefs.getInt(SET_SOUND_BORDER, SOUND_BORDER_DEFAULT);
		// Must be read with getLong because setSoundThresholdData stores it with putLong;
		// SharedPreferences throws ClassCastException if the getter type differs from the stored
		// type.
		long interval = prefs.getLong(SET_SOUND_INTERVAL, SOUND_INTERVAL_DEFAULT);
		SettingSoundThresholdData data = new SettingSoundThresholdData(border,
				interval);
		return data;
	}

	/**
	 * Writes the border with putInt and the interval with putLong, matching the getters in
	 * getSoundThresholdData.
	 */
	public static void setSoundThresholdData(Context context,
			SettingSoundThresholdData soundThresholdData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_SOUND_BORDER, soundThresholdData.mVolumeBorder);
		editor.putLong(SET_SOUND_INTERVAL, soundThresholdData.mInterval);
		editor.commit();
	}
	
	public static SettingScanData getScanData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With no saved type the result is a SettingNoneScanData.
		int type = prefs.getInt(SET_SCAN_TYPE, ScanState.NONE_SCAN);
		
		// Unknown scan types yield null
		SettingScanData scanData = null;
		// Step scan: the commit time and back-scan count fall back to ScanConst defaults, and the
		// two flags default to true.
		if (type == ScanState.STEP_SCAN) {
	        int commitTime = prefs.getInt(SET_SCAN_STEP_COMMIT, ScanConst.STEP_SCAN_DEFAULT_COMMIT);
	        int backscanCount = prefs.getInt(SET_SCAN_STEP_BACKSCAN, ScanConst.STEP_SCAN_DEFAULT_BACKCOUNT);
	        boolean soundEffect = prefs.getBoolean(SET_SCAN_STEP_SOUND_EFFECT, true);
	        boolean invokePosition = prefs.getBoolean(SET_SCAN_STEP_INVOKE_POSITION, true);
	        
	        scanData = new SettingStepScanData(type, commitTime, backscanCount, soundEffect, invokePosition);
		} else if (type == ScanState.AUTO_SCAN) {
	        // Auto scan: autoback defaults to false, while soundEffect, invokePosition and
	        // stopAuto default to true.
	        int intervalTime = prefs.getInt(SET_SCAN_AUTO_INTERVAL, ScanConst.AUTO_SCAN_DEFAULT_INTERVAL);
	        int backscanCount = prefs.getInt(SET_SCAN_AUTO_BACKSCAN, ScanConst.AUTO_SCAN_DEFAULT_BACKCOUNT);
	        boolean autoback = prefs.getBoolean(SET_SCAN_AUTO_AUTOBACK, false);
	        boolean soundEffect = prefs.getBoolean(SET_SCAN_AUTO_SOUND_EFFECT, true);
	        boolean invokePosition = prefs.getBoolean(SET_SCAN_AUTO_INVOKE_POSITION, true);
	        boolean stopAuto = prefs.getBoolean(SET_SCAN_AUTO_STOP_AUTO, true);
	        
	        scanData = new SettingAutoScanData(type, intervalTime, backscanCount, autoback, soundEffect, invokePosition, stopAuto);
		} else if (type == ScanState.CURSOR_SCAN) {
	        // Cursor scan has no back-scan count; it reads only the commit time and two flags.
	        int commitTime = prefs.getInt(SET_SCAN_CURSOL_COMMIT, ScanConst.CURSOR_SCAN_DEFAULT_COMMIT);
			boolean soundEffect = prefs.getBoolean(SET_SCAN_CURSOL_SOUND_EFFECT, true);
	        boolean invokePosition = prefs.getBoolean(SET_SCAN_CURSOL_INVOKE_POSITION, true);
	        
	        scanData = new SettingCursolScanData(type, commitTime, soundEffect, invokePosition);
		} else if (type == ScanState.NONE_SCAN) {
			scanData = new SettingNoneScanData(type);
		}
		return scanData;
	}
	
	/**
	 * Java picks the overload from the argument's declared type at compile time, so callers need
	 * the concrete subclass type. Writing the step type together with its fields makes getScanData
	 * return a SettingStepScanData next time.
	 */
	public static void saveScanData(Context context,
			SettingStepScanData stepScanData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_SCAN_TYPE, stepScanData.type);
		editor.putInt(SET_SCAN_STEP_COMMIT, stepScanData.commitTime);
		editor.putInt(SET_SCAN_STEP_BACKSCAN, stepScanData.backscanCount);
		editor.putBoolean(SET_SCAN_STEP_SOUND_EFFECT, stepScanData.soundEffect);
		editor.putBoolean(SET_SCAN_STEP_INVOKE_POSITION, stepScanData.invokePosition);
		editor.commit();
	}
	
	/**
	 * Writes the type key and the cursor group only. Step and auto values stay stored and come
	 * back if that type is selected again.
	 */
	public static void saveScanData(Context context,
			SettingCursolScanData stepScanData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_SCAN_TYPE, stepScanData.type);
		editor.putInt(SET_SCAN_CURSOL_COMMIT, stepScanData.commitTime);
		editor.putBoolean(SET_SCAN_CURSOL_SOUND_EFFECT, stepScanData.soundEffect);
		editor.putBoolean(SET_SCAN_CURSOL_INVOKE_POSITION, stepScanData.invokePosition);
		editor.commit();
	}
	
	/**
	 * Writes the type key plus all six auto-scan values. These must match the keys and types read
	 * in the AUTO_SCAN branch of getScanData.
	 */
	public static void saveScanData(Context context,
			SettingAutoScanData stepScanData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_SCAN_TYPE, stepScanData.type);
		editor.putInt(SET_SCAN_AUTO_INTERVAL, stepScanData.intervalTime);
		editor.putInt(SET_SCAN_AUTO_BACKSCAN, stepScanData.backscanCount);
		editor.putBoolean(SET_SCAN_AUTO_AUTOBACK, stepScanData.autoback);
		editor.putBoolean(SET_SCAN_AUTO_SOUND_EFFECT, stepScanData.soundEffect);
		editor.putBoolean(SET_SCAN_AUTO_INVOKE_POSITION, stepScanData.invokePosition);
		editor.putBoolean(SET_SCAN_AUTO_STOP_AUTO, stepScanData.stopAuto);
		editor.commit();
	}
	
	/**
	 * Only the type key is written. The other groups' stored values are kept.
	 */
	public static void saveScanData(Context context,
			SettingNoneScanData scanData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_SCAN_TYPE, scanData.type);
		editor.commit();
	}

	/**
	 * Falls back to RemoconConst.IREMOCON when no type has been saved.
	 */
	public static SettingRemoconRegisterData getRemoconData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int type = prefs.getInt(SET_REMOCON_TYPE, RemoconConst.IREMOCON);
		SettingRemoconRegisterData data = new SettingRemoconRegisterData(type);
		return data;
	}
	

	public static void saveRemoconData(Context context,
			SettingRemoconRegisterData remoconData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SET_REMOCON_TYPE, remoconData.type);
		editor.commit();
	}
	
	/**
	 * Defaults: day and time visible, weather and temperature hidden, theme index 0. lon, lat and
	 * address are null until saved.
	 */
	public static SettingHomeData getHomeData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean visibleDay = prefs.getBoolean(SET_HOME_DAY, true);
		boolean visibleTime = prefs.getBoolean(SET_HOME_TIME, true);
		boolean visibleWeather = prefs.getBoolean(SET_HOME_WEATHER, false);
		boolean visibleTemplature = prefs.getBoolean(SET_HOME_TEMPLATURE, false);
		String lon = prefs.getString(SET_HOME_LOCATION_LON, null);
		String lat = prefs.getString(SET_HOME_LOCATION_LAT, null);
		String address = prefs.getString(SET_HOME_ADDRESS, null);
		int theme = prefs.getInt(SET_HOME_THEME, 0);
		SettingHomeData data = new SettingHomeData(visibleDay, visibleTime,
				visibleWeather, visibleTemplature, lon, lat, address, theme);
		return data;
	}
	
	/**
	 * Passing null to putString removes that key, so clearing lon, lat or address makes
	 * getHomeData return null for it again.
	 */
	public static void saveHomeData(Context context, SettingHomeData homeData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SET_HOME_DAY, homeData.visibleDay); 
		editor.putBoolean(SET_HOME_TIME, homeData.visibleTime); 
		editor.putBoolean(SET_HOME_WEATHER, homeData.visibleWeather); 
		editor.putBoolean(SET_HOME_TEMPLATURE, homeData.visibleTemplature); 
		editor.putString(SET_HOME_LOCATION_LON, homeData.lon); 
		editor.putString(SET_HOME_LOCATION_LAT, homeData.lat); 
		editor.putString(SET_HOME_ADDRESS, homeData.address);
		editor.putInt(SET_HOME_THEME, homeData.theme);
		editor.commit();
	}
	

	/**
	 * initCheck is false until saveEulaData stores true, so a fresh install reads false.
	 */
	public static EulaData getEulaData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean initCheck = prefs.getBoolean(EULA_CHECK, false);
		EulaData data = new EulaData(initCheck);
		return data;
	}

	public static void saveEulaData(Context context,
			EulaData eulaData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(EULA_CHECK, eulaData.initCheck);
		editor.commit();
	}
	
	public static GuideData getGuideData(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean initCheck = prefs.getBoolean(GUIDE_CHECK, false);
		GuideData data = new GuideData(initCheck);
		return data;
	}

	/**
	 * The model's invisibleCheck field is saved under GUIDE_CHECK. getGuideData reads that same
	 * key back and passes it to the GuideData constructor.
	 */
	public static void saveGuideData(Context context,
			GuideData guideData) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(GUIDE_CHECK, guideData.invisibleCheck);
		editor.commit();
	}
}
