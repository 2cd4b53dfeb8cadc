/*
 * Tracks which FocusLayout in the current layer has focus and draws each layout's state through
 * setFocusState. A scan manager first sets a layer with setCurrentFocus or setCurrentSelect, then
 * steps through it with moveNextFocus. It ends with selectFocusLayout, which either passes a lone
 * ContentsItemView to the listener or enters the chosen layout as the new layer. After the set
 * number of laps, moveNextFocus climbs to the parent layer. A separate cursor highlight moves by
 * the views' next-focus ids, apart from the list.
 */
package jp.co.belsatia.at.atscanlite.scan;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

/**
 * フォーカスの管理クラス
 */
public class FocusManager {
	
	/**
	 * カーソルの移動方向
	 */
	public static final int MOVE_UP = 0;
	public static final int MOVE_DOWN = 1;
	public static final int MOVE_LEFT = 2;
	public static final int MOVE_RIGHT = 3;
	
	/**
	 * 状態の遷移ID
	 */
	public static final int NON_FOCUS = 0;
	public static final int FOCUS = 1;
	public static final int SELECT = 2;
	
	/**
	 * 親のView
	 */
	private BaseFocusLayout mParentFocusLayout;
	
	/**
	 * フォーカスView一覧
	 */
	private List<FocusLayout> mFocusLayoutList;
	
	/**
	 * カーソルスキャン用のカーソルView
	 */
	private FocusLayout mFocusLayoutForCursorScan;
	
	/**
	 * 親のレイヤーへ戻るまでの周回数
	 */
	private int mBackScanCount;
	
	/**
	 * フォーカスするViewのインデックス
	 */
	private int mFocusIndex;
	
	/**
	 * 親のレイヤーへ戻るまでのフォーカスの移動数
	 */
	private int mCycleCount;
	
	/**
	 * ループの移動数
	 */
	private int mMoveCount;
	
	/**
	 * サウンドエフェクトの有無
	 */
	protected boolean mIsSoundEffect;
	
	/**
	 * 各スキャンのモード（フォーカス・選択状態）
	 */
	private int mScanMode;
	
	/**
	 * 親Context（サウンドエフェクト鳴らす場合に使用）
	 */
	private Context mContext;
	
	/**
	 * FocusLayout用リスナ
	 */
	private FocusListener mFocusListener;

	/**
	 * コンストラクタ
	 * @param context 親クラス用Context
	 * @param scanMode 各スキャンのモード（フォーカス・選択状態）
	 * @param backScanCount 親のレイヤーへ戻るまでの周回数
	 * @param isSoundEffect サウンドエフェクトの有無
	 */
	public FocusManager(Context context, int scanMode, int backScanCount, boolean isSoundEffect) {
		mContext = context;
		mScanMode = scanMode;
		mBackScanCount = backScanCount;
		mIsSoundEffect = isSoundEffect;
		
		// Starts empty; the list is replaced each time a layer is set.
		mFocusLayoutList = new ArrayList<FocusLayout>();
	}

	public void setFocusListener(FocusListener listener) {
		mFocusListener = listener;
	}
	
	/**
	 * On the first call there is no previous layout to clear. Passing the same layout twice still
	 * leaves it at FOCUS, because FOCUS is set last.
	 */
	public void setCurrentFocusForCursorScan(FocusLayout cursorFocusLayout) {
		FocusLayout previousFocusLayout = mFocusLayoutForCursorScan;
		mFocusLayoutForCursorScan = cursorFocusLayout;
		mFocusLayoutForCursorScan.requestViewFocus();
		if (previousFocusLayout != null) {
			setFocus(previousFocusLayout, NON_FOCUS);
		}
		setFocus(mFocusLayoutForCursorScan, FOCUS);
	}
	
	public void setCurrentFocus(BaseFocusLayout parentFocusLayout, int currentFocusIndex) {
		// The old layer is cleared only when the parent changes; re-setting the same parent just
		// redraws it.
		if (mParentFocusLayout != null && mParentFocusLayout != parentFocusLayout) {
			setFocusAll(mFocusLayoutList, NON_FOCUS);
		}

		mParentFocusLayout = parentFocusLayout;
		setFocusLayoutList(mParentFocusLayout);
		
		mFocusIndex = currentFocusIndex;
		// currentFocusIndex must be below the list size, and an empty layer makes get throw.
		setFocus(mFocusLayoutList.get(mFocusIndex), FOCUS);
		
		int state = NON_FOCUS;
		// In FOCUS mode, the other items stay highlighted as SELECT to mark the layer; in other
		// modes they go dark.
		if (mScanMode == FOCUS) {
			state = SELECT;
		}
		
		int length = mFocusLayoutList.size();
		for (int i = 0; i < length; i++) {
			if (i != currentFocusIndex) {
				setFocus(mFocusLayoutList.get(i), state);
			}
		}
		
		// Lap counting proceeds as if the scan began at index 0. For example, with 4 items and a
		// back-scan count of 2, the cycle count is 8; starting at index 1, the 7th move returns to
		// the parent.
		mMoveCount = mFocusIndex;
	}
	
	public void setCurrentSelect(BaseFocusLayout focusLayout) {
		if (mParentFocusLayout != null && mParentFocusLayout != focusLayout) {
			setFocusAll(mFocusLayoutList, NON_FOCUS);
		}
		
		mParentFocusLayout = focusLayout;
		setFocusLayoutList(mParentFocusLayout);
		
		setFocusAll(mFocusLayoutList, SELECT);
	}
	
	/**
	 * A layer with only one child FocusLayout that is not directly a ContentsItemView is skipped,
	 * and its children are used instead. mParentFocusLayout keeps the outer layout.
	 */
	private void setFocusLayoutList(BaseFocusLayout parentFocusLayout) {
		mFocusLayoutList = FocusGroupUtils.getFocusLayoutChildren(parentFocusLayout);
		
		if (mFocusLayoutList.size() == 1) {
			FocusLayout focusLayout = mFocusLayoutList.get(0);
			if (!(focusLayout.getChildAt(0) instanceof ContentsItemView)) {
				setFocusLayoutList(mFocusLayoutList.get(0));
				return;
			}
		}
		
		// A back-scan count of 0 makes this 0, which turns off the return to the parent.
		mCycleCount = mBackScanCount * mFocusLayoutList.size();
		mMoveCount = 0;
	}
	
	private void setFocusAll(List<FocusLayout> focusLayoutList, int focusState) {
		for (FocusLayout layout : focusLayoutList) {
			setFocus(layout, focusState);
		}
	}
	
	private void setFocus(FocusLayout focusLayout, int focusState) {
		focusLayout.setFocusState(focusState);
	}
	
	public void clearCurrentFocusForCursorScan() {
		setFocus(mFocusLayoutForCursorScan, NON_FOCUS);
	}
	
	public void clearCurrentFocusList() {
		for (FocusLayout focusLayout : mFocusLayoutList) {
			setFocus(focusLayout, NON_FOCUS);
		}
	}
	
	/**
	 * Views that are not FocusLayouts are passed over by reading their own next-focus id in the
	 * same direction. For example, MOVE_RIGHT from A to a plain container B continues to B's right
	 * target. Each id must resolve to a BaseFocusLayout, and an unknown direction changes nothing.
	 */
	public void moveNextFocusForCursorScan(Activity activity, int direction) {
		FocusLayout previousFocusLayout = mFocusLayoutForCursorScan;
		BaseFocusLayout nextLayout = previousFocusLayout;
		
		do {
			int id;
			switch (direction) {
			case MOVE_UP:
				id = nextLayout.getNextFocusUpId();
				break;
			case MOVE_DOWN:
				id = nextLayout.getNextFocusDownId();
				break;
			case MOVE_LEFT:
				id = nextLayout.getNextFocusLeftId();
				break;
			case MOVE_RIGHT:
				id = nextLayout.getNextFocusRightId();
				break;
			default:
				return;
			}
			nextLayout = (BaseFocusLayout)activity.findViewById(id);
		} while (!(nextLayout instanceof FocusLayout));
		
		FocusLayout focusLayout = (FocusLayout)nextLayout;
		setFocus(previousFocusLayout, NON_FOCUS);
		mFocusLayoutForCursorScan = focusLayout;
		mFocusLayoutForCursorScan.requestViewFocus();
		setFocus(mFocusLayoutForCursorScan, FOCUS);
	}
	
	public BaseFocusLayout moveNextFocus() {
		BaseFocusLayout newParentLayout = null;
		
		int previousIndex = mFocusIndex;
		++mFocusIndex;
		// The index wraps around; with 3 items, index 2 moves to 0.
		if (mFocusIndex >= mFocusLayoutList.size()) {
			mFocusIndex = 0;
		}
		
		boolean isNextFocus = true;
		
		// 移動数が周回数に達したら親のレイヤーへ戻る
		if (mCycleCount > 0 && ++mMoveCount >= mCycleCount) {
			mMoveCount = 0;
			
			newParentLayout = FocusGroupUtils.getFocusLayoutParent(mParentFocusLayout);
			// The listener's answer is used only when there is no parent. With a parent, the layer
			// is always reset instead of the normal move.
			isNextFocus = notifyChangeLayer(newParentLayout, true);
			
			if (newParentLayout != null) {
				isNextFocus = false;
				if (mScanMode == FOCUS) {
					// 選択状態
					setCurrentSelect(newParentLayout);
				} else {
					setCurrentFocus(newParentLayout, 0);
				}
			}
			// The back sound plays even when no parent exists.
			playSound(SoundEffect.SCAN_MOVE_BACK);
		} else {
			playSound(SoundEffect.SCAN_MOVE);
		}
		
		if (isNextFocus) {
			if (mScanMode == FOCUS) {
				// The item left behind goes back to the layer state: SELECT in FOCUS mode,
				// NON_FOCUS otherwise.
				setFocus(mFocusLayoutList.get(previousIndex), SELECT);
			} else {
				setFocus(mFocusLayoutList.get(previousIndex), NON_FOCUS);
			}
			FocusLayout focusLayout = mFocusLayoutList.get(mFocusIndex);
			setFocus(focusLayout, FOCUS);
		}
		
		// A non-null result means the layer was replaced by the parent.
		return newParentLayout;
	}
	
	/**
	 * With no listener, layer changes are always allowed.
	 */
	private boolean notifyChangeLayer(BaseFocusLayout nextFocusLayout, boolean isReturnParent) {
		boolean flag = true;
		
		if (mFocusListener != null) {
			flag = mFocusListener.onChangeLayer(nextFocusLayout, isReturnParent);
		}
		return flag;
	}
	
	public FocusLayout selectFocusLayoutForCursorScan() {
		return selectFocusLayout(mFocusLayoutForCursorScan);
	}
	
	public FocusLayout selectFocusLayout() {
		// The select sound plays before the outcome is known, even if the selection only enters a
		// sub-layer.
		playSound(SoundEffect.SCAN_SELECTE);
		
		FocusLayout focusLayout = mFocusLayoutList.get(mFocusIndex);
		return selectFocusLayout(focusLayout);
	}
	
	private FocusLayout selectFocusLayout(FocusLayout focusLayout) {
		FocusLayout newParentLayout = focusLayout;
		
		ContentsItemView contentsItemView = getOnlyContentsItem(newParentLayout);
		if (contentsItemView != null) {
			if (mFocusListener != null) {
				mFocusListener.onSelect(contentsItemView);
			}
			// Null tells callers that an item was chosen and no new layer is scanned.
			newParentLayout = null;
		} else {
			boolean isNextFocus = notifyChangeLayer(newParentLayout, false);
			if (isNextFocus) {
				if (mScanMode == FOCUS) {
					// 選択状態
					setCurrentSelect(newParentLayout);
				} else {
					setCurrentFocus(newParentLayout, 0);
				}
			}
		}
		
		// When the listener refuses the change, the layout is still returned, so a non-null result
		// does not by itself mean the layer changed.
		return newParentLayout;
	}
	
	/**
	 * 選択確定されたFocusLayoutの中にあるContentsItemViewを取得する。
	 * @param focusLayout FocusLayout
	 * @return ContentsItemView or null
	 */
	private ContentsItemView getOnlyContentsItem(FocusLayout focusLayout) {
		ContentsItemView contentsItemView = null;
		// Descends through chains of single children. FocusLayout → FocusLayout → item gives the
		// item; any level with two children gives null.
		if (focusLayout.getChildCount() == 1) {
			View view = focusLayout.getChildAt(0);
			if (view instanceof ContentsItemView) {
				contentsItemView = (ContentsItemView)view;
			} else if (view instanceof FocusLayout) {
				contentsItemView = getOnlyContentsItem((FocusLayout)view);
			}
		}
		return contentsItemView;
	}
	
	public void playSound(int index) {
		if (mIsSoundEffect) {
			SoundEffect.getInstance(mContext).play(index);
		}
	}
	
	public int getCurrentFocusIndex() {
		return mFocusIndex;
	}

}
