/*
 * Builds the general settings list from the stored general settings and shows it in a new list
 * fragment that replaces the activity's list container. On/off settings pass their current value
 * as a Boolean third argument; the back-time row passes a display name instead; the guide row
 * passes neither.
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
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingGeneralListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingGeneralListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SettingGeneralFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_general,
				container, false);
		SettingGeneralListFragment list = new SettingGeneralListFragment();
		ArrayList<SettingListData> array = new ArrayList<SettingListData>();
		SettingGeneralData data = SettingUtils.getGeneralData(getActivity());
		array.add(new SettingListData(getString(R.string.set_general_auto_sleep), null, new Boolean(data.autoSleep)));
		array.add(new SettingListData(getString(R.string.set_general_sound_effect), null, new Boolean(data.soundEffect)));
		// topBackTime is used as an index into this array, so it must lie within its bounds or the
		// lookup throws.
		String[] names = getResources().getStringArray(R.array.entry_set_general_top_back_time);
		array.add(new SettingListData(getString(R.string.set_general_top_back_time), names[data.topBackTime], null));
		array.add(new SettingListData(getString(R.string.set_general_speech_text), null, new Boolean(data.speechTxt)));
		array.add(new SettingListData(getString(R.string.set_general_guide), null, null));
		SettingGeneralListAdapter adapter = new SettingGeneralListAdapter(getActivity(),
				R.layout.fragment_setting_general_list_adapter, array);
		list.setListAdapter(adapter);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The list fragment is placed through the activity's fragment manager, so each view
		// creation replaces what the container held before.
		fm.beginTransaction().replace(R.id.fragment_setting_general_list_layout,list).commit();
		return view;
	}

}
