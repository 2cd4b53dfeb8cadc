/*
 * Sends screen views and events to Google Analytics through one Tracker that is created lazily.
 * The Tracker is held in a single static instance of this class. On the first call it sets the
 * dispatch period and picks a tracking key from the paid or free flag and the debug flag. Later
 * calls reuse the stored Tracker whatever Context they are given.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.belsatia.at.atscanlite.R;

public class GoogleAnalyticsUtils {
	
	private GoogleAnalytics mAnalytics;
	
	private Tracker mTracker;
	
	private static GoogleAnalyticsUtils mInstance;
	
	private GoogleAnalyticsUtils() {};
	
	/**
	 * Creates the holder on first access and returns the same object afterwards.
	 */
	private static GoogleAnalyticsUtils getInstance() {
		
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new GoogleAnalyticsUtils(); 
			return mInstance;
		}
		
	}
	
	/**
	 * Picks one of four keys; for example, the paid build with debug analytics on uses
	 * debug_app_charge_analytics_key, and the free build with it off uses app_free_analytics_key.
	 */
	private static Tracker getTrack(Context context) {
		
		if (getInstance().getmTracker() != null) {
			return getInstance().getmTracker();
		} else {

			// This is in seconds, so queued hits are sent about once a minute.
			GAServiceManager.getInstance().setDispatchPeriod(60);
			
			getInstance().setmAnalytics(GoogleAnalytics.getInstance(context));
			
			if (AtScanUtils.isCharge(context)) {

				Resources resources = context.getResources();
				
				String key = resources.getString(R.string.app_charge_analytics_key);
				
				if (AtScanUtils.isDebugAnalytics(context)) {
					key = resources.getString(R.string.debug_app_charge_analytics_key);				
				}
				
				getInstance().setmTracker(getInstance().getmAnalytics().getTracker(key));
				
			} else {

				Resources resources = context.getResources();
				
				String key = resources.getString(R.string.app_free_analytics_key);
				
				if (AtScanUtils.isDebugAnalytics(context)) {
					key = resources.getString(R.string.debug_app_free_analytics_key);				
				}
				
				getInstance().setmTracker(getInstance().getmAnalytics().getTracker(key));
			}
		}
		
		return getInstance().getmTracker();
	}

	
	
	/**
	 * Every send goes through getTrack, so the first one sets the Tracker up.
	 */
	public static void sendView(Context context, String appScreen) {
		
		Tracker tracker = getTrack(context);
		
		tracker.sendView(appScreen);
	}
	
	
	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		
		Tracker tracker = getTrack(context);
		
		tracker.sendEvent(category, action, label, value);
		
	}
	
	public GoogleAnalytics getmAnalytics() {
		return mAnalytics;
	}

	public void setmAnalytics(GoogleAnalytics mAnalytics) {
		this.mAnalytics = mAnalytics;
	}

	public Tracker getmTracker() {
		return mTracker;
	}

	public void setmTracker(Tracker mTracker) {
		this.mTracker = mTracker;
	}



}
