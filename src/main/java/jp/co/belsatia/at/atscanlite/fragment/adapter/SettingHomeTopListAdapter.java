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
import jp.co.belsatia.at.atscanlite.fragment.list.SettingHomeTopListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 設定画面：HOME画面用：TOPアイコン用ADAPTER
 * 
 */
public class SettingHomeTopListAdapter extends
		ArrayAdapter<SettingListData> {

	/** items */
	private ArrayList<SettingListData> mItems;

	/** inflater */
	private LayoutInflater inflater;

	/**
	 * @param context
	 *            context
	 * @param textViewResourceId
	 *            textViewResourceId
	 * @param objects
	 *            objects
	 */
	public SettingHomeTopListAdapter(final Context context,
			final int textViewResourceId,
			final ArrayList<SettingListData> objects) {

		super(context, textViewResourceId, objects);

		// 入れ物確保
		mItems = objects;
		// インフレータ取得
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// view設定
		View view = convertView;
		// A recycled row is reused; a layout is inflated only when convertView is null.
		if (view == null) {

			// inflate
			view = inflater.inflate(
					R.layout.fragment_setting_home_top_list_adapter, null);
		}

		// データ取得
		final SettingListData item = mItems.get(position);
		if (item != null) {

			// title
			TextView textView = (TextView) view
					.findViewById(R.id.fragment_setting_home_top_list_title);
			if (textView != null) {
				textView.setText(item.title);
			}

			// detail
			textView = (TextView) view
					.findViewById(R.id.fragment_setting_home_top_list_detial);
			if (textView != null) {
				textView.setText(item.detail);
			}

			// check box
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.fragment_setting_home_top_list_check);
			if (checkBox != null) {

				// A null check marks a plain row with no checkbox.
				if (item.check == null) {
					// checkがnullのアイテムはチェックボックスを表示しない
					checkBox.setVisibility(View.GONE);

				} else {
					// A recycled row may come from a plain row that hid its box.
					checkBox.setVisibility(View.VISIBLE);
					// click listener
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								final CompoundButton buttonView,
								final boolean isChecked) {

							// The item keeps the new state, so a redrawn row shows what was
							// chosen.
							item.check = new Boolean(isChecked);

							// pos別データ保存
							SettingHomeData save = SettingUtils
									.getHomeData(getContext());
							// The day and time rows switch their displays. The content row and
							// any others change only the item, and the
							// home data is saved back as it was read.
							switch (position) {
							case SettingHomeTopListFragment.DAY_SELECT:
								// 日付の表示切替
								save.visibleDay = item.check;
								break;
							case SettingHomeTopListFragment.TIME_SELECT:
								// 時刻の表示切替
								save.visibleTime = item.check;
								break;
							}

							// The home data is read and written whole, so the weather fields and
							// the other home fields keep their stored values.
							SettingUtils.saveHomeData(getContext(), save);
						}
					});

					// 初期値セット
					checkBox.setChecked(item.check);
				}
			}
		}

		return view;
	}
}
