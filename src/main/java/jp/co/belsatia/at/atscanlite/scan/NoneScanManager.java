/*
 * Gives a scan manager that does nothing, for use when scanning is off. Every scan call is empty,
 * and the focus index is always 0.
 */
package jp.co.belsatia.at.atscanlite.scan;

import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * スキャン機能を使用しない場合の管理クラス
 */
public class NoneScanManager extends BaseScanManager {

	/**
	 * コンストラクタ
	 * スーパークラスの初期化のみ行う
	 */
	public NoneScanManager() {
		// The FocusManager this builds is never used, because every method that would reach it is
		// overridden as empty.
		super(null, FocusManager.NON_FOCUS, -1, false);
	}
	
	// 以下は未実装
	
	@Override
	public void setFocusListener(FocusListener listener) {
	}
	
	/**
	 * Empty, because startScan never creates a timer or task.
	 */
	@Override
	public void stopScan() {
	}
	
	/**
	 * フォーカスするViewを設定する
	 * 本クラスでは未実装
	 */
	@Override
	public void setCurrentFocusLayout(BaseFocusLayout parentFocusLayout, int currentFocusIndex) {
	}
	
	/**
	 * カーソルスキャン用のフォーカスするViewを設定する
	 * 本クラスでは未実装
	 */
	@Override
	public void setCurrentFocusLayoutForCursorScan(FocusLayout focusLayout) {
	}

	/**
	 * スキャン開始処理
	 * 本クラスでは未実装
	 */
	@Override
	public void startScan() {
	}

	/**
	 * 選択確定イベント処理
	 * 本クラスでは未実装
	 */
	@Override
	public void onSelectEvent() {
	}

	/**
	 * 現在フォーカス解除処理
	 * 本クラスでは未実装
	 */
	@Override
	public void clearCurrentFocus() {
	}

	/**
	 * 現在のフォーカスのインデックス取得
	 * 本クラスでは未実装
	 * @return 無条件に0を返す
	 */
	@Override
	public int getCurrentFocusIndex() {
		// No focus is tracked, so the index is fixed.
		return 0;
	}

}
