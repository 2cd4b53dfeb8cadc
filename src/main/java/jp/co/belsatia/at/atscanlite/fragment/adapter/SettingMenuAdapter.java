/*
 * Supplies the rows of the settings menu list. Each row is inflated once and then reused, and it
 * takes its title text from the item. The title turns to the setting_menu_select color when the
 * item's check flag is true. The icon is chosen from the row's position, not from the item, so the
 * order of the item list must match the SettingState constants used in the switch.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.SettingState;
import jp.co.belsatia.at.atscanlite.model.SettingListData;

/**
 * 設定一覧-アダプター
 * 
 *
 */
public class SettingMenuAdapter extends ArrayAdapter<SettingListData> {

	/**
	 * This is the same list handed to the superclass, and getView reads the row's item from it by
	 * position.
	 */
	private ArrayList<SettingListData> mItems;
	private LayoutInflater inflater;

	public SettingMenuAdapter(Context context, int textViewResourceId, ArrayList<SettingListData> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// Only a missing row is inflated. A recycled convertView already has this layout, so
			// its title, color and icon are overwritten below.
			v = inflater.inflate(R.layout.fragment_setting_menu_adapter, null);
		}

		SettingListData item = mItems.get(position);

		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_menu_title);
			if (titleTextView != null) {
				titleTextView.setText(item.title);
				// check is a Boolean that may be null. Null and false both fall to black, so a
				// recycled row that was highlighted is reset.
				if (item.check != null && item.check) {
					titleTextView.setTextColor(getContext().getResources().getColor(R.color.setting_menu_select));
				} else {
					titleTextView.setTextColor(Color.BLACK);
				}
			}

			ImageView iconImageView = (ImageView) v.findViewById(R.id.fragment_setting_menu_icon);
			if (iconImageView != null) {
				// -1 marks no match. A position outside the listed SettingState cases skips
				// setImageResource, so the view keeps whatever icon it already showed.
				int iconId = -1;
				switch (position) {
				case SettingState.SET_TOP_LAYOUT:
					iconId = R.drawable.icon_setting_menu_top;
					break;
				case SettingState.SET_MESSAGE:
					iconId = R.drawable.icon_setting_menu_message;
					break;
				case SettingState.SET_MEMO:
					iconId = R.drawable.icon_setting_menu_memo;
					break;
				case SettingState.SET_REMOTE_CONTROLLER:
					iconId = R.drawable.icon_setting_menu_remocon;
					break;
				case SettingState.SET_SWITCH:
					iconId = R.drawable.icon_setting_menu_switch;
					break;
				case SettingState.SET_SCAN:
					iconId = R.drawable.icon_setting_menu_scan;
					break;
				case SettingState.SET_GENERAL:
					iconId = R.drawable.icon_setting_menu_general;
					break;
				case SettingState.ABOUT_APP:
					iconId = R.drawable.icon_setting_menu_about;
					break;
				case SettingState.CONTACT:
					iconId = R.drawable.icon_setting_menu_logs;
					break;
				case SettingState.NETIVE_SETTING:
					iconId = R.drawable.icon_setting_menu_device_setting;
					break;
					
				}

				if (iconId != -1) {
					iconImageView.setImageResource(iconId);
				}
			}

		}

		return v;
	}
}
