/*
 * Lists remote-control groups, showing each group's icon, name and command count. Tapping a
 * group's icon opens a dialog of sixteen images, and picking one changes the icon. The chosen
 * index is written into the same RemoconGroupData object held in the list, then passed to the
 * home-layout update and the database. notifyDataSetChanged then redraws the row, which maps the
 * new icon number to a drawable through IconUtils.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.IconUtils;

/**
 * 設定-リモコン登録用-グループ情報アダプタ
 * 
 * 
 */
public class SettingRemoconRegisterGroupListAdapter extends ArrayAdapter<RemoconGroupData> {

	/**
	 * This is the same list as the superclass. dialogUpdateGroup changes the group objects in it
	 * in place, so a redraw shows the new icon without reloading.
	 */
	private ArrayList<RemoconGroupData> mItems;
	private LayoutInflater mInflater;

	public SettingRemoconRegisterGroupListAdapter(Context context, int textViewResourceId, ArrayList<RemoconGroupData> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.fragment_setting_remocon_group_list_adapter, null);
		}

		// item is final so the icon's click listener can capture this row's group. A recycled row
		// gets a new listener on every bind, so a tap always acts on the group currently shown.
		final RemoconGroupData item = mItems.get(position);

		if (item != null) {
			ImageView iconImageView = (ImageView) v.findViewById(R.id.fragment_setting_remocon_group_list_icon);
			if (iconImageView != null) {
				iconImageView.setImageResource(IconUtils.getRemoconDrawbleId(item.icon));
			}
			iconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUpdateGroup(v.getContext(), item);
				}
			});

			TextView titleTextView = (TextView) v.findViewById(R.id.fragment_setting_remocon_group_list_name);
			if (titleTextView != null) {
				titleTextView.setText(item.name);
			}

			TextView detailTextView = (TextView) v.findViewById(R.id.fragment_setting_remocon_group_list_count);
			if (detailTextView != null) {
				// commandCount is passed as the format argument of the
				// set_remocon_register_group_list_command_num string.
				detailTextView.setText(getContext().getString(R.string.set_remocon_register_group_list_command_num, item.commandCount));
			}
		}

		return v;
	}
	
	/**
	 * グループアイコン変更
	 * @param context
	 * @param group
	 */
	public void dialogUpdateGroup(final Context context, final RemoconGroupData group) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View addView = inflater.inflate(R.layout.dailog_setting_remocon_icon_select_list, null);

		// The order of these ids fixes the icon number. The image at array index i stores i in
		// group.icon, so the first image gives 0 and the sixteenth gives 15.
		int[] iconids = {
			R.id.dailog_setting_remocon_icon_select_list_icon_01,
			R.id.dailog_setting_remocon_icon_select_list_icon_02,
			R.id.dailog_setting_remocon_icon_select_list_icon_03,
			R.id.dailog_setting_remocon_icon_select_list_icon_04,
			R.id.dailog_setting_remocon_icon_select_list_icon_05,
			R.id.dailog_setting_remocon_icon_select_list_icon_06,
			R.id.dailog_setting_remocon_icon_select_list_icon_07,
			R.id.dailog_setting_remocon_icon_select_list_icon_08,
			R.id.dailog_setting_remocon_icon_select_list_icon_09,
			R.id.dailog_setting_remocon_icon_select_list_icon_10,
			R.id.dailog_setting_remocon_icon_select_list_icon_11,
			R.id.dailog_setting_remocon_icon_select_list_icon_12,
			R.id.dailog_setting_remocon_icon_select_list_icon_13,
			R.id.dailog_setting_remocon_icon_select_list_icon_14,
			R.id.dailog_setting_remocon_icon_select_list_icon_15,
			R.id.dailog_setting_remocon_icon_select_list_icon_16,
		};

		// The dialog is built before the loop so each image listener can dismiss it. The close
		// button's listener adds nothing to the dismissal AlertDialog performs on a button press.
		final AlertDialog dailog = new AlertDialog.Builder(getContext())
			.setTitle(getContext().getString(R.string.set_remocon_register_group_list_image_dialog_title))
			.setView(addView)
			.setNegativeButton(getContext().getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
			.create();

		int i=0;
		for (int id : iconids) {
			// Each pass takes its own copy because the listener needs the value of i for this
			// image, and a lambda or inner class can only capture an effectively final local.
			final int index = i;
			ImageView crad = (ImageView)addView.findViewById(id);
			crad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The group is changed in memory first. The home layout and the database
						// then receive the new icon, and finally the dialog closes and the list
						// redraws from the changed object.
						group.icon = index;
						HomeLayoutUpdateUtils.remoconGroupUpdate(context, group);
						DatabaseManager.getInstance(context).updateRemoconGroup(group);
						dailog.dismiss();

						notifyDataSetChanged();
					}
				});
			i++;
		}

		dailog.show();

	}
}
