/*
 * Runs a cursor scan with two focus managers. The inherited step-scan manager walks the cursor
 * panel's buttons, and a second manager moves a highlight over the content layouts. Choosing a
 * panel button, either when the commit timer ends or through notifyFocusOperationSelectEvent,
 * reaches mCursorFocusListener. That listener moves or selects the content highlight, then resets
 * the panel. setCurrentFocusLayoutForCursorScan must give the content manager a starting layout
 * before any button is chosen.
 */
package jp.co.belsatia.at.atscanlite.scan;

import android.app.Activity;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * カーソルによるスキャンオペレーションの管理クラス
 */
public class CursorScanManager extends StepScanManager {
	
	/**
	 * コンテンツ側のフォーカス処理の管理クラス
	 */
	private FocusManager mContentsFocusManager;
	
	/**
	 * サウンドエフェクトの有無
	 */
	private boolean mIsSoundEffect;
	
	/**
	 * 選択したカーソル操作の位置からスキャンを再開するか
	 */
	private boolean mIsInvokePosition;
	
	/**
	 * 親Activity
	 */
	private Activity mActivity;
	
	/**
	 * フォーカス用リスナ
	 */
	private FocusListener mCursorFocusListener = new FocusListener() {
		/**
		 * 選択時のイベント処理
		 */
		@Override
		public void onSelect(ContentsItemView selectContentsItemView) {
			
			FocusLayout selectFocusLayout = selectContentsItemView.getParentLayout();
			
			// -1 means no move; it stays -1 for the decide button, so only the select runs.
			int direction = -1;
			switch (selectFocusLayout.getId()) {
			case R.id.focusLayout_focus_up:
				direction = FocusManager.MOVE_UP;
				break;
			case R.id.focusLayout_focus_down:
				direction = FocusManager.MOVE_DOWN;
				break;
			case R.id.focusLayout_focus_left:
				direction = FocusManager.MOVE_LEFT;
				break;
			case R.id.focusLayout_focus_right:
				direction = FocusManager.MOVE_RIGHT;
				break;
			case R.id.focusLayout_focus_decide_for_cursor_scan:
				mContentsFocusManager.selectFocusLayoutForCursorScan();
				break;
			default:
				// A layout with any other id is ignored, and the panel is not reset.
				return;
			}
			
			if (direction != -1) {
				mContentsFocusManager.moveNextFocusForCursorScan(mActivity, direction);
			}
			
			// With mIsInvokePosition, the next press starts from the chosen button's index within
			// the panel instead of index 0.
			int focusIndex = 0;
			if (mIsInvokePosition) {
				focusIndex = FocusGroupUtils.getFocusLayoutIndex(selectFocusLayout, mCurrentFocusLayout);
			}
			
			// Calls StepScanManager's version directly. All panel buttons go back to SELECT and
			// the index is stored, so the next onSelectEvent shows focus at that index when no
			// commit timer is running.
			CursorScanManager.super.setCurrentFocusLayout(mCurrentFocusLayout, focusIndex);
		}

		@Override
		public boolean onChangeLayer(BaseFocusLayout nextFocusLayout,
				boolean isReturnParent) {
			// Returning false stops the panel's manager from entering a layout that holds no
			// single item.
			return false;
		}
	};
	
	/**
	 * コンストラクタ
	 * @param activity 親Activity
	 * @param cursorFocusLayout カーソルView
	 * @param intervalTime 確定するまでの時間
	 * @param isSoundEffect サウンドエフェクトの有無
	 * @param isInvokePosition 選択した位置からスキャンを再開するか
	 */
	public CursorScanManager(Activity activity, FocusLayout cursorFocusLayout, int intervalTime, boolean isSoundEffect, boolean isInvokePosition) {
		// A back-scan count of 0 makes the panel's cycle count 0, so moving past the last button
		// wraps to the first and never leaves the panel.
		super(activity, intervalTime, 0, isSoundEffect);
		mActivity = activity;
		
		mIsInvokePosition = isInvokePosition;
		mIsSoundEffect = isSoundEffect;
		
		// Each child must be a BaseFocusLayout, or the cast throws ClassCastException.
		int length = cursorFocusLayout.getChildCount();
		for (int i = 0; i < length; i++) {
			BaseFocusLayout baseFocusLayout = (BaseFocusLayout)cursorFocusLayout.getChildAt(i);
			baseFocusLayout.setParentLayout(cursorFocusLayout);
		}
		cursorFocusLayout.setParentLayout(null);
		
		super.setCurrentFocusLayout(cursorFocusLayout, 0);
		// Set on mFocusManager directly, because this class's setFocusListener forwards to the
		// content manager, which is still null here.
		mFocusManager.setFocusListener(mCursorFocusListener);
		
		// This mode is not FOCUS, so layouts beside the content highlight are drawn NON_FOCUS, and
		// a selected non-item layout is entered at index 0.
		mContentsFocusManager = new FocusManager(activity, 3, 0, false);
	}
	
	/**
	 * コンテンツ側のフォーカス管理へフォーカス用リスナを設定する
	 * @param listener フォーカス用リスナ
	 */
	@Override
	public void setFocusListener(FocusListener listener) {
		mContentsFocusManager.setFocusListener(listener);
	}
	
	/**
	 * 現在のカーソルViewのまま、フォーカスするインデックスを設定する
	 * @param parentFocusLayout 使用しない
	 * @param currentFocusIndex フォーカスするViewのインデックス
	 */
	@Override
	public void setCurrentFocusLayout(BaseFocusLayout parentFocusLayout, int currentFocusIndex) {
		// The passed layout is ignored; the panel stays the scanned layer and only the index
		// changes.
		super.setCurrentFocusLayout(mCurrentFocusLayout, currentFocusIndex);
	}
	
	/**
	 * カーソルスキャン用のフォーカスするViewを設定する
	 * @param focusLayout フォーカストするFocusLayout
	 */
	@Override
	public void setCurrentFocusLayoutForCursorScan(FocusLayout focusLayout) {
		mContentsFocusManager.setCurrentFocusForCursorScan(focusLayout);
	}
	
	/**
	 * 選択決定時のイベント処理
	 * @param contentsItemView 選択確定のView
	 */
	public void notifyFocusOperationSelectEvent(ContentsItemView contentsItemView) {
		// This path skips the panel manager's own select sound, so the sound is played below.
		mCursorFocusListener.onSelect(contentsItemView);
		
		// The decide button plays the select sound, a direction button the move sound.
		if (mIsSoundEffect) {
			int soundIndex = SoundEffect.SCAN_MOVE;
			if (contentsItemView.getParentLayout().getId() == R.id.focusLayout_focus_decide_for_cursor_scan) {
				soundIndex = SoundEffect.SCAN_SELECTE;
			}
			SoundEffect.getInstance(mActivity).play(soundIndex);
		}
	}
	
	@Override
	public void clearCurrentFocus() {
		// Only the content highlight is cleared; the panel buttons keep their states.
		mContentsFocusManager.clearCurrentFocusForCursorScan();
	}

}
