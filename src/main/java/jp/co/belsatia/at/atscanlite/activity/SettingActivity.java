/*
 * Runs a two-pane settings screen: a menu fragment fills one container, and a detail fragment is
 * swapped into the other whenever the menu calls back through onItemSelected. selectType records
 * which detail is showing, is saved with the instance state, and stops the same detail from being
 * replaced again. Leaving the screen, by the header back button or by the back key when the
 * fragment back stack is empty, goes through finishSetting. That method first reads the stored
 * settings and database contents and sends them as analytics events. It then either starts
 * TopActivity, when launched from the guide, or returns RESULT_OK, and finally finishes.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.constants.SettingState;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.SettingAboutAppFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingContactFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingFacebookTopFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingGeneralFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingHomeTopFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingMemoFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingMenuFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingRemoconRegisterSelectFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingScanFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingSwitchFragment;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingMenuListFragment;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.GoogleAnalyticsUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * onItemSelected is the callback this class supplies for SettingMenuListFragment.OnClickListener,
 * and it is also the method onCreate calls to show the first detail.
 */
public class SettingActivity extends FragmentActivity implements SettingMenuListFragment.OnClickListener{

	/**
	 * Boolean intent extra read only in finishSetting. When it is absent it counts as false, and
	 * leaving the screen then sets RESULT_OK instead of opening TopActivity.
	 */
	public static final String EXTRA_START_FROM_GUIDE = "extra_start_from_guide";
	/**
	 * Used as the saved-instance bundle key for selectType, both when writing in
	 * onSaveInstanceState and when reading in onCreate.
	 */
	public static final String EXTRA_TYPE_SELECT = "extra_type_select";
	/**
	 * SettingState id of the detail fragment now in the detail container. It changes only where a
	 * replace is committed, so choosing the native setting item leaves it as it was.
	 */
	private int selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate, so the metrics are in place before the fragment manager
		// recreates any saved fragments during that call.
		AtScanUtils.setupDisplayMetrics(getResources());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		// -1 means no detail is shown yet, so the first onItemSelected passes the id != selectType
		// check.
		selectType = -1;

		// The header back button takes the same exit path as the back key with an empty back
		// stack, so analytics are sent however the user leaves.
		findViewById(R.id.setting_menu_headder_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishSetting();
					}
				});


		// A new menu fragment replaces the old one on every creation, restored or not, so
		// menuFragment below always refers to the instance just committed.
		SettingMenuFragment menuFragment = new SettingMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.setting_menu_itemlist, menuFragment)
				.commit();

		// On a fresh start the detail pane opens on the home settings. On restore, the fragment manager
		// brings back the detail fragment itself, so only selectType is reinstated and the menu is
		// re-marked. Calling onItemSelected here would replace the restored detail fragment.
		if (savedInstanceState == null) {
			onItemSelected(SettingState.SET_TOP_LAYOUT);
		} else {
			// onSaveInstanceState always writes this key, so a restored bundle carries the id that
			// was shown before, including -1 if nothing was.
			selectType = savedInstanceState.getInt(EXTRA_TYPE_SELECT);
			// Re-marks the restored selection on the new menu fragment, which otherwise would not
			// know which item is active.
			menuFragment.select(selectType);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only selectType needs saving here. The detail fragment itself is kept and restored by
		// the fragment manager.
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_TYPE_SELECT, selectType);
	}

	/**
	 * Empties the fragment back stack first, then, if id names a different detail than selectType,
	 * replaces the detail container. Each branch sends one screen view and stores the new id. For
	 * example, choosing SET_SCAN while SET_SCAN is already shown still pops the back stack, but it
	 * sends no view and commits no replace. An id that matches no branch only pops the back stack.
	 */
	@Override
	public void onItemSelected(int id) {

		// The native setting item opens the system settings screen. It leaves the back stack, the detail pane and
		// selectType unchanged.
		if (id == SettingState.NETIVE_SETTING) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// Taking the entry at index 0 and popping it with POP_BACK_STACK_INCLUSIVE removes it
			// and every entry above it, so the whole stack is cleared in one call.
			if( fm.getBackStackEntryCount() >= 1){
				FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
				// The immediate pop finishes synchronously, so the cleared state is in effect
				// before any replace below is committed. A plain popBackStack would be queued
				// instead.
				fm.popBackStackImmediate(entry.getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// The checks are separate ifs rather than else-ifs. Each branch sets selectType to id,
			// so a later branch with the same id fails its id != selectType test.
			if (id == SettingState.SET_GENERAL
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_general));
				// The replace is not added to the back stack, so the back key never returns from
				// one menu detail to the previous one.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingGeneralFragment())
						.commit();
				selectType = id;
			}


			if (id == SettingState.SET_SWITCH
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_switch));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingSwitchFragment())
						.commit();
				selectType = id;
			}

			if (id == SettingState.SET_SCAN
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_scan));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingScanFragment())
						.commit();
				selectType = id;
			}

			// The message item opens the Facebook top fragment in the detail pane.
			if (id == SettingState.SET_MESSAGE
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_message));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingFacebookTopFragment())
						.commit();
				selectType = id;
			}

			// The remote controller item opens the fragment where the remote type to register is
			// chosen.
			if (id == SettingState.SET_REMOTE_CONTROLLER
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_remocon));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingRemoconRegisterSelectFragment())
						.commit();
				selectType = id;
			}

			// onCreate also uses this branch for the first detail on a fresh start, because
			// selectType is still -1 then.
			if (id == SettingState.SET_TOP_LAYOUT
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_top));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingHomeTopFragment())
						.commit();
				selectType = id;
			}

			if (id == SettingState.SET_MEMO
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_memo));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingMemoFragment())
						.commit();
				selectType = id;
			}

			if (id == SettingState.ABOUT_APP
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_about_app));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingAboutAppFragment())
						.commit();
				selectType = id;
			}

			// The contact detail is reported under the log view name, not under a contact view
			// name.
			if (id == SettingState.CONTACT
					&& id != selectType) {
				GoogleAnalyticsUtils.sendView(getApplicationContext(), getString(R.string.ga_view_setting_log));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.setting_menu_itemdetail, new SettingContactFragment())
						.commit();
				selectType = id;
			}

		}
	}

	/**
	 * The back key is consumed here only when no fragment back stack entries exist. In that case
	 * the screen finishes and false is returned. With entries, the default key handling runs and
	 * the framework leaves the screen open to deal with the back stack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fm = getSupportFragmentManager();
			if( fm.getBackStackEntryCount() >= 1){
				return super.onKeyDown(keyCode, event);
			} else {
				finishSetting();
				return false;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * sendEvent runs before the activity is finished, so the analytics reflect the settings
	 * exactly as they are when the user leaves.
	 */
	private void finishSetting() {

		sendEvent();

		boolean callFromGuide = getIntent().getBooleanExtra(
				EXTRA_START_FROM_GUIDE, false);

		if (callFromGuide) {
			// TopActivity is started with no extra intent flags, and this activity then finishes.
			Intent intent = new Intent(this,
					TopActivity.class);
			startActivity(intent);
		} else {
			// The result is set before finish(), so the activity that started this one receives
			// RESULT_OK.
			setResult(RESULT_OK);
		}

		finish();

	}
	/**
	 * Reads each settings section in turn: general, switch, scan, home, message, remote and memo.
	 * For each value it sends one event with the setting category, an action for its section, a
	 * label built from a format string, and a null value. Database lists that come back null send
	 * nothing.
	 */
	private void sendEvent(){
		SettingGeneralData generalData = SettingUtils.getGeneralData(getApplicationContext());
		// Boolean settings become the localized on or off text through getOnOffLabel before they
		// fill the label format.
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_general),getString(R.string.ga_event_label_setting_auto_sleep,getOnOffLabel(generalData.autoSleep)),null);
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_general),getString(R.string.ga_event_label_setting_sound,getOnOffLabel(generalData.soundEffect)),null);
		// The auto back setting is sent as the raw millisecond value from getTopBackTimeMillsec,
		// not as on or off.
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_general),getString(R.string.ga_event_label_setting_auto_back,generalData.getTopBackTimeMillsec()),null);
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_general),getString(R.string.ga_event_label_setting_auto_recoder,getOnOffLabel(generalData.speechTxt)),null);

		SettingSwitchData switchData = SettingUtils.getSwitchData(getApplicationContext());
		// Only the four switch types are reported. Any other value sends nothing.
		switch (switchData.type) {
			case SwitchState.NOTHING:
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_switch),getString(R.string.ga_event_label_setting_switch_nothing),null);
				break;
			case SwitchState.MIC_TERMINAL:
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_switch),getString(R.string.ga_event_label_setting_switch_mic),null);
				break;
			case SwitchState.AT_SWITCH:
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_switch),getString(R.string.ga_event_label_setting_switch_at),null);
				break;
			case SwitchState.WIRELESS_SWITCH_BOX:
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_switch),getString(R.string.ga_event_label_setting_switch_wiress),null);
				break;
			default:

				break;
		}

		// The concrete class of scanData depends on the stored scan type, and the branches below
		// read fields that exist only in that subclass.
		SettingScanData scanData = SettingUtils.getScanData(getApplicationContext());

		// The cast is only valid because getScanData returns the subclass that matches the type.
		// No scan sends a single "nothing" event, and any other value sends no scan events.
		if (scanData.type == ScanState.STEP_SCAN){
			SettingStepScanData stepScanData = (SettingStepScanData)scanData;
			// Numeric settings such as backscanCount and commitTime are passed straight into the
			// label format.
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_stepscan_backscan,stepScanData.backscanCount),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_stepscan_commit,stepScanData.commitTime),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_sound,getOnOffLabel(stepScanData.soundEffect)),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(), getString(R.string.ga_event_category_setting), getString(R.string.ga_event_action_setting_scan), getString(R.string.ga_event_label_setting_stepscan_last_pos, getOnOffLabel(stepScanData.invokePosition)), null);
		} else if(scanData.type == ScanState.AUTO_SCAN){
			SettingAutoScanData autoScanData = (SettingAutoScanData)scanData;
			// Auto scan sends six events: interval, backscan count, autoback, sound, last position
			// and stop. Step scan sends four, and cursor scan sends three.
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_interval,autoScanData.intervalTime),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_backscan,autoScanData.backscanCount),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_autoback,getOnOffLabel(autoScanData.autoback)),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_sound,getOnOffLabel(autoScanData.soundEffect)),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_last_pos,getOnOffLabel(autoScanData.invokePosition)),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_autoscan_stop,getOnOffLabel(autoScanData.stopAuto)),null);
		} else if(scanData.type == ScanState.CURSOR_SCAN){
			SettingCursolScanData cursolScanData = (SettingCursolScanData)scanData;
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_cursolscan_commit,cursolScanData.commitTime),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_cursolscan_last_pos,getOnOffLabel(cursolScanData.invokePosition)),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_cursolscan_sound,getOnOffLabel(cursolScanData.soundEffect)),null);
		} else if(scanData.type == ScanState.NONE_SCAN){
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_scan),getString(R.string.ga_event_label_setting_scannothing),null);
		}

		SettingHomeData homeData = SettingUtils.getHomeData(getApplicationContext());

		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_weather,getOnOffLabel(homeData.visibleWeather)),null);
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_temperature,getOnOffLabel(homeData.visibleTemplature)),null);
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_date,getOnOffLabel(homeData.visibleDay)),null);
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_time,getOnOffLabel(homeData.visibleTime)),null);
		// The stored theme is reported one higher. For example, a stored theme of 0 appears as 1
		// in the label.
		GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_thema,homeData.theme+1),null);

		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(getApplicationContext()).getHomeIconLayoutList();
		// A null list sends none of the seven icon counts. An empty list still sends all seven,
		// each with a count of 0.
		if (homeIconList != null)
		{
			// Count home icons per type
			int[] homeIconKind = new int [7];
			for (HomeIconData data : homeIconList)
			{
				int type = data.type;
				// data.type is used directly as an array index, so every stored icon type must lie
				// between 0 and 6, or the loop throws ArrayIndexOutOfBoundsException. For example,
				// types 2, 2 and 0 give a count of 2 at index 2, 1 at index 0, and 0 at the other
				// five indexes.
				homeIconKind[type]++;
			}

			// The counts are sent in label order, not index order. Index 2 goes to message, 3 to
			// direct message, 1 to memo group, 0 to memo, 5 to remocon group, 4 to remocon command
			// and 6 to macro.
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_message, homeIconKind[2]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_direct_message, homeIconKind[3]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_memo_group, homeIconKind[1]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_memo, homeIconKind[0]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_remocon_group, homeIconKind[5]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_remocon_command, homeIconKind[4]),null);
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_top),getString(R.string.ga_event_label_setting_content_remocon_macro,homeIconKind[6]),null);
		}

		FacebookTokenData token = DatabaseManager.getInstance(getApplicationContext()).getFacebookToken();
		// The account event is always sent, with on when a stored token exists and off when it
		// does not.
		if(token != null) {
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_message),getString(R.string.ga_event_label_setting_account,getOnOffLabel(true)),null);
		} else {
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_message),getString(R.string.ga_event_label_setting_account,getOnOffLabel(false)),null);
		}

		ArrayList<FacebookFriendData> friendList = DatabaseManager.getInstance(getApplicationContext()).getFacebookFriendList();
		// The number of stored friends is reported under the direct message label.
		if(friendList != null) {
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_message),getString(R.string.ga_event_label_setting_direct_message, friendList.size()),null);
		}

		// The registered remote type decides which stored setting record and which set of groups
		// are counted.
		SettingRemoconRegisterData remoconSettingData = SettingUtils.getRemoconData(getApplicationContext());

		// iRemocon reads its setting and groups. Every other value falls through to the smart
		// remocon. The group count is only sent when the matching setting record exists.
		if(remoconSettingData.type == RemoconConst.IREMOCON){
			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.IREMOCON);
			// Without a stored setting record for the type, neither the remote type event nor the
			// group count is sent, even if groups exist.
			if(remoconSetting != null) {
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_remocon),getString(R.string.ga_event_label_setting_remocon_iremocon),null);
				ArrayList<RemoconGroupData> remoconGroupList = DatabaseManager.getInstance(getApplicationContext()).getRemoconGroupListWithType(RemoconConst.IREMOCON);
				if(remoconGroupList != null) {
					GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_remocon),getString(R.string.ga_event_label_setting_remocon_group, remoconGroupList.size()),null);
				}
			}
		}else{
			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.SMART_REMOCON);
			// Same rule for the smart remote: the group count is sent only after its setting
			// record is found.
			if(remoconSetting != null) {
				GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_remocon),getString(R.string.ga_event_label_setting_remocon_smart),null);
				ArrayList<RemoconGroupData> remoconGroupList = DatabaseManager.getInstance(getApplicationContext()).getRemoconGroupListWithType(RemoconConst.SMART_REMOCON);
				if(remoconGroupList != null) {
					GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_remocon),getString(R.string.ga_event_label_setting_remocon_group, remoconGroupList.size()),null);
				}
			}
		}

		// The macro group count is sent under the remote action, whatever remote type is
		// registered.
		ArrayList<MacroGroupData> macroGroupList = DatabaseManager.getInstance(getApplicationContext()).getMacroGroupList();
		if(macroGroupList != null) {
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_remocon),getString(R.string.ga_event_label_setting_remocon_macro,macroGroupList.size()),null);
		}

		// The memo group count is the last event, sent under the memo action.
		ArrayList<MemoGroupData> memoGroupList = DatabaseManager.getInstance(getApplicationContext()).getMemoGroupList();
		if(memoGroupList != null) {
			GoogleAnalyticsUtils.sendEvent(getApplicationContext(),getString(R.string.ga_event_category_setting),getString(R.string.ga_event_action_setting_memo),getString(R.string.ga_event_label_setting_memo_group, memoGroupList.size()),null);
		}

	}

	/**
	 * Turns a boolean into the localized on or off string from the analytics label resources, for
	 * use as an argument in the label formats above.
	 */
	protected String getOnOffLabel (boolean labelFlag) {
		String labelValue;
		if (labelFlag) {
			labelValue = getString (R.string.ga_event_label_on);
		} else {
			labelValue = getString (R.string.ga_event_label_off);
		}
		return labelValue;
	}

}
