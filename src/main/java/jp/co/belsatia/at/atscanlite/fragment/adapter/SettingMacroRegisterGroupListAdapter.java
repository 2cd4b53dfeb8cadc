/*
 * Fills each macro group row with the group name as its title and a formatted count of its macros
 * as its detail. It reuses the view the list passes in and inflates the layout only when there is
 * none.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;

/**
 * 設定-マクロ登録用-マクログループアダプタ
 * 
 */
public class SettingMacroRegisterGroupListAdapter extends ArrayAdapter<MacroGroupData> {

	private ArrayList<MacroGroupData> mItems;
	private LayoutInflater mInflater;
	private int mLayoutId;

	/**
	 * items is kept as mItems so getView can read rows by position.
	 */
	public SettingMacroRegisterGroupListAdapter(Context context, int layoutId, ArrayList<MacroGroupData> items) {
		super(context, layoutId, items);
		this.mItems = items;
		this.mLayoutId = layoutId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = mInflater.inflate(mLayoutId, null);
		}

		MacroGroupData item = mItems.get(position);

		// Null entries and TextViews absent from the layout are skipped, leaving those texts as
		// they were.
		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_macro_group_list_title);
			if (titleTextView != null) {
				titleTextView.setText(item.name);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_macro_group_list_detial);
			if (detailTextView != null) {
				// macroCount is the format argument of the string resource, so a group whose count
				// was never assigned shows 0, MacroGroupData's default.
				detailTextView.setText(getContext().getString(R.string.set_remocon_register_group_list_command_num, item.macroCount));
			}
		}

		return v;
	}
}
