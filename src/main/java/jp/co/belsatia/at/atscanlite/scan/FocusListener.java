package jp.co.belsatia.at.atscanlite.scan;

import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/**
 * フォーカス用リスナ
 */
public interface FocusListener {
	
	/**
	 * フォーカスのレイヤーが変わる際の呼び出し処理
	 * @param nextFocusLayout フォーカス移動先のView
	 * @param isReturnParent 親のレイヤーへ戻る移動か
	 * @return すぐにフォーカス移動して良いか否か
	 */
	public boolean onChangeLayer(BaseFocusLayout nextFocusLayout, boolean isReturnParent);
	
	/**
	 * 選択時のイベント処理
	 * @param contentsItemView 選択確定のView
	 */
	public void onSelect(ContentsItemView contentsItemView);

}
