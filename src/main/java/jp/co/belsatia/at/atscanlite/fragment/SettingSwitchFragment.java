/*
 * Builds the switch settings screen the same way as the scan screen. onCreateView reads
 * SettingSwitchData through SettingUtils and builds SettingListData rows from its switch type. It
 * puts them in a SettingGeneralListAdapter on a SettingSwitchListFragment and swaps that fragment
 * into this view's container. The first row always names the switch type. An unrecognized type
 * leaves the list empty.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingGeneralListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingSwitchListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SettingSwitchFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_switch, container, false);
		SettingSwitchListFragment fragment = new SettingSwitchListFragment();
		ArrayList<SettingListData> list = new ArrayList<SettingListData>();
		SettingSwitchData data = SettingUtils.getSwitchData(getActivity());
		// Only an AT switch and a mic terminal get a second row. The other two known types show
		// just the type row.
		if (data.type == SwitchState.AT_SWITCH) {
			list.add(new SettingListData(getString(R.string.set_switch_type), getString(R.string.switch_at_switch), null));
			// The second row has neither value text nor an object, so it carries only its title.
			list.add(new SettingListData(getString(R.string.set_switch_at_switch_reconnect), null, null));
		} else if (data.type == SwitchState.MIC_TERMINAL) {
			list.add(new SettingListData(getString(R.string.set_switch_type), getString(R.string.switch_mic_terminal), null));
			list.add(new SettingListData(getString(R.string.set_sound_threshold), null, null));
		} else if (data.type == SwitchState.WIRELESS_SWITCH_BOX) {
			list.add(new SettingListData(getString(R.string.set_switch_type), getString(R.string.switch_wireless_switch_box), null));
		} else if (data.type == SwitchState.NOTHING) {
			list.add(new SettingListData(getString(R.string.set_switch_type), getString(R.string.switch_nothing), null));
		}
		SettingGeneralListAdapter adapter = new SettingGeneralListAdapter(getActivity(), R.layout.fragment_setting_switch_list_adapter ,list);
		fragment.setListAdapter(adapter);
		
		// The activity's manager places the list fragment into a container in this fragment's
		// view. The commit runs after the view is returned.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.fragment_setting_switch_list_layout, fragment).commit();
		return view;
	}
}
