/*
 * Shows the scan-method settings list. A row whose check flag is non-null gets a checkbox, and a
 * row with a null flag shows only text. Toggling a box updates the row's item and reloads the
 * stored scan settings through SettingUtils. It then casts them to the class for their scan type,
 * sets the field that the row's position stands for, and saves them back. Positions are matched
 * against SettingScanListFragment constants, so the row order must follow those constants for the
 * current scan type.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingScanListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingNoneScanData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 設定-スキャン方式アダプタ
 * 
 *
 */
public class SettingScanFragmentListAdapter extends ArrayAdapter<SettingListData> {

	/**
	 * This is the same list as the superclass. Its items are changed in place when a box is
	 * toggled.
	 */
	private ArrayList<SettingListData> mItems;
	private LayoutInflater mInflater;

	public SettingScanFragmentListAdapter(Context context, int textViewResourceId, ArrayList<SettingListData> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.fragment_setting_scan_list_adapter, null);
		}

		// item is final, like position, so the checkbox listener writes to this row's item and to
		// the setting for this row.
		final SettingListData item = mItems.get(position);

		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_scan_list_title);
			if (titleTextView != null) {
				titleTextView.setText(item.title);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_scan_list_detial);
			if (detailTextView != null) {
				detailTextView.setText(item.detail);
			}

			CheckBox checkbox = (CheckBox) v.findViewById(R.id.fragment_setting_scan_list_check);
			if (checkbox != null) {
				if (item.check == null) {
					checkbox.setVisibility(CheckBox.GONE);
				} else {
					// A recycled row may come from a plain row that hid its box.
					checkbox.setVisibility(CheckBox.VISIBLE);
					// A new listener replaces the previous one on every bind, so a recycled box
					// never writes to the row it showed before. The listener is set before
					// setChecked, so if the recycled box's state differs from item.check,
					// setChecked fires this listener with the item's own value and saves that
					// value.
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// item.check is updated first, even when the position matches no
								// setting and the method returns without saving.
								item.check = new Boolean(isChecked);

								// The settings are read fresh on every toggle, so only the one
								// field set below differs from what was stored.
								SettingScanData settingScanData = SettingUtils.getScanData(getContext());
								// 1: ステップ, 2: オート, 3: カーソル, 0: なし
								if (settingScanData.type == ScanState.STEP_SCAN) {
									// This cast depends on getScanData returning the subclass that
									// matches type. The same holds for the auto and cursor
									// branches.
									SettingStepScanData settingStepScanData = (SettingStepScanData)settingScanData;
									switch (position) {
									case SettingScanListFragment.STEP_SOUND_EFFECT:
										settingStepScanData.soundEffect = item.check;
										break;
									case SettingScanListFragment.STEP_INVOKE_POSITION:
										settingStepScanData.invokePosition = item.check;
										break;
									default:
										// Any other row has no step-scan field, so the method
										// returns before saving.
										return;
									}
									SettingUtils.saveScanData(getContext(), settingStepScanData);
								} else if (settingScanData.type == ScanState.AUTO_SCAN) {
									SettingAutoScanData settingAutoScanData = (SettingAutoScanData)settingScanData;
									switch (position) {
									case SettingScanListFragment.AUTO_AUTOBACK:
										settingAutoScanData.autoback = item.check;
										break;
									case SettingScanListFragment.AUTO_SOUND_EFFECT:
										settingAutoScanData.soundEffect = item.check;
										break;
									case SettingScanListFragment.AUTO_INVOKE_POSITION:
										settingAutoScanData.invokePosition = item.check;
										break;
									case SettingScanListFragment.AUTO_SOTP_AUTO:
										settingAutoScanData.stopAuto = item.check;
										break;
									default:
										return;
									}
									SettingUtils.saveScanData(getContext(), settingAutoScanData);
								} else if (settingScanData.type == ScanState.CURSOR_SCAN) {
									SettingCursolScanData settingCursolScanData = (SettingCursolScanData)settingScanData;
									switch (position) {
									case SettingScanListFragment.CURSOL_SOUND_EFFECT:
										settingCursolScanData.soundEffect = item.check;
										break;
									case SettingScanListFragment.CURSOL_INVOKE_POSITION:
										settingCursolScanData.invokePosition = item.check;
										break;
									default:
										return;
									}
									SettingUtils.saveScanData(getContext(), settingCursolScanData);
								} else if (settingScanData.type == ScanState.NONE_SCAN) {
									// No field is set for the none type, so the loaded data is
									// saved back as it was.
									SettingNoneScanData settingNoneScanData = (SettingNoneScanData)settingScanData;
									SettingUtils.saveScanData(getContext(), settingNoneScanData);
								}
							}
						});
					// item.check is non-null in this branch, so unboxing it here cannot throw.
					checkbox.setChecked(item.check);
				}
			}
		}

		return v;
	}
}
