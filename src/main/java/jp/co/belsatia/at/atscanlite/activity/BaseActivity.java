/*
 * Builds a switch-operated screen: at creation it reads saved settings, creates a scan manager for
 * the chosen scan mode, builds the current page of focus layouts and fills a status bar that
 * describes the mode. Switch presses arrive as keys, headset sound taps, Bluetooth service taps or
 * on-screen touches, and they pass through notifySelectEvent or the focus listener to the scan
 * manager. When an item is selected, the select-item handler asks the subclass what the item does,
 * may swap the page or layout, moves focus and restarts scanning. A counter of selections in
 * progress refuses new selects until that handler finishes, and onResume and onPause pair up the
 * idle timer and the input sources for each switch type.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothCallback;
import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothService;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.fragment.ContainerFragment;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.scan.AutoScanManager;
import jp.co.belsatia.at.atscanlite.scan.BaseScanManager;
import jp.co.belsatia.at.atscanlite.scan.CursorScanManager;
import jp.co.belsatia.at.atscanlite.scan.FocusListener;
import jp.co.belsatia.at.atscanlite.scan.NoneScanManager;
import jp.co.belsatia.at.atscanlite.scan.StepScanManager;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.sound.SoundEventManager;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.utils.GoogleAnalyticsUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ThemeUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.BorderingTextView;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import jp.co.belsatia.at.atscanlite.view.FocusBypassLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * Subclasses supply the content view id, the page contents, the title bar text and icon, the
 * analytics screen name and what a selected item does.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Keys in the SparseArray returned by onSelectItem; this one holds a BaseFocusLayout that
	 * becomes the new scanning root.
	 */
	protected static final int MAP_KEY_NEW_LAYOUT = 0;
	/**
	 * A Boolean under this key, when true, leaves scanning stopped after the selection is handled.
	 */
	protected static final int MAP_KEY_SCAN_STOP = 1;
	/**
	 * A Boolean under this key, when true, keeps focus on the selected item even if the
	 * invoke-position setting is off.
	 */
	protected static final int MAP_KEY_INVOKE_POSITION = 2;

	/**
	 * Formats the interval as seconds, e.g. 1500 ms gives 1.5f and "1.5", 1250 gives "1.25", and
	 * 2000 gives "2.0".
	 */
	protected static final DecimalFormat INTERVAL_FORMAT = new DecimalFormat("#0.0#");

	/**
	 * The layout that scanning walks; it can be the content child of the page rather than the page
	 * itself, see setupCurrentPage.
	 */
	protected BaseFocusLayout mRootLayout;
	/**
	 * Zero-based page index, moved by getFollowingPage and shown by the page indicator.
	 */
	protected int mCurrentPage;
	/**
	 * Page count used by getFollowingPage to wrap around; it stays 1 unless a subclass sets it.
	 */
	protected int mTotalPage = 1;
	protected RadioGroup mPageIndicator;

	/**
	 * When set, leaving the top layer in auto scan pauses scanning instead of wrapping around.
	 */
	protected boolean mIsStopAuto;
	/**
	 * True while auto scan is paused; the next select or window focus gain clears it and scanning
	 * restarts from the initial focus.
	 */
	protected boolean mIsPausingAutoScan;
	/**
	 * When set, leaving the top layer in auto scan finishes this activity unless it is the top
	 * screen.
	 */
	protected boolean mIsAutoBack;

	protected TextView mScanModeText;
	/**
	 * Interval in milliseconds: commitTime for step and cursor scan, intervalTime for auto scan,
	 * and unchanged for no scan.
	 */
	protected int mScanInterval;
	protected int mScanMode;
	protected int mBackScanCount;
	protected TextView mStepCountText;
	/**
	 * Last count shown by mUpdateStepCountHandler; it changes only while the manager is a
	 * StepScanManager.
	 */
	protected int mStepCount;
	protected boolean mIsSoundEffect;
	protected boolean mIsGeneralSoundEffect;
	protected boolean mIsInvokePosition;
	/**
	 * Above zero while a selection is being processed; onSelect raises it and the end of
	 * mSelectItemHandler lowers it.
	 */
	protected int mIgnoreSelectEventCount;

	/**
	 * Picks the input source that onResume registers and onPause releases, and whether
	 * dispatchKeyEvent turns keys into selects.
	 */
	protected int mSwitchType;

	protected BaseScanManager mScanManager;

	/**
	 * Idle timer that returns to the top screen; null when it is not running.
	 */
	protected Timer mNoOperationTimer;

	/**
	 * Whether the current page has an option item layout; setupCurrentPage and
	 * setInitFocusPosition choose their scanning root from it.
	 */
	protected boolean mIsExistOptionItem;

	protected SoundEventManager mSoundEventManager;
	/**
	 * Seeded from the sticky headset broadcast in init and kept current by mHeadsetPlugReceiver;
	 * registerSoundEvent acts only while it is true.
	 */
	protected boolean mIsHeadsetPlugConnected;

	/**
	 * Proxy to the bound Bluetooth service, set on connect and cleared on disconnect.
	 */
	protected IBluetoothService mIBluetoothService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Display metrics are set before the content view is inflated and before init builds the
		// pages.
		AtScanUtils.setupDisplayMetrics(getResources());

		super.onCreate(savedInstanceState);

		setContentView(getContentViewId());

		// Settings are read here at creation, not on resume, so a setting change applies once the
		// activity is created again.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A subclass returns null from getScreenName to skip the analytics view.
		if (getScreenName() != null) {
			GoogleAnalyticsUtils.sendView(getApplicationContext(), getScreenName());
		}

		// The idle timer restarts on every resume; onPause cancels it.
		startNoOperationTimer();

		// The microphone switch listens for headset sound events, the AT switch binds the Bluetooth
		// service, and the wireless switch box is handled by key events in dispatchKeyEvent. onPause must undo exactly what is
		// registered here.
		switch (mSwitchType) {
			case SwitchState.MIC_TERMINAL:
				registerSoundEvent();

				IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
				registerReceiver(mHeadsetPlugReceiver, filter);
				break;

			case SwitchState.AT_SWITCH:
				bindBluetoothService();
				break;
		}
	}

	/**
	 * Scanning starts when the window gains focus rather than in onResume; a paused auto scan
	 * first gets its status colour back and its focus reset, so it resumes from the start.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			if (mIsPausingAutoScan) {
				// ステータスバーの色を戻す
				mSetTextColorHandler.obtainMessage(0, R.color.status_bar_font, 0, mScanModeText).sendToTarget();

				// 一時停止を解除する
				mIsPausingAutoScan = false;

				setInitFocusPosition();
			}

			// startScan runs on every focus gain, and onPause is what stops it again.
			startScan();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Scanning stops before the input sources are released, so no scan step runs while the
		// screen is paused.
		mScanManager.stopScan();

		cancelNoOperationTimer();

		switch (mSwitchType) {
			case SwitchState.MIC_TERMINAL:
				unregisterReceiver(mHeadsetPlugReceiver);
				unregisterSoundEvent();
				break;

			case SwitchState.AT_SWITCH:
				unbindBluetoothService();
				break;
		}
	}

	/**
	 * Hook for subclasses that need extra work when scanning starts.
	 */
	protected void startScan() {
		mScanManager.startScan();
	}

	/**
	 * Order matters: setupScanMode creates mScanManager before setupCurrentPage and
	 * setInitFocusPosition use it, and setupStatusBar reads the fields that setupScanMode set.
	 */
	protected void init() {
		// スリープを無効化
		if(SettingUtils.getGeneralData(this).autoSleep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		mSwitchType = SettingUtils.getSwitchData(this).type;
		SettingScanData scanData = SettingUtils.getScanData(this);

		setupScanMode(scanData);

		// テーマに応じた背景を設定
		ImageView imageView = (ImageView) findViewById(R.id.imageView_background);
		if(imageView != null) {
			imageView.setImageResource(ThemeUtils.getThemeDrawableId(this, SettingUtils.getHomeData(this).theme));
		}

		mPageIndicator = (RadioGroup) findViewById(R.id.radioGroup_page_indicator);
		setupCurrentPage();

		setInitFocusPosition();

		mIsGeneralSoundEffect = SettingUtils.getGeneralData(this).soundEffect;

		setupStatusBar();

		if (mSwitchType == SwitchState.MIC_TERMINAL) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			// registerReceiver with a null receiver returns the last sticky headset intent without
			// registering anything; a state extra of 1 means plugged in, and no intent counts as
			// unplugged.
			Intent intent = registerReceiver(null, filter);
			mIsHeadsetPlugConnected = (intent != null) &&  (intent.getIntExtra("state", 0) == 1);
		}
	}

	/**
	 * Fields that a branch does not set keep their earlier values; for example, cursor scan leaves
	 * mBackScanCount and mIsAutoBack untouched.
	 */
	protected void setupScanMode(SettingScanData scanData) {
		// スキャンモードを設定
		mScanMode = scanData.type;

		// Any other type means no scanning. Each cast relies on the settings object for that type
		// being the matching subclass.
		if (scanData.type == ScanState.STEP_SCAN) {
			SettingStepScanData stepData = (SettingStepScanData) scanData;

			mScanInterval = stepData.commitTime;
			mBackScanCount = stepData.backscanCount;
			mIsSoundEffect = stepData.soundEffect;
			mIsInvokePosition = stepData.invokePosition;

			mScanManager = new StepScanManager(
				this, mScanInterval, mBackScanCount, mIsSoundEffect
			);
		} else if (scanData.type == ScanState.AUTO_SCAN) {
			SettingAutoScanData autoData = (SettingAutoScanData) scanData;

			mScanInterval = autoData.intervalTime;
			mBackScanCount = autoData.backscanCount;
			mIsAutoBack = autoData.autoback;
			mIsSoundEffect = autoData.soundEffect;
			mIsInvokePosition = autoData.invokePosition;
			mIsStopAuto = autoData.stopAuto;

			mScanManager = new AutoScanManager(
				this, mScanInterval, mBackScanCount, mIsSoundEffect
			);
		} else if (scanData.type == ScanState.CURSOR_SCAN) {
			SettingCursolScanData cursolData = (SettingCursolScanData) scanData;

			mScanInterval = cursolData.commitTime;
			mIsSoundEffect = cursolData.soundEffect;
			mIsInvokePosition = cursolData.invokePosition;

			// Cursor scan also gets the on-screen direction pad layout, which setupFocusOperation
			// shows only in this mode.
			mScanManager = new CursorScanManager(
				this, (FocusLayout) findViewById(R.id.focusLayout_focus_operation_for_cursor_scan),
				mScanInterval, mIsSoundEffect, mIsInvokePosition
			);
		} else {
			mScanManager = new NoneScanManager();
		}

		// Whatever manager was built reports its selections and layer changes through
		// mFocusListener.
		mScanManager.setFocusListener(mFocusListener);
	}

	/**
	 * Builds the page for mCurrentPage through the subclass and fills its title bar; the full page
	 * goes to the fragment, while mRootLayout may be narrowed to the content part.
	 */
	protected void setupCurrentPage() {
		mRootLayout = createPageItem(mCurrentPage);

		// タイトルバーの表示設定
		boolean isExistTitleBar = false;
		String title = getTitleBarText(mCurrentPage);

		if(title != null) {
			isExistTitleBar = true;

			BorderingTextView textView = (BorderingTextView) mRootLayout.findViewById(R.id.textView_title_bar);
			textView.setText(title);
		}

		int iconId = getTitleBarIcon(mCurrentPage);
		// -1 from getTitleBarIcon means no icon.
		if(iconId != -1) {
			ImageView imageView = (ImageView) mRootLayout.findViewById(R.id.imageView_title_bar);
			imageView.setImageResource(iconId);
		}
	
		// The option item is looked up on the whole page, before mRootLayout may be narrowed
		// below.
		mIsExistOptionItem = (mRootLayout.findViewById(R.id.focusLayout_option_item) != null);
		BaseFocusLayout pageItem = mRootLayout;
		// With a title bar and no option item, child 1 is taken as the content; clearing its
		// parent link makes it the top of the focus tree, so scanning skips the title bar.
		if (isExistTitleBar && !mIsExistOptionItem) {
			// タイトルバーだけがある場合はコンテンツの領域だけを取り出す
			mRootLayout = (BaseFocusLayout) mRootLayout.getChildAt(1);
			mRootLayout.setParentLayout(null);
		}

		// pageItem still holds the whole page, title bar included, even when mRootLayout now
		// points at its content child.
		setPageItem(pageItem);
	}

	/**
	 * Wraps the layout in a ContainerFragment passed as a Serializable argument; replace swaps out
	 * the previous page's fragment, and commit applies the change asynchronously.
	 */
	protected void setPageItem(BaseFocusLayout rootLayout) {
		ContainerFragment fragment = new ContainerFragment();
		Bundle args = new Bundle();
		args.putSerializable("root_layout", rootLayout);
		fragment.setArguments(args);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.relativeLayout_focusLayout_container, fragment);
		ft.commit();
	}

	/**
	 * Puts focus at its starting point for the current mode; notifySelectEvent,
	 * onWindowFocusChanged and setNextFocusLayout all call it to restart from the top.
	 */
	protected void setInitFocusPosition() {
		if (mScanManager instanceof CursorScanManager) {
			// 初期フォーカス(ID 0)、なければオプション項目(ID 1000)
			View item = mRootLayout.findViewById(FocusGroupUtils.ITEM_1);
			View optionitem = mRootLayout.findViewById(FocusGroupUtils.ITEM_OPTION_1);
			// In cursor scan, focus goes to ITEM_1 if it is a FocusLayout, else to the first
			// option item, else it stays where the manager has it.
			if(item instanceof FocusLayout) {
				mScanManager.setCurrentFocusLayoutForCursorScan((FocusLayout)item);
			} else if(optionitem != null) {
				mScanManager.setCurrentFocusLayoutForCursorScan((FocusLayout)optionitem);
			}
			mScanManager.setCurrentFocusLayout(null, 0);
		} else {
			// With an option item, child 1 is the content; a FocusBypassLayout there makes
			// scanning start from the whole root instead.
			if(mIsExistOptionItem) {
				// オプション項目がある場合は2番目の子をコンテンツとして扱う
				BaseFocusLayout contents = (BaseFocusLayout)mRootLayout.getChildAt(1);
				if(!(contents instanceof FocusBypassLayout)) {
					mScanManager.setCurrentFocusLayout(contents, 0);
				} else {
					mScanManager.setCurrentFocusLayout(mRootLayout, 0);
				}
			} else {
				mScanManager.setCurrentFocusLayout(mRootLayout, 0);
			}
		}
	}

	/**
	 * Fills the status bar text from the fields set by setupScanMode, then setupStatusBarIcon sets
	 * the icons and the operation buttons.
	 */
	protected void setupStatusBar() {
		// スキャン設定を表示
		mScanModeText = (TextView) findViewById(R.id.textView_scan_mode);

		String scanMode;
		if(mScanMode == ScanState.STEP_SCAN) {
			scanMode = getString(R.string.status_bar_mode_step);
		} else if (mScanMode == ScanState.AUTO_SCAN) {
			scanMode = getString(R.string.status_bar_mode_auto);
		} else if (mScanMode == ScanState.CURSOR_SCAN) {
			scanMode = getString(R.string.status_bar_mode_cursor);
		} else {
			scanMode = getString(R.string.status_bar_mode_none_scan);
		}
		mScanModeText.setText(scanMode);

		int fontColor = getResources().getColor(R.color.status_bar_font);
		// e.g. mScanInterval 2500 gives 2.5f, shown as "2.5".
		String strInterval = INTERVAL_FORMAT.format(((float)mScanInterval / 1000));

		TextView intervalView = (TextView) findViewById(R.id.textView_scan_interval);
		intervalView.setTextColor(fontColor);

		String interval;
		// Auto scan labels the value as an interval, step and cursor scan as a commit time; with
		// no scan the text is kept but made transparent, so it still takes up its space.
		if (mScanMode == ScanState.AUTO_SCAN) {
			interval = getString(R.string.status_bar_interval, strInterval);
		} else if (mScanMode == ScanState.STEP_SCAN || mScanMode == ScanState.CURSOR_SCAN) {
			interval = getString(R.string.status_bar_commit_time, strInterval);
		} else {
			interval = getString(R.string.status_bar_interval, strInterval);
			intervalView.setTextColor(Color.TRANSPARENT);
		}
		intervalView.setText(interval);

		TextView backCountView = (TextView) findViewById(R.id.textView_scan_back_count);
		backCountView.setTextColor(fontColor);
		String backCount;
		// The back-scan count is shown only for step and auto scan; other modes show 0 in a
		// transparent colour.
		if(mScanMode == ScanState.STEP_SCAN || mScanMode == ScanState.AUTO_SCAN) {
			backCount = getString(R.string.status_bar_back_count, mBackScanCount);
		} else {
			backCount = getString(R.string.status_bar_back_count, 0);
			backCountView.setTextColor(Color.TRANSPARENT);
		}
		backCountView.setText(backCount);

		setupStatusBarIcon();
	}

	/**
	 * Shows the step count for step scan or the auto-back icon for auto scan, then the scan sound,
	 * invoke-position and general sound icons, and finally sets up the operation buttons.
	 */
	protected void setupStatusBarIcon() {
		// ステップスキャンの場合はステップ数を、自動スキャンの場合は自動バック状態を表示
		ViewGroup autoState = (ViewGroup) findViewById(R.id.linearLayout_scan_step_count);
		ImageView autoBack = (ImageView) findViewById(R.id.imageView_scan_auto_back);

		if (mScanMode == ScanState.STEP_SCAN) {
			mStepCountText = (TextView) findViewById(R.id.textView_scan_step_count);

			// The step count display starts at 0 through the handler, which runs the update on its
			// looper.
			mUpdateStepCountHandler.obtainMessage(0, 0, 0).sendToTarget();
			autoState.setVisibility(View.VISIBLE);
			autoBack.setVisibility(View.GONE);
		} else if (mScanMode == ScanState.AUTO_SCAN) {
			if (mIsAutoBack) {
				autoBack.setImageResource(R.drawable.icon_ctrl_autoback);
			} else {
				autoBack.setImageResource(R.drawable.icon_ctrl_autoback_off);
			}

			autoState.setVisibility(View.GONE);
			autoBack.setVisibility(View.VISIBLE);
		} else {
			autoState.setVisibility(View.GONE);
			// With no scan the auto-back icon is INVISIBLE rather than GONE, so the icons after it
			// keep their positions.
			autoBack.setVisibility(View.INVISIBLE);
		}

		// スキャンなしの場合はサウンドエフェクト状態を非表示
		ImageView scanSoundEffect = (ImageView) findViewById(R.id.imageView_scan_sound_effect);
		if (mScanMode == ScanState.NONE_SCAN) {
			scanSoundEffect.setVisibility(View.INVISIBLE);
		} else {
			if (mIsSoundEffect) {
				scanSoundEffect.setImageResource(R.drawable.icon_ctrl_scan_sound);
			} else {
				scanSoundEffect.setImageResource(R.drawable.icon_ctrl_scan_sound_off);
			}

			scanSoundEffect.setVisibility(View.VISIBLE);
		}
		// スキャンなしの場合は起動位置状態を非表示
		ImageView invokePosition = (ImageView) findViewById(R.id.imageView_scan_invoke_position);
		if (mScanMode == ScanState.NONE_SCAN) {
			invokePosition.setVisibility(View.INVISIBLE);
		} else {
			if (mIsInvokePosition) {
				invokePosition.setImageResource(R.drawable.icon_ctrl_scan_position);
			} else {
				invokePosition.setImageResource(R.drawable.icon_ctrl_scan_position_off);
			}

			invokePosition.setVisibility(View.VISIBLE);
		}
		// サウンドエフェクト状態を適用
		int generalSE;
		if(mIsGeneralSoundEffect) {
			generalSE = R.drawable.icon_ctrl_soundeffect;
		} else {
			generalSE = R.drawable.icon_ctrl_soundeffect_off;
		}

		ImageView soundEffect = (ImageView) findViewById(R.id.imageView_general_sound_effect);
		soundEffect.setImageResource(generalSE);

		setupFocusOperation();
	}

	/**
	 * Step and auto scan show one decide button five status-bar heights wide, e.g. height 48 px
	 * gives 240 x 48; cursor scan shows up, down, left, right and decide buttons, each a square of
	 * that height.
	 */
	protected void setupFocusOperation() {
		View operation = findViewById(R.id.focusLayout_focus_operation);
		View operationForCursorScan = findViewById(R.id.focusLayout_focus_operation_for_cursor_scan);

		int height = getResources().getDimensionPixelSize(R.dimen.status_bar_height);

		if ((mScanMode == ScanState.STEP_SCAN) || (mScanMode == ScanState.AUTO_SCAN)) {
			operation.setVisibility(View.VISIBLE);
			operationForCursorScan.setVisibility(View.GONE);

			FocusLayout deciderItem = (FocusLayout) findViewById(R.id.focusLayout_focus_decide);
			setupFocusOperationItem(deciderItem, R.drawable.icon_ctrl_scan_icon_done, 5 * height, height);

		} else if (mScanMode == ScanState.CURSOR_SCAN) {
			operationForCursorScan.setVisibility(View.VISIBLE);
			operation.setVisibility(View.GONE);

			FocusLayout upItem = (FocusLayout) findViewById(R.id.focusLayout_focus_up);
			setupFocusOperationItem(upItem, R.drawable.icon_ctrl_scan_icon_up, height, height);

			FocusLayout downItem = (FocusLayout) findViewById(R.id.focusLayout_focus_down);
			setupFocusOperationItem(downItem, R.drawable.icon_ctrl_scan_icon_down, height, height);

			FocusLayout leftItem = (FocusLayout) findViewById(R.id.focusLayout_focus_left);
			setupFocusOperationItem(leftItem, R.drawable.icon_ctrl_scan_icon_left, height, height);

			FocusLayout rightItem = (FocusLayout) findViewById(R.id.focusLayout_focus_right);
			setupFocusOperationItem(rightItem, R.drawable.icon_ctrl_scan_icon_right, height, height);

			FocusLayout decideItem = (FocusLayout) findViewById(R.id.focusLayout_focus_decide_for_cursor_scan);
			setupFocusOperationItem(decideItem, R.drawable.icon_ctrl_scan_icon_done, height, height);

		} else {
			operation.setVisibility(View.GONE);
			operationForCursorScan.setVisibility(View.GONE);
		}
	}

	/**
	 * The parent's first child must be a ContentsItemView; its click goes to
	 * mFocusOperationClickListener, and it keeps a link back to the parent layout.
	 */
	protected void setupFocusOperationItem(FocusLayout parent, int iconId, int width, int height) {
		ContentsItemView itemView = (ContentsItemView) parent.getChildAt(0);
		itemView.setupView(R.layout.view_item_image, R.drawable.icon_ctrl_scan_icon_background, width, height, null);

		itemView.setImage(iconId);
		itemView.setParentLayout(parent);
		itemView.setOnClickListener(mFocusOperationClickListener);
	}

	/**
	 * Places focus after a selection: back to the initial position, unless the invoke-position
	 * setting or the subclass result asks to stay on the selected item.
	 */
	protected void setNextFocusLayout(boolean isPageChanged, FocusLayout selectFocusLayout, boolean invokePosition) {
		if (!mIsInvokePosition && !invokePosition) {
			setInitFocusPosition();
		} else {
			FocusLayout nextFocus = selectFocusLayout;
			BaseFocusLayout parent = mRootLayout;
			int focusIndex = 0;

			// After a page change the selected layout belongs to the old page, so the layout with
			// the same id is looked up in the new root.
			if(isPageChanged) {
				nextFocus = (FocusLayout)mRootLayout.findViewById(selectFocusLayout.getId());
			} 
			boolean cursorScanMode = (mScanManager instanceof CursorScanManager);
			// Layer-based scanning needs the group that contains the item and the item's index in
			// it; cursor scan takes the item itself.
			if(!cursorScanMode) {
				parent = FocusGroupUtils.getFocusLayoutParent(nextFocus);
				// An item with no group parent is placed under the root layout.
				if(parent == null) parent = mRootLayout;

				focusIndex = FocusGroupUtils.getFocusLayoutIndex(nextFocus, parent);
			}
			if (cursorScanMode) {
				mScanManager.setCurrentFocusLayoutForCursorScan(nextFocus);
			} else {
				mScanManager.setCurrentFocusLayout(parent, focusIndex);
			}
		}
	}

	/**
	 * Moves one page for the previous and next page ids with wraparound; with mTotalPage 3,
	 * previous from 0 gives -1, then 2, and next from 2 gives 3, then 0. Any other id returns the
	 * page unchanged.
	 */
	protected int getFollowingPage(int currentPage, int operationId) {
		int result = currentPage;

		// 2000: 前ページ、2001: 次ページ
		if(operationId == FocusGroupUtils.ITEM_PREVIOUS_PAGE) {
			--result;
			if(result < 0) {
				result = mTotalPage - 1;
			}
		} else if(operationId == FocusGroupUtils.ITEM_NEXT_PAGE) {
			++result;
			if(result >= mTotalPage) {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Does nothing if the layout has no indicator; fewer than 2 pages hides it.
	 */
	protected void setupPageIndicator(int pageCount, int currentPage) {
		if(mPageIndicator == null) return;

		if(pageCount < 2) {
			mPageIndicator.setVisibility(View.GONE);
		} else {
			// Rebuilt on every call with one non-clickable button per page, so old buttons never
			// pile up.
			mPageIndicator.removeAllViews();
			for(int i = 0; i < pageCount; ++i) {
				RadioButton button = new RadioButton(this);
				button.setButtonDrawable(R.drawable.page_indicator_item);
				button.setClickable(false);

				mPageIndicator.addView(button);
			}

			setCurrentPageForPageIndicator(currentPage);

			mPageIndicator.setVisibility(View.VISIBLE);
		}
	}

	protected void setCurrentPageForPageIndicator(int currentPage) {
		if(mPageIndicator != null) {
			// An index past the last button is ignored; checking a button in a RadioGroup unchecks
			// the others.
			if(mPageIndicator.getChildCount() > currentPage) {
				((RadioButton)mPageIndicator.getChildAt(currentPage)).setChecked(true);
			}
		}
	}

	/**
	 * A select is refused while another selection is being processed or while the activity is
	 * finishing.
	 */
	protected boolean isPermitSelectEvent() {
		return !isIgnoreSelectEvent() && !isFinishing();
	}

	protected boolean isIgnoreSelectEvent() {
		return mIgnoreSelectEventCount > 0;
	}

	protected void incrementIgnoreSelectEventCount() {
		++mIgnoreSelectEventCount;
	}

	/**
	 * The counter stops at zero, so an extra decrement cannot make it negative.
	 */
	protected void decrementIgnoreSelectEventCount() {
		if(mIgnoreSelectEventCount > 0) {
			--mIgnoreSelectEventCount;
		}
	}

	/**
	 * Each call restarts the idle countdown, so every select or button press pushes the return to
	 * the top screen further away.
	 */
	protected void startNoOperationTimer() {
		// The top screen has no timer because it is already the destination.
		if(this instanceof TopActivity) {
			return;
		}

		cancelNoOperationTimer();

		int backTime = SettingUtils.getGeneralData(this).topBackTime;
		// topBackTime is in minutes and 0 turns the timer off; e.g. 3 schedules after 3 * 60 *
		// 1000 = 180000 ms.
		if(backTime == 0) {
			return;
		}

		// The timer thread is a daemon thread, and the activity is started from it rather than
		// from the main thread.
		mNoOperationTimer = new Timer(true);
		mNoOperationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent =new Intent(BaseActivity.this, TopActivity.class);
				// CLEAR_TOP reuses an existing top screen in the task and finishes the activities
				// above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}, backTime * 60 * 1000);
	}

	protected void cancelNoOperationTimer() {
		if(mNoOperationTimer != null) {
			mNoOperationTimer.cancel();
			mNoOperationTimer = null;
		}
	}

	/**
	 * Voice input results from the Bluetooth service reach this method through
	 * mResultVoiceInputHandler.
	 */
	protected void onResultSpeechRecognize(String[] voiceInputResult) {
		// 音声入力の結果はサブクラスで必要に応じて処理する
	}

	/**
	 * Path for a physical switch press from keys, the headset or Bluetooth; the idle timer
	 * restarts even when the select is refused.
	 */
	protected void notifySelectEvent() {
		startNoOperationTimer();

		if(isPermitSelectEvent()) {
			// While auto scan is paused, a press only resumes scanning from the initial focus with
			// a start sound, and nothing is selected.
			if (mIsPausingAutoScan) {
				setInitFocusPosition();

				mScanManager.startScan();

				// 再開の音を鳴らす
				SoundEffect.getInstance(this).play(SoundEffect.SCAN_START);

				// ステータスバーの色を戻す
				mSetTextColorHandler.obtainMessage(0, R.color.status_bar_font, 0, mScanModeText).sendToTarget();

				mIsPausingAutoScan = false;
			} else {
				// mStepCount is raised through the handler, so the field changes only when the
				// message is handled, and only in step scan.
				mUpdateStepCountHandler.obtainMessage(0, mStepCount +1, 0).sendToTarget();
				mScanManager.onSelectEvent();
			}
		}
	}

	/**
	 * Touch path: it skips the manager's select event and goes straight to onSelect, which stops
	 * scanning; mSelectItemHandler restarts it later unless the subclass asks not to.
	 */
	protected void notifySelectEventByTouchOperation(ContentsItemView itemView) {
		startNoOperationTimer();

		if(!isPermitSelectEvent()) {
			return;
		}

		// 一時停止中の場合
		if (mIsPausingAutoScan) {
			// ステータスバーの色を戻す
			mSetTextColorHandler.obtainMessage(0, R.color.status_bar_font, 0, mScanModeText).sendToTarget();

			// 一時停止を解除する
			mIsPausingAutoScan = false;
		}

		if(mIsGeneralSoundEffect) {
			SoundEffect.getInstance(this).play(SoundEffect.CONTENTS_ITEM_CLICK);
		}

		// スキャンイベントは発生させない
		mFocusListener.onSelect(itemView);
	}

	/**
	 * For the wireless switch box, the listed keys are used up on both press and release, but only
	 * the press selects, so one key press gives one select; other keys and switch types go to the
	 * default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatched = false;

		// スイッチ種別3の場合だけ特定のキーを選択操作として扱う
		if(mSwitchType == SwitchState.WIRELESS_SWITCH_BOX) {

			/*
			 * 選択操作として扱うキーコード
			 * ・数字キー： KEYCODE_0 ~ KEYCODE_9
			 * ・スペースキー： KEYCODE_SPACE
			 * ・H, J, K, Lキー
			 */
			int code = event.getKeyCode();
			if(	(code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) || code == KeyEvent.KEYCODE_SPACE ||
					code == KeyEvent.KEYCODE_H || code == KeyEvent.KEYCODE_J ||
					code == KeyEvent.KEYCODE_K || code == KeyEvent.KEYCODE_L) {
				// Only the press selects, so one key stroke gives one select.
				if(event.getAction() == KeyEvent.ACTION_DOWN) notifySelectEvent();
				dispatched = true;
			}
		}

		if(!dispatched) {
			dispatched = super.dispatchKeyEvent(event);
		}

		return dispatched;
	}

	/**
	 * Registers only while a headset is plugged in; a second call while registered does nothing.
	 */
	protected void registerSoundEvent() {
		if(mIsHeadsetPlugConnected) {
			if(mSoundEventManager == null) {
				mSoundEventManager = SoundEventManager.getInstance(this);
				mSoundEventManager.registerSoundEventListener(mSoundEventListener);
			}
		}
	}

	/**
	 * Clearing the field lets registerSoundEvent register again after the headset is plugged back
	 * in.
	 */
	protected void unregisterSoundEvent() {
		if(mSoundEventManager != null) {
			mSoundEventManager.unregisterSoundEventListener(mSoundEventListener);
			mSoundEventManager = null;
		}
	}

	/**
	 * The intent action is the service interface's class name.
	 */
	protected void bindBluetoothService() {
		Intent intent = new Intent(IBluetoothService.class.getName());
		// The host binds services by explicit intents only; the package names this app's own.
		intent.setPackage(getPackageName());
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The service is unbound first, then the callback is unregistered through the stored proxy; a
	 * RemoteException is logged, not thrown.
	 */
	protected void unbindBluetoothService() {
		unbindService(mServiceConnection);

		if(mIBluetoothService != null) {
			try {
				mIBluetoothService.unregisterCallback(mBluetoothCallback);
			} catch (RemoteException e) {
				LogUtils.e(getApplicationContext(), BaseActivity.class, e.toString(), e);
			}
		}
	}

	/**
	 * Sends an analytics event whose category, action and label are string resources.
	 */
	protected void sendEventToGA(int categoryId, int actionId, int labelId, Long value){
		GoogleAnalyticsUtils.sendEvent(
				getApplicationContext(),
				getString(categoryId),
				getString(actionId),
				getString(labelId),
				value);
	}

	/**
	 * The label resource is a format string filled with checkNo.
	 */
	protected void sendEventToGA(int categoryId, int actionId, int labelId, int checkNo, Long value){
		GoogleAnalyticsUtils.sendEvent(
				getApplicationContext(),
				getString(categoryId),
				getString(actionId),
				getString(labelId, checkNo),
				value);
	}

	protected void sendEventToGA(int categoryId, int actionId, int labelId, String checkNo, Long value){
		GoogleAnalyticsUtils.sendEvent(
				getApplicationContext(),
				getString(categoryId),
				getString(actionId),
				getString(labelId, checkNo),
				value);
	}


	/* abstract methods */

	protected abstract int getContentViewId();

	/**
	 * For this and getTitleBarIcon, null text means no title bar, and an icon of -1 means no icon.
	 */
	protected abstract String getTitleBarText(int pageNo);
	protected abstract int getTitleBarIcon(int pageNo);
	/**
	 * Called on every page change, so each call builds a fresh layout tree.
	 */
	protected abstract BaseFocusLayout createPageItem(int pageNo);

	protected abstract String getScreenName();
	/**
	 * Returns null, or values under the MAP_KEY constants that mSelectItemHandler reads.
	 */
	protected abstract SparseArray<Object> onSelectItem(ContentsItemView itemView);


	/* inner classes and fields */

	protected Handler mUpdateStepCountHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (mStepCountText != null) {
				if (mScanManager instanceof StepScanManager) {
					mStepCount = msg.arg1;
					mStepCountText.setText(String.valueOf(mStepCount));
				} else {
					mStepCountText.setText("0");
				}
			}
		}
	};

	/**
	 * Handles the on-screen operation buttons: cursor scan gets the pressed button so the manager
	 * can act on that direction or decide, step and auto scan treat any press as a switch press,
	 * and no scan ignores it.
	 */
	protected View.OnClickListener mFocusOperationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startNoOperationTimer();

			if (mScanManager instanceof NoneScanManager) {
				return;
			} else if (mScanManager instanceof CursorScanManager) {
				((CursorScanManager) mScanManager).notifyFocusOperationSelectEvent((ContentsItemView) v);
			} else {
				notifySelectEvent();
			}
		}
	};

	/**
	 * onSelect blocks further selects, stops scanning and hands the item to mSelectItemHandler, so
	 * the handling runs after the manager's call returns.
	 */
	protected FocusListener mFocusListener = new FocusListener() {
		@Override
		public void onSelect(ContentsItemView itemView) {
			if(isPermitSelectEvent()) {
				incrementIgnoreSelectEventCount();
				mScanManager.stopScan();

				// ステップ数を0にする
				mUpdateStepCountHandler.obtainMessage(0,0,0).sendToTarget();

				mSelectItemHandler.obtainMessage(0, itemView).sendToTarget();
			}
		}

		// Returns false when the activity finishes or auto scan pauses, and true otherwise.
		@Override
		public boolean onChangeLayer(BaseFocusLayout newFocusLayout,
									 boolean isReturnParent) {

			mUpdateStepCountHandler.obtainMessage(0, 0, 0).sendToTarget();

			// Only leaving the top layer, with no parent to return to, reaches the auto-back and
			// pause handling below.
			if(!isReturnParent || newFocusLayout != null) {
				return true;
			}

			// トップ以外は終了(finish)する
			if(mScanMode == ScanState.AUTO_SCAN && mIsAutoBack && !(BaseActivity.this instanceof TopActivity)) {
				// Auto-back finishes any screen but the top one when scanning leaves its top
				// layer.
				finish();
				return false;
			}

			// Pausing clears the focus and tints the mode text; notifySelectEvent or a window
			// focus gain resumes from the initial focus.
			if (mScanMode == ScanState.AUTO_SCAN && mIsStopAuto) {
				mScanManager.stopScan();
				mScanManager.clearCurrentFocus();

				// ステータスバーの色を変える
				mSetTextColorHandler.obtainMessage(0, R.color.pause_auto_scan_font, 0, mScanModeText).sendToTarget();

				// 一時停止とする
				mIsPausingAutoScan = true;

				return false;
			}

			// After wrapping back from the top layer, the step display shows 1 instead of 0.
			mUpdateStepCountHandler.obtainMessage(0, 1, 0).sendToTarget();

			return true;
		}
	};

	/**
	 * Runs a selection: page buttons change the page here, other items go to the subclass, then
	 * focus is placed and scanning restarts; the ignore counter drops last, so any select during
	 * this is refused.
	 */
	protected Handler mSelectItemHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			ContentsItemView itemView = (ContentsItemView)msg.obj;
			FocusLayout focusLayout = itemView.getParentLayout();

			int tappedViewId = focusLayout.getId();
			boolean isPageChanged = false;
			Boolean noStartScan = false;
			Boolean noStartScanForInvokePosition = false;

			// 2000: 前ページ、2001: 次ページ
			if(tappedViewId == FocusGroupUtils.ITEM_PREVIOUS_PAGE ||
					tappedViewId == FocusGroupUtils.ITEM_NEXT_PAGE) {
				isPageChanged = true;

				// The page is rebuilt and replaces the fragment, e.g. next from the last page
				// returns to page 0.
				mCurrentPage = getFollowingPage(mCurrentPage, tappedViewId);
				setupCurrentPage();
			} else {
				// The subclass may change the scanning root or suppress the restart through the
				// returned map.
				SparseArray<Object> result = onSelectItem(itemView);

				if(result != null) {
					// Only mRootLayout changes here; this handler does not pass the new layout to
					// the fragment.
					BaseFocusLayout rootLayout = (BaseFocusLayout)result.get(MAP_KEY_NEW_LAYOUT);
					if(rootLayout != null) {
						isPageChanged = true;
						mRootLayout = rootLayout;
					}

					// When a key is missing, get returns the false default, so an empty map keeps
					// scanning and the normal focus rule.
					noStartScan = (Boolean)result.get(MAP_KEY_SCAN_STOP, false);
					noStartScanForInvokePosition = (Boolean)result.get(MAP_KEY_INVOKE_POSITION, false);
				}
			}

			// The tapped layout is passed even after a page change; setNextFocusLayout finds its
			// match by id.
			setNextFocusLayout(isPageChanged, focusLayout, noStartScanForInvokePosition);

			// A true MAP_KEY_SCAN_STOP leaves scanning stopped, as onSelect left it.
			if(!noStartScan) {
				mScanManager.startScan();
			}

			// Decrementing last keeps selects refused until focus and scanning are back in place.
			decrementIgnoreSelectEventCount();
		}
	};

	/**
	 * msg.obj must be a TextView and arg1 a color resource id.
	 */
	protected Handler mSetTextColorHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// textView = msg.obj, resourceId = msg.arg1
			((TextView) msg.obj).setTextColor(getResources().getColor(msg.arg1));
		}
	};

	protected SoundEventManager.SoundEventListener mSoundEventListener = new SoundEventManager.SoundEventListener() {
		@Override
		public void onSingleTap() {
			// The tap comes in on the reader thread, so the select runs on the main thread.
			runOnUiThread(mNotifySelectEventRunnable);
		}
	};

	/**
	 * Shared by the headset and Bluetooth tap paths so both go through notifySelectEvent on the
	 * main thread.
	 */
	private Runnable mNotifySelectEventRunnable = new Runnable() {
		@Override
		public void run() {
			notifySelectEvent();
		}
	};

	/**
	 * Registers or releases the headset sound listener only when the plug state actually changes.
	 */
	protected BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// -1 means the state extra is missing, so the intent is ignored.
				int state = intent.getIntExtra("state", -1);
				if(state == -1) {
					return;
				}

				// Comparing with the old state means a repeated plugged-in broadcast causes no
				// second registration.
				boolean wasConnected = mIsHeadsetPlugConnected;
				mIsHeadsetPlugConnected = (state == 1);
				if(wasConnected != mIsHeadsetPlugConnected) {
					if(mIsHeadsetPlugConnected) {
						registerSoundEvent();
					} else {
						unregisterSoundEvent();
					}
				}
			}
		}
	};

	/**
	 * Registers mBluetoothCallback as soon as the service connects; a failure is only logged.
	 */
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped in a proxy that unbindBluetoothService also uses to unregister
			// the callback.
			mIBluetoothService = IBluetoothService.Stub.asInterface(service);
			try {
				mIBluetoothService.registerCallback(mBluetoothCallback);
			} catch (RemoteException e) {
				LogUtils.e(getApplicationContext(), BaseActivity.class, e.toString(), e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIBluetoothService = null;
		}
	};

	/**
	 * Only single taps and voice input results are acted on; the other callbacks are empty.
	 */
	protected IBluetoothCallback mBluetoothCallback = new IBluetoothCallback.Stub() {
		@Override
		public void onSingleTap(float x, float y) throws RemoteException {
			// The tap comes in on a binder thread, so the select runs on the main thread.
			runOnUiThread(mNotifySelectEventRunnable);
		}

		@Override
		public void onResultVoiceInput(String[] voiceInputResult) throws RemoteException {
			// Voice input arrives on a binder thread and goes through mResultVoiceInputHandler.
			mResultVoiceInputHandler.obtainMessage(0, voiceInputResult).sendToTarget();
		}

		@Override
		public void onConnected() throws RemoteException {
		}

		@Override
		public void onDoubleTap(float x, float y) throws RemoteException {
		}

		@Override
		public void onFling(float x1, float y1, float x2, float y2, float vx,
							float vy) throws RemoteException {
		}

		@Override
		public void onKey(int keycode) throws RemoteException {
		}

		@Override
		public void onLongPress(float x, float y) throws RemoteException {
		}

		@Override
		public void onRead(byte[] bytes) throws RemoteException {
		}

		@Override
		public void onScroll(float x1, float y1, float x2, float y2,
							 float dx, float dy) throws RemoteException {
		}

		@Override
		public void onStop() throws RemoteException {
		}

		@Override
		public void onListen() throws RemoteException{
		}
	};

	/**
	 * Delivers voice input to onResultSpeechRecognize on this handler's looper.
	 */
	protected Handler mResultVoiceInputHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			onResultSpeechRecognize((String[])msg.obj);
		}
	};


}
