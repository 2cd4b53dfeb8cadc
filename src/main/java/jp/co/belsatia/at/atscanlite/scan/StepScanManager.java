package jp.co.belsatia.at.atscanlite.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * ステップスキャンの管理者クラス
 */
public class StepScanManager extends BaseScanManager {
	
	/**
	 * 現在のフォーカスビュー
	 */
	protected BaseFocusLayout mCurrentFocusLayout;
	
	/**
	 * 現在のフォーカスインデックス
	 */
	protected int mFocusIndex;
	
	/**
	 * 確定するまでの時間
	 */
	protected int mCommitTime;
	
	/**
	 * スキャンの開始有無
	 */
	protected boolean mIsStarted;
	
	/**
	 * タイマのタスク用クラス
	 */
	private class ScanTimerTask extends TimerTask {
		@Override
		public void run() {
			// When the commit time ends, the item that has focus is selected on the main thread,
			// like a select. A tick queued before the scan stopped or restarted is dropped.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTask != ScanTimerTask.this) {
						return;
					}
					stopScan();
					BaseFocusLayout focusLayout = mFocusManager.selectFocusLayout();
					if (focusLayout != null) {
						mCurrentFocusLayout = focusLayout;
						// A layer was entered, so the next step starts at its first item.
						mFocusIndex = 0;
						startScan();
					}
				}
			});
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * コンストラクタ
	 * @param context 親クラス用Context
	 * @param commitTime 確定するまでの時間
	 * @param backScanCount 親のレイヤーへ戻るまでの周回数
	 * @param isSoundEffect サウンドエフェクトの有無
	 */
	public StepScanManager(Context context, int commitTime, int backScanCount, boolean isSoundEffect) {
		// In FOCUS mode the layer is drawn as SELECT around the focused item.
		super(context, FocusManager.FOCUS, backScanCount, isSoundEffect);
		mCommitTime = commitTime;
	}
	
	/**
	 * 親クラスにフォーカスするViewを設定する
	 * @param parentFocusLayout フォーカスするViewの親のView
	 * @param currentFocusIndex フォーカスするViewのインデックス
	 */
	@Override
	public void setCurrentFocusLayout(BaseFocusLayout parentFocusLayout, int currentFocusIndex) {
		mCurrentFocusLayout = parentFocusLayout;
		// The whole layer is marked SELECT, with no single focus until the first press.
		mFocusManager.setCurrentSelect(parentFocusLayout);
		mFocusIndex = currentFocusIndex;
	}
	
	/**
	 * 本クラスでは未実装
	 */
	@Override
	public void setCurrentFocusLayoutForCursorScan(FocusLayout focusLayout) {
	}

	/**
	 * スキャンを開始する
	 */
	@Override
	public void startScan() {
		stopScan();
		// Only arms the scan; step scan moves on user presses, not on a timer.
		mIsStarted = true;
	}
	
	/**
	 * 選択確定イベントの処理
	 */
	@Override
	public void onSelectEvent() {
		if (mIsStarted) {
			// タイマー停止中はフォーカスを表示して確定タイマーを開始し、動作中はフォーカスを次へ移動する
			if (mTimer == null) {
				// First press: the focus appears at the stored index and the commit timer starts.
				mFocusManager.setCurrentFocus(mCurrentFocusLayout, mFocusIndex);
				mFocusManager.playSound(SoundEffect.SCAN_MOVE);
				startTimer();
			} else {
				stopScan();
				BaseFocusLayout focusLayout = mFocusManager.moveNextFocus();
				// The index is kept so that a later first press shows the focus at the same item.
				mFocusIndex = mFocusManager.getCurrentFocusIndex();
				startScan();
				// 親のレイヤーへ戻らない場合は確定タイマーを再開する
				if (focusLayout == null) {
					// Each press restarts the commit window, so the item is chosen only after
					// mCommitTime with no press.
					startTimer();
				} else {
					mCurrentFocusLayout = focusLayout;
					mFocusIndex = 0;
				}
			}
		}
	}
	
	/**
	 * タイマーをスタートさせる
	 */
	private void startTimer() {
		mTask = new ScanTimerTask();
		mTimer = new Timer();
		// Runs once only. A negative delay makes schedule throw IllegalArgumentException.
		mTimer.schedule(mTask, mCommitTime);
	}

	@Override
	public void clearCurrentFocus() {
		mFocusManager.clearCurrentFocusList();
	}

	@Override
	public int getCurrentFocusIndex() {
		// While stopped, the stored index is the one that will be shown next, so it is returned.
		if (mTimer == null) {
			return mFocusIndex;
		} else {
			return mFocusManager.getCurrentFocusIndex();
		}
	}

}
