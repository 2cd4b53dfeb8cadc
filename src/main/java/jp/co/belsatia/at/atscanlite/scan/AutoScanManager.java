package jp.co.belsatia.at.atscanlite.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * 自動スキャンの管理クラス
 */
public class AutoScanManager extends BaseScanManager {

	private int mIntervalTime;
	
	/**
	 * タイマのタスククラス
	 */
	private class ScanTimerTask extends TimerTask {
		@Override
		public void run() {
			// The move runs on the main thread, like a select. A tick queued before the scan
			// stopped or restarted is dropped.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTask == ScanTimerTask.this) {
						mFocusManager.moveNextFocus();
					}
				}
			});
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param intervalTime スキャンの間隔
	 * @param backScanCount 親のレイヤーへ戻るまでの周回数
	 * @param isSoundEffect サウンドエフェクトの有無
	 */
	public AutoScanManager(Context context, int intervalTime, int backScanCount, boolean isSoundEffect) {
		// SELECT mode is not FOCUS, so items other than the focused one are drawn as NON_FOCUS and
		// a move clears the previous item.
		super(context, FocusManager.SELECT, backScanCount, isSoundEffect);
		mIntervalTime = intervalTime;
	}
	
	/**
	 * フォーカスするViewを設定する
	 * @param parentFocusLayout フォーカスするViewの親のView
	 * @param currentFocusIndex フォーカスするViewのインデックス
	 */
	@Override
	public void setCurrentFocusLayout(BaseFocusLayout parentFocusLayout, int currentFocusIndex) {
		mFocusManager.setCurrentFocus(parentFocusLayout, currentFocusIndex);
	}
	
	/**
	 * カーソルスキャン用のフォーカスするViewを設定する
	 * @param focusLayout フォーカストするFocusLayout
	 */
	@Override
	public void setCurrentFocusLayoutForCursorScan(FocusLayout focusLayout) {
	}

	/**
	 * スキャンの開始
	 */
	@Override
	public void startScan() {
		// Stops any running timer first, so calling this twice never leaves two timers moving the
		// focus.
		stopScan();
		mTask = new ScanTimerTask();
		mTimer = new Timer();
		// The first move comes one interval after the start, then one every interval, timed on
		// the Timer's own thread. A negative delay or a period of zero or less makes schedule throw
		// IllegalArgumentException.
		mTimer.schedule(mTask, mIntervalTime, mIntervalTime);
	}
	
	/**
	 * 選択確定時のイベント処理
	 */
	@Override
	public void onSelectEvent() {
		stopScan();
		// A non-null result means a child layer was entered, so scanning restarts there. Picking a
		// content item returns null and leaves the scan stopped.
		if (mFocusManager.selectFocusLayout() != null) {
			startScan();
		}
	}

	@Override
	public void clearCurrentFocus() {
		mFocusManager.clearCurrentFocusList();
	}

	@Override
	public int getCurrentFocusIndex() {
		return mFocusManager.getCurrentFocusIndex();
	}

}
