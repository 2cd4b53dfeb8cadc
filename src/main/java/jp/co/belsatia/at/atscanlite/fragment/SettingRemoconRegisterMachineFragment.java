/*
 * Builds the machine settings list for the remocon type saved on the previous screen and shows it
 * in a list fragment. For iRemocon there are exactly three rows: the type name, the registered
 * machine's IP address or a no-machine label, and the count of iRemocon groups. For any other type
 * there is the type name, the parent machine row, and one row per stored child showing its MAC and
 * group count, so two children give four rows. The rows are gathered in order, wrapped in an
 * adapter, set on the list fragment, and that fragment is then placed into the layout.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingRemoconRegisterMachineListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingRemoconRegisterMachineListFragment;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/** Fragment リモコン登録画面(マシン設定) */
public class SettingRemoconRegisterMachineFragment extends Fragment {

	// 設定するリモコンの種類 (0: iRemocon, 1: SmartRemocon)
	private int mRemoconType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 前画面で保持したリモコンの種類をセット
		SettingRemoconRegisterData data = SettingUtils.getRemoconData(getActivity());
		// Only IREMOCON takes the first branch; every other stored type value builds the smart
		// rows.
		mRemoconType = data.type;

		View view = inflater.inflate(R.layout.fragment_setting_remocon_register, container,
				false);
		// The type is also passed to the list fragment's constructor.
		SettingRemoconRegisterMachineListFragment list = new SettingRemoconRegisterMachineListFragment(
				mRemoconType);
		
		ArrayList<SettingListData> array = new ArrayList<SettingListData>();
		
		// リモコンの種類によって表示を変更		
		if (mRemoconType == RemoconConst.IREMOCON) {

			// リモコン名
			SettingListData titleData = new SettingListData(
					getString(R.string.set_remocon_register_type),
					getString(R.string.set_remocon_register_type_iremocon), null);
			array.add(titleData);

			// 登録されている赤外線機器を取得
			RemoconSettingData remoconData = DatabaseManager.getInstance(
					getActivity()).getRemoconSetting(RemoconConst.IREMOCON);
			String machine;

			// 1台も登録がない場合
			if (remoconData == null) {
				// With no stored setting, the row shows a no-machine label instead of an IP
				// address.
				machine = getString(R.string.set_remocon_register_no_machine);

			} else {
				machine = remoconData.ipAddress;
			}
			SettingListData addData = new SettingListData(
					getString(R.string.set_remocon_register_iremocon_add_button),
					machine, null);
			array.add(addData);

			// 登録されているグループ数
			ArrayList<RemoconGroupData> groupList = DatabaseManager
					.getInstance(getActivity()).getRemoconGroupListWithType(RemoconConst.IREMOCON);
			// This counts every iRemocon group regardless of MAC address.
			String groupCount = getActivity().getString(
					R.string.set_remocon_register_num, groupList.size());
			SettingListData groupData = new SettingListData(
					getString(R.string.set_remocon_register_iremocon_update_button),
					groupCount, null);
			array.add(groupData);

		} else {

			// リモコン名
			SettingListData remoconData = new SettingListData(
					getString(R.string.set_remocon_register_type),
					getString(R.string.set_remocon_register_type_smart), null);
			array.add(remoconData);

			// スマートリモコン親機情報
			RemoconSettingData smartRemocon = DatabaseManager.getInstance(
					getActivity()).getRemoconSetting(RemoconConst.SMART_REMOCON);
			String parentMachine;

			if (smartRemocon == null) {
				parentMachine = getString(R.string.set_remocon_register_no_machine);
			} else {
				parentMachine = smartRemocon.ipAddress;
			}
			SettingListData parentData = new SettingListData(
					getString(R.string.set_remocon_register_smart_parent_add_button),
					parentMachine, null);
			array.add(parentData);

			// 登録されている子機を設定
			ArrayList<SmartRemoconSettingData> childList = DatabaseManager
					.getInstance(getActivity()).getSmartRemoconSettingList();
			// Runs one group query per child, each filtered by that child's MAC, with the literal
			// 1 as the first argument.
			for (SmartRemoconSettingData smartData : childList) {
				
				// このスマートリモコンで登録されているグループ数
				ArrayList<RemoconGroupData> groupList = DatabaseManager
						.getInstance(getActivity()).getRemoconGroupList(1, smartData.macAdress);
				String groupCount = getActivity().getString(
						R.string.set_remocon_register_num, groupList.size());
				// The child's MAC is the row title, and the whole SmartRemoconSettingData object
				// is attached to the row.
				SettingListData childData = new SettingListData(smartData.macAdress,
						groupCount, null, smartData);
				array.add(childData);
			}
		}

		// アダプターを作ってセット
		SettingRemoconRegisterMachineListAdapter adapter = new SettingRemoconRegisterMachineListAdapter(
				getActivity(), R.layout.fragment_setting_remocon_register_list_adapter,
				array);
		list.setListAdapter(adapter);
		
		// Fragmentをセット
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// The list fragment already has its adapter when it is placed into the layout container.
		ft.replace(R.id.fragment_setting_remocon_register_list_layout, list).commit();


		
		return view;
	}

}
