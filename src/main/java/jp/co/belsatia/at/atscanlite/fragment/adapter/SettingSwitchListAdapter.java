/*
 * Binds the switch-button settings rows, showing each item's title and detail text with the row's
 * checkbox hidden.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.SettingListData;

/**
 * 設定-スイッチボタン設定アダプタ
 * 
 *
 */
public class SettingSwitchListAdapter extends ArrayAdapter<SettingListData> {

	/**
	 * This is the same list as the superclass, and getView reads the row's item from it by
	 * position.
	 */
	private ArrayList<SettingListData> mItems;
	private LayoutInflater mInflater;

	public SettingSwitchListAdapter(Context context, int textViewResourceId, ArrayList<SettingListData> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			// Only a missing row is inflated. A recycled one has its title and detail overwritten
			// below.
			v = mInflater.inflate(R.layout.fragment_setting_switch_list_adapter, null);
		}

		SettingListData item = mItems.get(position);

		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_switch_list_title);
			if (titleTextView != null) {
				titleTextView.setText(item.title);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_switch_list_detial);
			if (detailTextView != null) {
				detailTextView.setText(item.detail);
			}

			CheckBox checkbox = (CheckBox) v.findViewById(R.id.fragment_setting_switch_list_check);
			if (checkbox != null) {
				// The box is hidden on every row, whatever the item's check value. This adapter
				// never shows the box or reads its state.
				checkbox.setVisibility(CheckBox.GONE);
			}
		}

		return v;
	}
}
