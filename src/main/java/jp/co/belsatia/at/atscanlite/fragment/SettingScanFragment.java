/*
 * Builds the scan settings screen. onCreateView reads the stored scan settings through
 * SettingUtils and turns them into SettingListData rows. Rows that show a chosen value get label
 * text and a null third argument, and on/off rows get null text and a Boolean. The rows go to a
 * SettingScanListFragment through a SettingScanFragmentListAdapter, and that list fragment is
 * swapped into this fragment's layout through the activity's support fragment manager.
 * getSelectItemText maps a stored integer to its display label by matching it against a pair of
 * parallel resource arrays.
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
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingScanFragmentListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingScanListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingNoneScanData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * Fragment whose own view only hosts the scan setting list, and all of its work happens when that
 * view is created.
 */
public class SettingScanFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_scan, container, false);
		// Created here but only attached at the end, once its adapter has been set.
		SettingScanListFragment fragment = new SettingScanListFragment();
		ArrayList<SettingListData> list = new ArrayList<SettingListData>();
		// The type value picks the branch, and each branch casts data to one subclass. Any other
		// value leaves the list empty.
		int type = SettingUtils.getScanData(getActivity()).type;
		// The object the branches cast. Its type field was read by the separate call above, and
		// the cast in each branch relies on both reads giving the same subclass.
		SettingScanData data = SettingUtils.getScanData(getActivity());
		if (type == ScanState.STEP_SCAN) {
			SettingStepScanData sdata = (SettingStepScanData)data;
			// The scan type row indexes entry_set_scan_type directly with the stored type, so the
			// array order must follow the ScanState values. For example, a type of 2 shows the
			// array's third entry.
			list.add(new SettingListData(getString(R.string.set_scan_type), getResources().getStringArray(R.array.entry_set_scan_type)[sdata.type], null));
			// getSelectItemText turns the stored commit time into its label. If no value entry
			// matches, the row's text is null.
			list.add(new SettingListData(getString(R.string.set_scan_step_commit), getSelectItemText(R.array.entry_set_scan_step_commit_type, 
					R.array.entry_set_scan_step_commit_type_value, sdata.commitTime) , null));
			list.add(new SettingListData(getString(R.string.set_scan_step_backscan), getSelectItemText(R.array.entry_set_scan_step_backscan_count_type,
					R.array.entry_set_scan_step_backscan_count_type_value, sdata.backscanCount), null));
			// A Boolean in the third argument with null text marks a toggle row, and its value is
			// the stored flag.
			list.add(new SettingListData(getString(R.string.set_scan_step_sound_effect), null, new Boolean(sdata.soundEffect)));
			list.add(new SettingListData(getString(R.string.set_scan_step_invoke_position), null, new Boolean(sdata.invokePosition)));
		} else if (type == ScanState.AUTO_SCAN) {
			SettingAutoScanData sdata = (SettingAutoScanData)data;
			list.add(new SettingListData(getString(R.string.set_scan_type), getResources().getStringArray(R.array.entry_set_scan_type)[sdata.type], null));
			list.add(new SettingListData(getString(R.string.set_scan_auto_interval), getSelectItemText(R.array.entry_set_scan_auto_interval_type,
					R.array.entry_set_scan_auto_interval_type_value, sdata.intervalTime), null));
			list.add(new SettingListData(getString(R.string.set_scan_auto_backscan), getSelectItemText(R.array.entry_set_scan_auto_backscan_count_type, 
					R.array.entry_set_scan_auto_backscan_count_type_value, sdata.backscanCount), null));
			list.add(new SettingListData(getString(R.string.set_scan_auto_autoback), null, new Boolean(sdata.autoback)));
			list.add(new SettingListData(getString(R.string.set_scan_auto_sound_effect), null, new Boolean(sdata.soundEffect)));
			list.add(new SettingListData(getString(R.string.set_scan_auto_invoke_position), null, new Boolean(sdata.invokePosition)));
			list.add(new SettingListData(getString(R.string.set_scan_auto_stop_auto), null, new Boolean(sdata.stopAuto)));
		} else if (type == ScanState.CURSOR_SCAN) {
			SettingCursolScanData sdata = (SettingCursolScanData)data;
			list.add(new SettingListData(getString(R.string.set_scan_type), getResources().getStringArray(R.array.entry_set_scan_type)[sdata.type], null));
			list.add(new SettingListData(getString(R.string.set_scan_cursol_commit), getSelectItemText(R.array.entry_set_scan_cursol_commit_type, 
					R.array.entry_set_scan_cursol_commit_type_value, sdata.commitTime), null));
			list.add(new SettingListData(getString(R.string.set_scan_cursol_sound_effect), null, new Boolean(sdata.soundEffect)));
			list.add(new SettingListData(getString(R.string.set_scan_cursol_invoke_position), null, new Boolean(sdata.invokePosition)));
		} else if (type == ScanState.NONE_SCAN) {
			SettingNoneScanData sdata = (SettingNoneScanData)data;
			list.add(new SettingListData(getString(R.string.set_scan_type), getResources().getStringArray(R.array.entry_set_scan_type)[sdata.type], null));
		}
		// The adapter gets the list as built, which is empty when no branch matched.
		SettingScanFragmentListAdapter adapter = new SettingScanFragmentListAdapter(getActivity(), R.layout.fragment_setting_scan_list_adapter, list);
		fragment.setListAdapter(adapter);
		
		// The transaction uses the activity's manager, but its container id lives in the view this
		// method inflated. commit() only schedules the transaction, so it runs after this view has
		// been returned.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.fragment_setting_scan_list_layout, fragment).commit();
		return view;
	}

	/**
	 * name holds display labels and value holds integers as strings, in the same order. The loop
	 * returns the label at the first index whose parsed value equals item, or null if none does.
	 * For example, with values {"5","10"} and names {"Fast","Slow"}, an item of 10 matches at i=1
	 * and returns "Slow". Every value entry scanned must parse as an int, and the name array must
	 * be at least as long as the matched index.
	 */
	private String getSelectItemText(int name, int value, int item) {
		String text = null;
		String name_array[] = getResources().getStringArray(name);
		String value_array[] = getResources().getStringArray(value);
		for (int i=0; i<value_array.length; i++) {
			if (item == Integer.parseInt(value_array[i])) {
				text = name_array[i];
				break;
			}
		}
		return text;
	}
}
