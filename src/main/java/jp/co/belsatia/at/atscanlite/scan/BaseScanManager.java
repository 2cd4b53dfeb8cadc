package jp.co.belsatia.at.atscanlite.scan;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * スキャンの管理を行うクラスだが、本クラスはAbstractクラスとして
 * 扱う。
 * 実際に使用するのは、各スキャン用の動作が実装されたサブクラス
 */
public abstract class BaseScanManager {
	
	/**
	 * フォーカスの管理クラス
	 */
	protected FocusManager mFocusManager;
	
	/**
	 * タイマ用クラス
	 */
	protected Timer mTimer;
	
	/**
	 * タイマ用のタスク
	 */
	protected TimerTask mTask;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param scanMode 各スキャンごとのモード
	 * @param backScanCount 親のレイヤーへ戻るまでの周回数
	 * @param isSoundEffect サウンドエフェクトの有無
	 */
	public BaseScanManager(Context context, int scanMode, int backScanCount, boolean isSoundEffect) {
		// Each scan manager owns one FocusManager built from these settings.
		mFocusManager = new FocusManager(context, scanMode, backScanCount, isSoundEffect);
	}
	
	/**
	 * フォーカス用リスナの設定
	 * @param listener フォーカス用リスナ
	 */
	public void setFocusListener(FocusListener listener) {
		mFocusManager.setFocusListener(listener);
	}
	
	/**
	 * フォーカスのViewを設定する
	 * @param parentFocusLayout フォーカスするViewの親のView
	 * @param currentFocusIndex フォーカスするViewのインデックス
	 */
	public abstract void setCurrentFocusLayout(BaseFocusLayout parentFocusLayout, int currentFocusIndex);
	
	/**
	 * カーソルスキャン用のフォーカスするViewを設定する
	 * @param focusLayout フォーカストするFocusLayout
	 */
	public abstract void setCurrentFocusLayoutForCursorScan(FocusLayout focusLayout);
	
	/**
	 * スキャンの開始
	 */
	public abstract void startScan();
	
	/**
	 * スキャンの停止
	 */
	public void stopScan() {
		// Both fields are cleared, so a second call does nothing. Subclasses read mTimer == null
		// as "not running".
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, so every start has to create a new one.
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 選択決定時のイベント処理
	 */
	public abstract void onSelectEvent();
	
	/**
	 * 現在のフォーカスを解除する
	 */
	public abstract void clearCurrentFocus();
	
	/**
	 * 現在のフォーカスのインデックスを取得する
	 * @return 現在のフォーカスのインデックス
	 */
	public abstract int getCurrentFocusIndex();

}
