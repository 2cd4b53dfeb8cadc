/*
 * Runs the home screen: a paged grid of icons read from the database, plus a clock, date, weather
 * and temperature header. A per-minute time tick refreshes the clock, and an hourly alarm starts a
 * worker-thread weather fetch whose result reaches the views through mUpdateWeatherHandler.
 * Selecting an icon goes through onSelectItem, which either opens another screen or sends a
 * remote-control command, macro or Facebook message under a progress dialog. The progress dialog
 * and startActivityForResult both raise the base class's ignore-select count; closeProgressDialog
 * and onActivityResult lower it, so selections are ignored while either is pending.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.bluetooth.BluetoothService;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.facebook.FacebookChatManager;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.scan.NoneScanManager;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.sound.SoundEventManager;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.BorderingTextView;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップ画面
 * 
 */
public class TopActivity extends BaseActivity
{
	/**
	 * Null while no progress dialog is shown; showProgressDialog uses this as its guard so a
	 * second call neither opens another dialog nor raises the ignore-select count again.
	 */
	private Dialog mProgressDialog;
	/** アクション天気アップデート */
	private static final String ACTION_WEATHER_UPDATE = "action_weather_update";
	/** WEATHER_UPDATE_INTERVAL */
	private static final int WEATHER_UPDATE_INTERVAL = 1000 * 60 * 60;
	/** REQUEST_WEATHER_URL */
	private static final String REQUEST_WEATHER_URL = "http://openweathermap.org/data/2.5/weather?lat=%s&lon=%s&cnt=1";
	/** 設定変更結果 */
	private static final int REQUEST_SETTING = 0;
	/** メモグループ設定結果 */
	private static final int REQUEST_CONTENTS = 1;
	/** 編集設定結果 */
	private static final int REQUEST_CONTENTS_MEMO = 2;
	/** DATE_FORMAT_JP */
	private static final SimpleDateFormat DATE_FORMAT_JP = new SimpleDateFormat("yyyy年M月d日(E)", Locale.JAPANESE);
	/** DATE_FORMAT_EN */
	private static final SimpleDateFormat DATE_FORMAT_EN = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH);
	/** TIME_FORMAT */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

	/** 現在日時テキスト */
	private BorderingTextView mDateText;
	/** 現在時刻テキスト */
	private BorderingTextView mTimeText;
	/** 現在の天気 */
	private ImageView mWeatherImage;
	/** 現在の気温テキスト */
	private BorderingTextView mTemperatureText;
	/** 現在の気温単位 */
	private BorderingTextView mTemperatureUnitText;
	/** 天気を取得する緯度 */
	private String mWeatherLatitude;
	/** 天気を取得する経度 */
	private String mWeatherLongitude;

	/**
	 * Only one of this field and mServiceIntent is set, chosen by the switch type in
	 * startSwitchManager.
	 */
	private	SoundEventManager	mSoundEventManager;

	/**
	 * Home icons in layout order; an icon's index divided by HomeConst.ONE_PAGE_ITEM gives its
	 * page.
	 */
	private	List<HomeIconData>	mItemDataList;
	/**
	 * Created on the first direct-message tap and kept for later taps; reset to null when
	 * connecting fails, so the next tap builds and connects a new one.
	 */
	private	FacebookChatManager		mFBChatManager;

	/**
	 * Kept so stopSwitchManager can stop the same Bluetooth service that startSwitchManager
	 * started.
	 */
	private	Intent	mServiceIntent;

	private	GestureDetector	mGestureDetector;

	/** ホーム表示が別のアプリケーションに遷移したフラグ */
	private boolean mIsStartActivity;

	/**
	 * The base class inflates this layout; the header views looked up in initView must be in it.
	 */
	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_top;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Loaded before super.onCreate so that setupScanMode and createPageItem, which read
		// mItemDataList and mTotalPage, find them set if the base class calls them while it is
		// being created.
		mItemDataList = DatabaseManager.getInstance(this).getHomeIconLayoutList();
		// Integer division rounds up to whole pages. If ONE_PAGE_ITEM were 8, 17 icons give 16 / 8
		// + 1 = 3 pages, and an empty list gives -1 / 8 + 1 = 0 + 1 = 1 page, because Java
		// division truncates toward zero.
		mTotalPage = (mItemDataList.size() - 1) / HomeConst.ONE_PAGE_ITEM + 1;

		super.onCreate(savedInstanceState);

		// Needs mGestureListener, a field that is already initialised by this point; the detector
		// must exist before initView attaches mTouchListener, which feeds it.
		mGestureDetector = new GestureDetector(this, mGestureListener);

		initView();
		// ACTION_TIME_TICK is delivered only to receivers registered in code, so this runtime
		// registration is what drives the per-minute clock update.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WEATHER_UPDATE);
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(mUpdateInfoReceiver, filter);
		// The first alarm fires one interval from now; the first weather fetch comes from
		// updateView, which initView calls.
		startUpdateWeatherAlarm();
		startSwitchManager();
	}

	@Override
	protected void onStop()
	{
		// Clears focus only when the screen was left through one of its own startActivityForResult
		// calls, then resets the flag so a later stop caused by something else keeps the focus.
		super.onStop();

		// 他の画面に移動した時、フォーカスをクリア
		if (mIsStartActivity)
		{
			mScanManager.clearCurrentFocus();
			mIsStartActivity = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Undoes onCreate: the receiver, the alarm and the switch input are all released here.
		super.onDestroy();
		unregisterReceiver(mUpdateInfoReceiver);
		stopUpdateWeatherAlarm();
		stopSwitchManager();
	}

	@Override
	protected void setupScanMode(SettingScanData scanData)
	{
		super.setupScanMode(scanData);

		// With no icons there is nothing to focus, so the scan manager the base class set up is
		// replaced with a NoneScanManager.
		if (mItemDataList.size() == 0)
		{
			mScanManager = new NoneScanManager();
		}
	}

	private void startSwitchManager()
	{
		SettingSwitchData switchData = SettingUtils.getSwitchData(this);

		// Only the microphone and Bluetooth switch types start anything here; other types leave
		// both mSoundEventManager and mServiceIntent null.
		switch(switchData.type)
		{
			case SwitchState.MIC_TERMINAL :
				mSoundEventManager = SoundEventManager.getInstance(this);
				break;
			case SwitchState.AT_SWITCH :
				mServiceIntent = new Intent(this,BluetoothService.class);
				//サービスの開始
				this.startService(mServiceIntent);
				break;
		}
	}

	private void stopSwitchManager()
	{
		// Releases whichever input startSwitchManager created and nulls it so a repeated call does
		// nothing.
		if (mServiceIntent != null)
		{
			//サービスの終了
			this.stopService(mServiceIntent);
			mServiceIntent = null;
		}
		else if (mSoundEventManager != null)
		{
			mSoundEventManager.destroy();
			mSoundEventManager = null;
		}
	}

	/**
	 * データ更新アラームを起動
	 */
	private void startUpdateWeatherAlarm()
	{
		// RTC alarms run on wall-clock time and do not wake the device. The interval is 1000 * 60
		// * 60 = 3,600,000 ms, i.e. one hour, and the first broadcast fires one hour from now.
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + WEATHER_UPDATE_INTERVAL,
				WEATHER_UPDATE_INTERVAL, createUpdateWeatherIntent());
	}

	/**
	 * データ更新アラームを停止
	 */
	private void stopUpdateWeatherAlarm()
	{
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		// cancel matches the scheduled alarm because createUpdateWeatherIntent builds an equal
		// broadcast: same action and request code 0.
		alarm.cancel(createUpdateWeatherIntent());
	}

	/**
	 * データ更新アラームを作成
	 *
	 * @return PendingIntent
	 */
	private PendingIntent createUpdateWeatherIntent()
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_WEATHER_UPDATE);
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of making a new
		// one, so start and stop always refer to the same alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * 初期設定
	 */
	private void initView()
	{
		mWeatherImage = (ImageView) findViewById(R.id.imageView_top_weather);
		mTemperatureText = (BorderingTextView) findViewById(R.id.textView_top_temperature);
		mTemperatureUnitText = (BorderingTextView) findViewById(R.id.textView_top_temperature_unit);
		mDateText = (BorderingTextView) findViewById(R.id.textView_top_date);
		mTimeText = (BorderingTextView) findViewById(R.id.textView_top_time);

		// 日付と時間の縦合わせ
		int paddingBottom; 
		Paint.FontMetrics fontMetrics;

		// Sets the date text's bottom padding to the difference in font descent so its baseline
		// lines up with the larger time text. For example, a time descent of 12 px and a date
		// descent of 5 px give 7 px of padding.
		fontMetrics = mTimeText.getPaint().getFontMetrics();
		float timeHeight = fontMetrics.descent;
		fontMetrics = mDateText.getPaint().getFontMetrics();
		float dateHeight = fontMetrics.descent;
		paddingBottom = (int)(timeHeight - dateHeight);
		mDateText.setPadding(0, 0, 0, paddingBottom);

		// 気温テキストと気温単位の縦中央揃え
		Paint.FontMetrics templateMetrics = mTemperatureText.getPaint().getFontMetrics();
		Paint.FontMetrics templateUnitMetrics = mTemperatureUnitText.getPaint().getFontMetrics();
		// Half the height difference is added below the unit text to centre it beside the
		// temperature. Heights of 60 px and 20 px give (60 - 20) / 2 = 20 px.
		float templateHeight = templateMetrics.descent - templateMetrics.ascent;
		float templateUnitHeight = templateUnitMetrics.descent - templateUnitMetrics.ascent;
		paddingBottom = (int)((templateHeight - templateUnitHeight) / 2);
		mTemperatureUnitText.setPadding(0,0,0,paddingBottom);

		// ロゴにタッチリスナーを設定
		findViewById(R.id.imageView_top_logo).setOnTouchListener(mTouchListener);
		// Applies the home settings and does the first clock and weather refresh once the views
		// above are bound.
		updateView();
	}

	private void updateView()
	{
		// チェック項目の表示/非表示
		SettingHomeData homeData = SettingUtils.getHomeData(this);

		// A null coordinate becomes an empty string, which makes updateCurrentWeather skip the
		// network and clear the weather display.
		mWeatherLatitude = homeData.lat != null ? homeData.lat : "";
		mWeatherLongitude = homeData.lon != null ? homeData.lon : "";

		// 天気表示
		if (homeData.visibleWeather)
		{
			mWeatherImage.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the view's space, so hiding one item does not shift
			// the others in the header.
			mWeatherImage.setVisibility(View.INVISIBLE);
		}
		// 気温表示
		if (homeData.visibleTemplature)
		{
			mTemperatureText.setVisibility(View.VISIBLE);
			mTemperatureUnitText.setVisibility(View.VISIBLE);
		}
		else
		{
			mTemperatureText.setVisibility(View.INVISIBLE);
			mTemperatureUnitText.setVisibility(View.INVISIBLE);
		}
		// 日付表示
		if (homeData.visibleDay)
		{
			mDateText.setVisibility(View.VISIBLE);
		}
		else
		{
			mDateText.setVisibility(View.INVISIBLE);
		}
		// 時間表示
		if (homeData.visibleTime)
		{
			mTimeText.setVisibility(View.VISIBLE);
		}
		else
		{
			mTimeText.setVisibility(View.INVISIBLE);
		}
		updateCurrentWeather();
		updateCurrentTime();
		// Redrawn on each updateView call so the indicator follows mTotalPage after a settings
		// change reloads the icons.
		setupPageIndicator(mTotalPage, mCurrentPage);
	}

	/**
	 * 現在の天気を更新
	 */
	private void updateCurrentWeather()
	{
		// Both coordinates must be non-empty. Otherwise the same failure message the fetch thread
		// sends on error is posted, so the icon and temperature are cleared instead of showing
		// stale values.
		if ((!mWeatherLatitude.equals("")) && (!mWeatherLongitude.equals("")))
		{
			// A new thread on each call because the request blocks; the UI is updated only through
			// mUpdateWeatherHandler.
			new Thread(mGetWeatherRunnable).start();
		}
		else
		{
			mUpdateWeatherHandler.obtainMessage(0, 0, 0, Boolean.valueOf(false)).sendToTarget();
		}
	}

	/** 現在の日時を更新 */
	private void updateCurrentTime()
	{
		Date date = new Date();
		// The language picks a Japanese or English date pattern; the 24-hour time pattern is the
		// same for both.
		if (AtScanUtils.isLangJapan()) // 言語判定
		{
			mDateText.setText(DATE_FORMAT_JP.format(date));
		}
		else
		{
			mDateText.setText(DATE_FORMAT_EN.format(date));
		}
		mTimeText.setText(TIME_FORMAT.format(date));
	}

	/** 天気情報を取得するスレッド */
	private Runnable mGetWeatherRunnable = new Runnable() {

		// Runs on a worker thread. Each outcome posts exactly one message to
		// mUpdateWeatherHandler, either here or in parseWeatherInfo, so the header always moves to
		// a filled or a cleared state.
		@Override
		public void run()
		{
			// APIから天気情報を取得
			// The system property "weather.url" points the request at another server.
			String requestUrl = String.format(System.getProperty("weather.url", REQUEST_WEATHER_URL), mWeatherLatitude, mWeatherLongitude);
			String json = null;
			InputStream in = null;
			try
			{
				URL url = new URL(requestUrl);
				URLConnection connection = url.openConnection();
				in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				// Lines are joined without separators; that is harmless for JSON, where line
				// breaks are only whitespace.
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				json = sb.toString();
			}
			catch (MalformedURLException e)
			{
				LogUtils.e(getApplicationContext(), TopActivity.class, e.toString());
			}
			catch (IOException e)
			{
				LogUtils.e(getApplicationContext(), TopActivity.class, e.toString());
			}
			finally
			{
				// Only the stream is closed; the reader wraps it, so closing the stream also ends
				// the reader's source.
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						LogUtils.e(getApplicationContext(), TopActivity.class, e.toString());
					}
				}
			}

			// json stays null when opening or reading failed, because the assignment is the last
			// step inside the try block.
			if (json != null)
			{
				// JSONのパース
				parseWeatherInfo(json);
			}
			else
			{
				mUpdateWeatherHandler.obtainMessage(0, 0, 0, Boolean.valueOf(false)).sendToTarget();
			}
		}
	};

	/** 天気情報をJSONからパースします。 天気アイコンのリソースIDと気温を取り出します。 */
	private void parseWeatherInfo(String json)
	{
		// Runs on the fetch thread. It reads weather[0].main and weather[0].description for the
		// icon and main.temp for the temperature, then sends arg1 as the icon id, arg2 as the
		// temperature and obj as the success flag.
		int iconResId;
		int temperature;

		Message msg;
		try
		{
			JSONObject jsonRoot = new JSONObject(json);
			JSONObject jsonWeather = jsonRoot.getJSONArray("weather").getJSONObject(0);
			String mainStatus = jsonWeather.getString("main");
			String descStatus = jsonWeather.getString("description");
			iconResId = getWeatherIconResourceId(mainStatus, descStatus);

			double temperatureK = jsonRoot.getJSONObject("main").getDouble("temp");
			// 摂氏に変換後、四捨五入
			temperature = (int) Math.round(temperatureK - 273.15);
			msg = mUpdateWeatherHandler.obtainMessage(0, iconResId, temperature, Boolean.valueOf(true));
			msg.sendToTarget();
		}
		catch (JSONException e)
		{
			LogUtils.e(getApplicationContext(), TopActivity.class, e.toString());
			// A missing key or a malformed body clears the header, the same as a network failure.
			mUpdateWeatherHandler.obtainMessage(0, 0, 0, Boolean.valueOf(false)).sendToTarget();
		}
	}

	private int getWeatherIconResourceId(String mainStatus, String descStatus)
	{
		int iconResId;
		// The main category is checked first. Only when it matches none of the five names does the
		// description choose between the clear and few-clouds icons; anything else, such as main
		// "Clouds" with "broken clouds", falls through to weather_03.
		if (mainStatus.equals("Thunderstorm"))
		{
			iconResId = R.drawable.weather_06;
		}
		else if (mainStatus.equals("Drizzle"))
		{
			iconResId = R.drawable.weather_04;
		}
		else if (mainStatus.equals("Rain"))
		{
			iconResId = R.drawable.weather_05;
		}
		else if (mainStatus.equals("Snow"))
		{
			iconResId = R.drawable.weather_07;
		}
		else if (mainStatus.equals("Atmosphere"))
		{
			iconResId = R.drawable.weather_08;
		}
		else if (descStatus.equals("sky is clear"))
		{
			iconResId = R.drawable.weather_01;
		}
		else if (descStatus.equals("few clouds"))
		{
			iconResId = R.drawable.weather_02;
		}
		else
		{
			iconResId = R.drawable.weather_03;
		}
		return iconResId;
	}

	/** UIにアクセスするための天気情報更新用Handler */
	private Handler mUpdateWeatherHandler = new Handler() {
		// Created while the activity is being constructed on the main thread, so it is bound to
		// the main looper and its views can be touched here. Overriding dispatchMessage means
		// every message is handled here, whatever its what code.
		@Override
		public void dispatchMessage(Message msg)
		{
			// obj is set to a Boolean by every sender in this class, so the unboxing cannot meet
			// null.
			boolean success = (Boolean) msg.obj;
			if (success)
			{
				mWeatherImage.setImageResource(msg.arg1);
				mTemperatureText.setText(String.valueOf(msg.arg2));
				// The unit is written only on success, so after a failure the header shows neither
				// a number nor a unit.
				mTemperatureUnitText.setText(getString(R.string.top_temperature_unit));
			}
			else
			{
				mWeatherImage.setImageDrawable(null);
				mTemperatureText.setText("");
				mTemperatureUnitText.setText("");
			}
		}
	};

	/** ブロードキャスターを探知する */
	private BroadcastReceiver mUpdateInfoReceiver = new BroadcastReceiver() {
		// Registered in onCreate for the weather alarm action and the system time tick, and
		// unregistered in onDestroy.
		@Override
		public void onReceive(Context c, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if (ACTION_WEATHER_UPDATE.equals(action))
				{
					updateCurrentWeather();
				}
				else if (Intent.ACTION_TIME_TICK.equals(action))
				{
					updateCurrentTime();
				}
			}
		}
	};

	/** アイテムのクリックリスナー */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Clicks reuse the scan-selection path in the base class, which ends in onSelectItem.
			notifySelectEventByTouchOperation((ContentsItemView) v);
		}
	};

	@Override
	protected String getTitleBarText(int iPage)
	{
		// The top screen shows no title text and no title icon, whatever the page.
		return null;
	}

	@Override
	protected int getTitleBarIcon(int iPage)
	{
		return -1;
	}

	@Override
	protected void setupCurrentPage()
	{
		super.setupCurrentPage();
		// Keeps the page dots in step with the page the base class has just shown.
		setCurrentPageForPageIndicator(mCurrentPage);
	}

	@Override
	protected BaseFocusLayout createPageItem(int page)
	{
		BaseFocusLayout	layout;

		// The page's slice of the icon list. If ONE_PAGE_ITEM were 8, page 1 covers indices 8 to
		// 15; with 11 icons only 8, 9 and 10 exist, so slots 0 to 2 are filled and the rest stay
		// null.
		int	startNo = page * HomeConst.ONE_PAGE_ITEM;
		int	endNo = (page + 1) * HomeConst.ONE_PAGE_ITEM - 1;
		int	listCount = mItemDataList.size();
		int	focusCount = 0;
		boolean	visiblePageNavigation;
		HomeIconData	homeIconData;
		ContentsItemView[]	contentsItemArray = new ContentsItemView[HomeConst.ONE_PAGE_ITEM];

		// Page navigation is shown only when there is more than one page to move between.
		if (mTotalPage > 1)
		{
			visiblePageNavigation = true;
		}
		else
		{
			visiblePageNavigation = false;
		}
		
		for (int setNo = startNo;setNo <= endNo;setNo++)
		{
			if (listCount > setNo)
			{
				homeIconData = mItemDataList.get(setNo);
				// focusCount advances even if createItem returns null for an unknown type, so such
				// an icon leaves an empty slot rather than shifting the rest up.
				contentsItemArray[focusCount++] = createItem(homeIconData);
			}
		}

		// ステップスキャン
		if (mScanMode == ScanState.STEP_SCAN)
		{
			layout = FocusGroupUtils.createFocusGroups8ForStepScan(this, contentsItemArray, false, null, visiblePageNavigation, mItemClickListener);
		}
		else
		{
			layout = FocusGroupUtils.createFocusGroups8(this, contentsItemArray, false, null, visiblePageNavigation, mItemClickListener);
		}

		return	layout;
	}

	private ContentsItemView createItem(HomeIconData homeIconData)
	{
		int			layoutId;
		ContentsItemView	item;

		switch (homeIconData.type)
		{
			// Facebook uses the account layout and the other types the image-and-text layout. Any
			// other type yields null.
			case HomeConst.TYPE_MEMO:
			case	HomeConst.TYPE_MEMO_GROUP:
			case	HomeConst.TYPE_FACEBOOK_DIRECT:
			case	HomeConst.TYPE_REMOCON:
			case	HomeConst.TYPE_REMOCON_GROUP:
			case	HomeConst.TYPE_REMOCON_MACRO:
				// 画像＋テキスト
				layoutId = R.layout.view_item_image_text;
				break;
			case	HomeConst.TYPE_FACEBOOK:
				// アカウント
				layoutId = R.layout.view_item_facebook_account;
				break;
			default :
				return null;
		}
		item = new ContentsItemView(this);
		// Every item gets the same block background and mItemClickListener, so a touch click and a
		// scan selection both end in onSelectItem.
		item.setupView(layoutId, R.drawable.background_block, -1, -1, mItemClickListener);

		if (layoutId == R.layout.view_item_image_text)
		{
			item.setImage(homeIconData.getDrawableIcon(this));
		}
		else if (layoutId == R.layout.view_item_facebook_account)
		{
			item.setFacebookImage(homeIconData.facebookId);
		}
		item.setText(homeIconData.name);

		// onSelectItem reads this HomeIconData back from the view to decide what to do.
		item.setData(homeIconData);

		return item;
	}

	/**
	 * Returns null for an unknown type. Otherwise it returns two flags for the base class:
	 * MAP_KEY_SCAN_STOP tells it whether to stop scanning, and MAP_KEY_INVOKE_POSITION tells it
	 * whether to act on the focus position.
	 */
	@Override
	protected SparseArray<Object> onSelectItem(ContentsItemView itemView)

	{
		boolean	stopScan = true;
		boolean	invokePosition = true;

		HomeIconData homeIconData = ((HomeIconData)(itemView.getData()));
		switch (homeIconData.type)
		{
			case HomeConst.TYPE_MEMO:
				// Set before leaving for another screen so onStop clears the scan focus; types
				// that stay on this screen leave it false.
				mIsStartActivity = true;
				// メモ編集
				startMemoContents(homeIconData);
				break;
			case HomeConst.TYPE_MEMO_GROUP:
				mIsStartActivity = true;
				// メモ一覧
				startMemoGroupContents(homeIconData);
				break;
			case	HomeConst.TYPE_FACEBOOK_DIRECT:
				// FBメッセージ送信
				stopScan = startFacebookDirectContents(homeIconData);
				invokePosition = false;
				break;
			case	HomeConst.TYPE_FACEBOOK:
				// FB通信起動
				boolean	isStart = startFacebookContents(homeIconData);
				if (isStart)
				{
					mIsStartActivity = true;
				}
				// If the token check or network check fails, the screen stays and scanning
				// continues, so both flags follow isStart.
				stopScan = isStart;
				invokePosition = stopScan;
				break;
			case	HomeConst.TYPE_REMOCON:
				// リモコン送信
				startRemoconContents(homeIconData);
				invokePosition = false;
				break;
			case	HomeConst.TYPE_REMOCON_GROUP:
				mIsStartActivity = true;
				// リモコンホーム表示
				startRemoconGroupContents(homeIconData);
				break;
			case	HomeConst.TYPE_REMOCON_MACRO:
				startRemoconMacroContents(homeIconData);
				invokePosition = false;
				break;
			default:
				return null;
		}
		SparseArray<Object> result = new SparseArray<Object>();

		// ScannManagerを停止するかしないかの制御、Viewクリック以外にフォーカス、選択があるとここで書き換えないと動作しない
		result.put(MAP_KEY_SCAN_STOP, stopScan);
		result.put(MAP_KEY_INVOKE_POSITION, invokePosition);

		return result;
	}

	private	void	startMemoContents(HomeIconData homeIconData)
	{
		// GA
		sendEventToGA(
				R.string.ga_event_category_function,
				R.string.ga_event_action_memo_edit,
				R.string.ga_event_label_memo_edit,
				null);
		Intent	intent = new Intent(this, MemoActivity.class);
		intent.putExtra(MemoActivity.EXTRA_MEMO_ID, homeIconData.releativeId);
		// REQUEST_CONTENTS_MEMO makes onActivityResult reload the icons and rebuild only the
		// current page when the result is RESULT_OK.
		startActivityForResult(intent, REQUEST_CONTENTS_MEMO);
		mIsStartActivity = true;
	}

	private	void	startMemoGroupContents(HomeIconData homeIconData)
	{
		Intent	intent = new Intent(this, MemoGroupActivity.class);
		intent.putExtra(MemoGroupActivity.EXTRA_GROUP_ID, homeIconData.releativeId);
		// REQUEST_CONTENTS results never reload the icon list; onActivityResult only resets focus
		// for them.
		startActivityForResult(intent, REQUEST_CONTENTS);
	}

	/**
	 * ＦＢへログインしているか、トークンの有効期限を確認します。<br>
	 * 引数：ｎｏｎｅ<br>
	 * 戻り値：boolean true：正常　false：異常<br>
	 * 「既にログイン済み」かつ「有効期限が切れていない」かつ「ネットワーク接続済み」の時のみ有効とし。<br>
	 * 画面遷移は行わない
	 */
	private	boolean	checkInvalidFacebookToken()
	{
		// DBよりAccessTokenの取得
		FacebookTokenData	tokenData = DatabaseManager.getInstance(this).getFacebookToken();
		// storedAccessTokenを返す
		if ((tokenData == null)
				||
				((tokenData.authToken == null)
						||
						(tokenData.authToken.equals(""))))
		{
			// 既にログイン済みでない
			ToastUtils.show(this, R.string.toast_facebook_not_login, Toast.LENGTH_LONG);
			return false;
		}
		// (2)利用可能日数のチェック
		long currentTime = (new Date()).getTime();
		// An expiry time equal to the current time already counts as expired, because of the >=
		// below.
		long expriedTime = tokenData.expriedDate.getTime();
		if (currentTime >= expriedTime)
		{
			// 有効期限が切れている
			ToastUtils.show(this, R.string.toast_facebook_expried_token, Toast.LENGTH_LONG);
			return false;
		}
		// (2)ネットワーク接続チェック
		if (!ValidUtils.isNetworkConnected(this))
		{
			// ネットワーク未接続
			ToastUtils.show(this, R.string.toast_not_network, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	private	boolean	startFacebookContents(HomeIconData homeIconData)
	{
		// Stays true; each failure path returns false directly after showing its toast.
		boolean	result = true;

		// DBよりAccessTokenの取得
		FacebookTokenData	tokenData = DatabaseManager.getInstance(this).getFacebookToken();
		// storedAccessTokenを返す
		if ((tokenData == null)
				||
				(tokenData.authToken == null)
				||
				(tokenData.authToken.equals("")))
		{
			// 既にログイン済みでない
			ToastUtils.show(this, R.string.toast_facebook_not_login, Toast.LENGTH_LONG);
			return false;
		}
		// (2)利用可能日数のチェック
		long currentTime = (new Date()).getTime();
		long expriedTime = tokenData.expriedDate.getTime();
		if (currentTime >= expriedTime)
		{
			// 有効期限が切れている
			ToastUtils.show(this, R.string.toast_facebook_expried_token, Toast.LENGTH_LONG);
			return false;
		}
		// (2)ネットワーク接続チェック
		if (!ValidUtils.isNetworkConnected(this))
		{
			// ネットワーク未接続
			ToastUtils.show(this, R.string.toast_not_network, Toast.LENGTH_LONG);
			return false;
		}
		Intent	intent = new Intent(this, FacebookMessageActivity.class);
		intent.putExtra(FacebookMessageActivity.EXTRA_FRIEND_ID, homeIconData.releativeId);
		// Opens the friend's message screen through the override below, which holds off selections
		// until onActivityResult.
		startActivityForResult(intent, REQUEST_CONTENTS);
		return	result;
	}
	
	private	boolean	startFacebookDirectContents(HomeIconData homeIconData)
	{
		boolean	result = true;

		// Returns before the dialog is shown, so a failed check neither opens the dialog nor
		// changes the ignore-select count.
		if (!checkInvalidFacebookToken())
		{
			return false;
		}
		showProgressDialog(R.string.dialog_title_send_fb_message, R.string.dialog_message_send_fb_message);

		// GA
		sendEventToGA(
			R.string.ga_event_category_function,
			R.string.ga_event_action_message_send,
			R.string.ga_event_label_direct_message,
			null);
		
		// With a connected manager the message is sent on the main thread and the dialog closed at
		// once. Otherwise connecting blocks, so ConnectChatRunnable connects, sends and closes the
		// dialog on a worker thread.
		if (mFBChatManager != null)
		{
			// チャット送信
			sendDirectMessage(homeIconData);
			closeProgressDialog();
		}
		else
		{
			// DBよりAccessTokenの取得
			FacebookTokenData facebookTokenData = DatabaseManager.getInstance(this).getFacebookToken();
			// The token is read again from the database; checkInvalidFacebookToken has just
			// confirmed it is present.
			mFBChatManager = new FacebookChatManager(this, facebookTokenData.authToken);
			ConnectChatRunnable connectChatRunnable = new ConnectChatRunnable(homeIconData);
			Thread	connectChatThread = new Thread(connectChatRunnable);
			connectChatThread.start();
		}
		return	result;
	}


	private	void	sendDirectMessage(HomeIconData homeIconData)
	{
		FacebookFriendData facebookFriendData = DatabaseManager.getInstance(this).getFacebookFriend(homeIconData.releativeId);
		mFBChatManager.sendMessage(facebookFriendData.account, facebookFriendData.message);
		// Posted through mShowMessageHandler because this method also runs on the
		// ConnectChatRunnable worker thread, where a toast cannot be shown directly.
		mShowMessageHandler.obtainMessage(0, R.string.toast_facebook_message_send, 0).sendToTarget();

		//サウンドFX
		if (mIsGeneralSoundEffect)
		{
			SoundEffect.getInstance(TopActivity.this).play(SoundEffect.FB_MESSAGE_SEND);
		}
	}

	private	void	startRemoconContents(HomeIconData homeIconData)
	{
		// Each path below ends in closeProgressDialog: a failed search, missing settings, a
		// mismatched device, or the send listener's taskFinish.
		showProgressDialog(R.string.dialog_title_send_command_message, R.string.dialog_message_send_command_message);

		// リモコンのタイプを判定
		SettingRemoconRegisterData registerData = SettingUtils.getRemoconData(getApplicationContext());
		// 命令を選択
		final RemoconCommandData commandData = DatabaseManager.getInstance(getApplicationContext()).getRemoconCommandData(homeIconData.releativeId);

		// iRemocon uses the plain remote search and its setting. Any other type uses the
		// smart-remote search and setting.
		if (registerData.type == RemoconConst.IREMOCON)
		{
			RemoconTaskSearchAddress taskSearchAddress = new RemoconTaskSearchAddress(getApplicationContext(), new RemoconTaskSearchAddress.RemoconTaskListener() {

				@Override
				public void taskFinish()
				{
					// リモコンアドレスを取得
					RemoconSettingData settingData = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.IREMOCON);
					// Sends only if the registered iRemocon has an IP and MAC address and the
					// command was learned on that MAC. For any other outcome, including a null
					// command, the dialog is closed without sending.
					if (settingData != null && (settingData.ipAddress != null && !settingData.ipAddress.equals("")) && (settingData.macAddress != null && !settingData.macAddress.equals(""))
							&& (commandData != null && settingData.macAddress.equals(commandData.macAdress)))
					{

						// The command goes to the address found by the search; the dialog is
						// closed only when the signal task reports that it finished.
						RemoconTaskSignal remoconTaskSignal = new RemoconTaskSignal(getApplicationContext(), RemoconTaskSignal.TYPE_SEND, commandData.command, settingData.ipAddress, commandData, false, false, true);
						remoconTaskSignal.setRemoconTaskListener(new RemoconTaskSignal.RemoconTaskListener() {

							@Override
							public void taskFinish()
							{
								closeProgressDialog();
							}
						});
						remoconTaskSignal.execute();
						// GA
						sendEventToGA(
								R.string.ga_event_category_function,
								R.string.ga_event_action_remocon_send,
								R.string.ga_event_label_remocon_command,
								null);
					}
					else
					{
						closeProgressDialog();
					}
				}

				@Override
				public void failFinish()
				{
					closeProgressDialog();
				}
			}, true, true);
			taskSearchAddress.execute();

			//サウンドFX
			if (mIsGeneralSoundEffect)
			{
				SoundEffect.getInstance(TopActivity.this).play(SoundEffect.REMOCON_SEND);
			}

		}
		else
		{
			SmartRemoconTaskSearchAddress smartTaskSearchAddress = new SmartRemoconTaskSearchAddress(getApplicationContext(), new SmartRemoconTaskSearchAddress.RemoconTaskListener() {

				@Override
				public void taskFinish()
				{
					// リモコンアドレスを取得
					RemoconSettingData settingData = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.SMART_REMOCON);
					if (settingData != null && (settingData.ipAddress != null && !settingData.ipAddress.equals("")) && (settingData.macAddress != null && !settingData.macAddress.equals(""))
							)
					{
						// A missing command or group closes the dialog without sending.
						RemoconGroupData groupData = (commandData == null) ? null : DatabaseManager.getInstance(getApplicationContext()).getRemoconGroupData(commandData.groupId);
						if(groupData != null)
						{
							SmartRemoconSettingData smartSetting = DatabaseManager.getInstance(getApplicationContext()).getSmartRemoconSetting(groupData.remoconId);
							// A smart remote command is sent only when the device behind its group
							// has a MAC address equal to the command's MAC.
							if(smartSetting != null && (smartSetting.macAdress != null && !smartSetting.macAdress.equals("")) && (commandData != null && smartSetting.macAdress.equals(commandData.macAdress)))
							{
							SmartRemoconTaskSignal remoconTaskSignal = new SmartRemoconTaskSignal(
								getApplicationContext(),
								new SmartRemoconTaskSignal.RemoconTaskListener() {

									@Override
									public void taskFinish()
									{
										closeProgressDialog();
									}
								},
								commandData,
								SmartRemoconTaskSignal.TYPE_SEND,
								settingData.ipAddress,
								commandData.command,
								false,
								false,
								true
							);
							remoconTaskSignal.execute();
							sendEventToGA(
								R.string.ga_event_category_function,
								R.string.ga_event_action_remocon_send,
								R.string.ga_event_label_remocon_command, 
								null
							);
							}
							else
							{
								closeProgressDialog();
							}
						}
						else
						{
							closeProgressDialog();
						}
					}
					else
					{
						closeProgressDialog();
					}
				}

				@Override
				public void failFinish()
				{
					closeProgressDialog();
				}
			}, true, true);
			smartTaskSearchAddress.execute();

			//サウンドFX
			if (mIsGeneralSoundEffect)
			{
				SoundEffect.getInstance(TopActivity.this).play(SoundEffect.REMOCON_SEND);
			}
		}
	}

	private	void	startRemoconGroupContents(HomeIconData homeIconData)
	{
		Intent	intent = new Intent(this, RemoconGroupActivity.class);
		intent.putExtra(RemoconGroupActivity.EXTRA_GROUP_ID, homeIconData.releativeId);
		startActivityForResult(intent, REQUEST_CONTENTS);
	}

	private	void	startRemoconMacroContents(HomeIconData homeIconData)
	{
		showProgressDialog(R.string.dialog_title_send_macro_message, R.string.dialog_message_send_macro_message);

		MacroGroupData	macroData = DatabaseManager.getInstance(this).getMacroGroupData(homeIconData.releativeId);
		// Each macro step refers to a stored command. It is sent only if its type matches the
		// registered remote type, so a macro built for another remote type sends nothing.
		ArrayList<MacroCommandData> macroList = DatabaseManager.getInstance(this).getMacroCommandList(macroData.id);
		final ArrayList<RemoconCommandData> commandList = new ArrayList<RemoconCommandData>();
		RemoconCommandData remoconCommandData;
		// リモコンのタイプを判定
		final SettingRemoconRegisterData registerData = SettingUtils.getRemoconData(getApplicationContext());
		// リモコンとコマンドのタイプを比較
		for (MacroCommandData macroCommandData : macroList)
		{
			// 設定中のリモコンと同じタイプのコマンドのみ送信対象にする
			remoconCommandData = DatabaseManager.getInstance(this).getRemoconCommandData(macroCommandData.commandId);
			if (registerData.type == remoconCommandData.type)
			{
				commandList.add(remoconCommandData);
			}
		}

		// GA
		sendEventToGA(
				R.string.ga_event_category_function,
				R.string.ga_event_action_remocon_send,
				R.string.ga_event_label_remocon_macro,
				commandList.size(),
				null);

		if (registerData.type == RemoconConst.IREMOCON)
		{
			RemoconTaskSearchAddress taskSearchAddress = new RemoconTaskSearchAddress(getApplicationContext(), new RemoconTaskSearchAddress.RemoconTaskListener() {

				@Override
				public void taskFinish()
				{
					// リモコンアドレスを取得
					RemoconSettingData remoconSetting = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.IREMOCON);
					if (remoconSetting != null && (remoconSetting.ipAddress != null && !remoconSetting.ipAddress.equals("")) && (remoconSetting.macAddress != null && !remoconSetting.macAddress.equals("")))
					{
						// Starts the chain at index 0; macroSend closes the dialog when the chain
						// ends.
						macroSend(remoconSetting, commandList, 0);
					}
					else
					{
						closeProgressDialog();
					}
				}

				@Override
				public void failFinish()
				{
					closeProgressDialog();
				}
			}, true, true);
			taskSearchAddress.execute();
		}
		else
		{
			SmartRemoconTaskSearchAddress smartTaskSearchAddress = new SmartRemoconTaskSearchAddress(getApplicationContext(), new SmartRemoconTaskSearchAddress.RemoconTaskListener() {

				@Override
				public void taskFinish()
				{
					// リモコンアドレスを取得
					RemoconSettingData remoconSetting = DatabaseManager.getInstance(getApplicationContext()).getRemoconSetting(RemoconConst.SMART_REMOCON);
					if (remoconSetting != null && (remoconSetting.ipAddress != null && !remoconSetting.ipAddress.equals("")) && (remoconSetting.macAddress != null && !remoconSetting.macAddress.equals("")))
					{
						macroSend(remoconSetting, commandList, 0);
					}
					else
					{
						closeProgressDialog();
					}
				}

				@Override
				public void failFinish()
				{
					closeProgressDialog();
				}
			}, true, true);
			smartTaskSearchAddress.execute();
		}
	}

	/**
	 * Sends commandList in order, one at a time: each signal task's completion calls this again
	 * with remoconCount + 1. With three commands it sends 0, 1 and 2, and the call with 3 closes
	 * the dialog; an empty list closes it at once.
	 */
	private	void	macroSend(
			final RemoconSettingData remoconSetting, 
			final ArrayList<RemoconCommandData> commandList,
			final int	remoconCount)
	{
		if (commandList.size() <= remoconCount)
		{
			closeProgressDialog();
		}
		else
		{

			// Played once per command, so a three-command macro plays the sound three times.
			if (mIsGeneralSoundEffect)
			{
				//サウンドFX
				SoundEffect.getInstance(TopActivity.this).play(SoundEffect.REMOCON_MACRO_SEND);
			}
			// メイン送信処理
			RemoconCommandData commandData = commandList.get(remoconCount);
			// The device type for each step comes from the stored setting passed in, not from the
			// type checked when the macro started.
			if (remoconSetting.type == RemoconConst.IREMOCON)
			{
				RemoconTaskSignal remoconTaskSignal = new RemoconTaskSignal(this,
						RemoconTaskSignal.TYPE_SEND, commandData.command, remoconSetting.ipAddress,
						commandData, false, true, true);
				remoconTaskSignal.setRemoconTaskListener(new RemoconTaskSignal.RemoconTaskListener()
				{

					@Override
					public void taskFinish()
					{
						// 再帰的に実行
						macroSend(remoconSetting, commandList, remoconCount + 1);
					}
				});
				remoconTaskSignal.execute();
			}
			else
			{
				SmartRemoconTaskSignal remoconTaskSignal = new SmartRemoconTaskSignal(
						this,
						new SmartRemoconTaskSignal.RemoconTaskListener() {

							@Override
							public void taskFinish()
							{
								// 再帰的に実行
								macroSend(remoconSetting, commandList, remoconCount + 1);
							}
						},
						commandData,
						SmartRemoconTaskSignal.TYPE_SEND,
						remoconSetting.ipAddress,
						commandData.command,
						false,
						true,
						true
					);
				remoconTaskSignal.execute();
			}
		}
	}

	/** プログレスダイアログの作成、表示を行う */
	private void showProgressDialog(int titleId, int messageId)
	{
		// Only the first call while no dialog is open raises the ignore-select count.
		if (mProgressDialog == null)
		{
			// ダイアログ表示中は選択イベントを無視する
			incrementIgnoreSelectEventCount();
			mProgressDialog = DialogUtils.createProgressDialog(this, titleId, messageId);
			mProgressDialog.show();
		}
	}

	/** プログレスダイアログを閉じる */
	private void closeProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Lowers the count raised by showProgressDialog; callers pair each show with one close.
		decrementIgnoreSelectEventCount();
	}
	/** 次の画面
	 * 次の画面に遷移している間は選択イベントを無視する
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// Each screen opened from here raises the ignore-select count; onActivityResult lowers it
		// again for this class's three request codes.
		incrementIgnoreSelectEventCount();

		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * startActivityForResultで起動した画面から戻った時に呼ばれる。<br>
	 * 結果がRESULT_OKの場合はホームアイコンを再読み込みし、フォーカス位置を初期化する。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only this class's own request codes are handled, so results for other callers of the
		// base class are left alone.
		if ((requestCode == REQUEST_CONTENTS) || (requestCode == REQUEST_CONTENTS_MEMO) || (requestCode == REQUEST_SETTING))
		{
			if ((resultCode == RESULT_OK) && (requestCode != REQUEST_CONTENTS))
			{
				// Page count is recomputed with the same rounding as in onCreate, because icons
				// may have been added or removed.
				mItemDataList = DatabaseManager.getInstance(this).getHomeIconLayoutList();
				mTotalPage = (mItemDataList.size() - 1) / HomeConst.ONE_PAGE_ITEM + 1;
				if (requestCode == REQUEST_CONTENTS_MEMO)
				{
					setupCurrentPage();
				}
				else if (requestCode == REQUEST_SETTING)
				{
					// A settings change can alter the page count, scan mode and header settings,
					// so the base class re-initialises from page 0 and updateView re-applies
					// visibility and restarts the weather fetch.
					mCurrentPage = 0;
					init();
					updateView();
				}
			}
			// フォーカス位置を初期化
			setInitFocusPosition();
			// Lowers the count raised when the screen was opened, whatever the result code.
			decrementIgnoreSelectEventCount();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// The back key's down event is not passed to the base dispatch, so neither the base
			// class nor the views receive it; all other keys and actions pass through.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected String getScreenName()
	{
		// Pages are counted from 0 internally, so page 0 is reported as screen 1.
		return getString(R.string.ga_view_top, mCurrentPage + 1);
	}

	/**
	 * Runs on a worker thread started by startFacebookDirectContents; it owns the connect step so
	 * the blocking connect stays off the main thread.
	 */
	private class ConnectChatRunnable implements Runnable
	{
		private HomeIconData mData;

		public ConnectChatRunnable(HomeIconData data)
		{
			mData = data;
		}

		@Override
		public void run()
		{
			boolean success = mFBChatManager.connect();
			if (success)
			{
				sendDirectMessage(mData);
			}
			else
			{
				mShowMessageHandler.obtainMessage(0, R.string.toast_facebook_chat_error, 0).sendToTarget();
				// Dropping the manager makes the next direct-message tap create and connect a new
				// one instead of reusing a failed connection.
				mFBChatManager = null;
			}
			// The dialog and the ignore-select count belong to the main thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					closeProgressDialog();
				}
			});
		}
	}

	private Handler mShowMessageHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg)
		{
			// arg1 carries a string resource id, which every sender in this class supplies.
			String message = getString(msg.arg1);
			ToastUtils.show(TopActivity.this, message, Toast.LENGTH_LONG);
		}

	};


	// タッチリスナー
	/**
	 * ダブルタップ検出時に設定画面を表示する。
	 *
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ダブルタップで設定画面を出す処理
			mGestureDetector.onTouchEvent(event);
			// Consuming every event, including the first down, makes the view keep sending the
			// rest of the touch sequence, which the detector needs to recognise a double tap.
			return true;
		}
	};

	// ダブルタップリスナー
	/**
	 * ダブルタップ検出時に設定画面を表示する。
	 *
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
	{

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// 設定画面を表示
			Intent intent = new Intent(TopActivity.this, SettingActivity.class);
			// REQUEST_SETTING means a RESULT_OK return reloads the icons, resets to page 0 and
			// re-applies the home settings.
			startActivityForResult(intent, REQUEST_SETTING);
			return true;
		}
	};
}
