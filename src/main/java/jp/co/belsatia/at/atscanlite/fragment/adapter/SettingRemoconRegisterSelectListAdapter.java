/*
 * Adds nothing to SettingRemoconRegisterMachineListAdapter but a constructor that passes context,
 * layout id and items straight through, so rows are built exactly as there.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.model.SettingListData;

/**
 * 設定-リモコン登録用-選択アダプタ<br>
 * 行はリモコン種別アダプタと同じ（タイトルと詳細、チェックの無い行は画像なし）。
 */
public class SettingRemoconRegisterSelectListAdapter extends SettingRemoconRegisterMachineListAdapter {

	public SettingRemoconRegisterSelectListAdapter(Context context, int layoutId, ArrayList<SettingListData> items) {
		super(context, layoutId, items);
	}
}
