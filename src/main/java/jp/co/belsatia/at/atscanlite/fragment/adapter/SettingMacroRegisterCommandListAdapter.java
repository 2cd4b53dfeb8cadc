/*
 * Fills each macro command row with the command name as its title and the group name as its
 * detail. It reuses the view the list passes in and inflates the layout only when there is none.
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
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;

/**
 * 設定-マクロ登録用-マクロコマンドアダプタ
 * 
 */
public class SettingMacroRegisterCommandListAdapter extends ArrayAdapter<MacroCommandData> {

	private ArrayList<MacroCommandData> mItems;
	private LayoutInflater mInflater;
	private int mLayoutId;

	/**
	 * items is kept as mItems so getView can read rows by position.
	 */
	public SettingMacroRegisterCommandListAdapter(Context context, int layoutId, ArrayList<MacroCommandData> items) {
		super(context, layoutId, items);
		this.mItems = items;
		this.mLayoutId = layoutId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// Inflated without a parent, so the root's layout_ attributes are not applied.
			v = mInflater.inflate(mLayoutId, null);
		}

		MacroCommandData item = mItems.get(position);

		// A null entry is skipped, and so is a TextView missing from the layout, so the row keeps
		// the texts it already had.
		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_macro_command_list_title);
			if (titleTextView != null) {
				titleTextView.setText(item.commandName);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_macro_command_list_detial);
			if (detailTextView != null) {
				detailTextView.setText(item.groupName);
			}
		}

		return v;
	}
}
