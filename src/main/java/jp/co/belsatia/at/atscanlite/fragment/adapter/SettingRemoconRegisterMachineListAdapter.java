/*
 * Fills the list of remote-control types. Each row shows the item's title and detail, plus a
 * marker image that is visible only when the item's check flag is true.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.SettingListData;

/**
 * 設定-リモコン登録用-リモコン種別アダプタ
 * 
 * 
 */
public class SettingRemoconRegisterMachineListAdapter extends ArrayAdapter<SettingListData> {

	/**
	 * This is the same list as the superclass, and rows are read from it by position.
	 */
	private ArrayList<SettingListData> mItems;
	private LayoutInflater mInflater;

	public SettingRemoconRegisterMachineListAdapter(Context context, int textViewResourceId, ArrayList<SettingListData> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Only a missing row is inflated. A recycled one is fully rebound below, including the
		// marker image's visibility.
		if (v == null) {
			v = mInflater.inflate(R.layout.fragment_setting_remocon_register_list_adapter, null);
		}

		SettingListData item = mItems.get(position);

		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_remocon_register_list_title);
			if (titleTextView != null) {
				titleTextView.setText(item.title);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_remocon_register_list_detial);
			if (detailTextView != null) {
				detailTextView.setText(item.detail);
			}

			ImageView imageImageView = (ImageView) v.findViewById(R.id.fragment_setting_remocon_register_list_image);
			if (imageImageView != null) {
				// check is a Boolean that may be null. Both null and false hide the image, and true
				// shows it, also on a recycled row that hid it.
				if (item.check == null || item.check == false) {
					imageImageView.setVisibility(View.GONE);
				} else {
					imageImageView.setVisibility(View.VISIBLE);
				}
			}
		}

		return v;
	}
}
