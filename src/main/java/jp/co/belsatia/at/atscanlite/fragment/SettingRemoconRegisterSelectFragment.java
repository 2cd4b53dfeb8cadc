/*
 * Shows the top remocon registration menu for the type saved on the previous screen. The first row
 * names the type: iRemocon for IREMOCON and SmartRemocon for every other value. A second row with
 * the number of stored macro groups is added only in the paid version. A free install therefore
 * sees one row and a paid install two. The rows are wrapped in an adapter, which is set on a list
 * fragment placed in the layout.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingRemoconRegisterSelectListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingRemoconRegisterSelectListFragment;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/** Fragment リモコン登録画面(リモコン選択) */
public class SettingRemoconRegisterSelectFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting_remocon_select,
				container, false);
		
		// 前画面で保持したリモコンの種類をセット
		SettingRemoconRegisterData data = SettingUtils.getRemoconData(getActivity());
		
		String remoconType;
		// Any type other than iRemocon is shown as SmartRemocon.
		int type = data.type;
		if (type == RemoconConst.IREMOCON) {
			
			// リモコンの種類から表示する名前変更
			remoconType = getString(R.string.set_remocon_register_type_iremocon);
		} else {
			
			remoconType = getString(R.string.set_remocon_register_type_smart);
		}
		
		// リスト作成
		SettingRemoconRegisterSelectListFragment list = new SettingRemoconRegisterSelectListFragment(type);
		// Row order here is the order the adapter shows: the registration row first, then the
		// optional macro row.
		ArrayList<SettingListData> array = new ArrayList<SettingListData>();
		
		// リモコン登録リストを作成
		SettingListData selectData = new SettingListData(getString(R.string.set_remocon_select_register), 
				remoconType, null);
		array.add(selectData);
		
		// 有料版の場合にのみマクロ作成表示
		if (AtScanUtils.isCharge(getActivity())) {
		    ArrayList<MacroGroupData> macroList = DatabaseManager.getInstance(getActivity()).getMacroGroupList();

            // マクロが幾つ登録されているか
            SettingListData macroRegisterData = new SettingListData(getString(R.string.set_remocon_select_macro_register),
                    getString(R.string.set_remocon_select_macro_register_num, macroList.size()), null);
            array.add(macroRegisterData);
		}

		// アダプターを作成してセット
		SettingRemoconRegisterSelectListAdapter adapter = new SettingRemoconRegisterSelectListAdapter(
				getActivity(), R.layout.fragment_setting_remocon_select_list_adapter, array);
		list.setListAdapter(adapter);
		
		// Fragmentをセット
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The list fragment goes into the activity's fragment manager after its adapter is set.
		fm.beginTransaction().replace(R.id.fragment_setting_remocon_select_list_layout, list).commit();
		
		return view;
	}

}
