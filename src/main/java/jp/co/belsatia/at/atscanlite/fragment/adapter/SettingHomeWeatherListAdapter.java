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
import jp.co.belsatia.at.atscanlite.fragment.list.SettingHomeWeatherListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 設定画面：HOME画面用：天気アイコン用ADAPTER
 * 
 */
public class SettingHomeWeatherListAdapter extends
		ArrayAdapter<SettingListData> {

	/** items */
	private ArrayList<SettingListData> mItems;

	/** inflater */
	private LayoutInflater mInflater;

	/**
	 * @param context
	 *            context
	 * @param textViewResourceId
	 *            textViewResourceId
	 * @param objects
	 *            objects
	 */
	public SettingHomeWeatherListAdapter(final Context context,
			final int textViewResourceId, final ArrayList<SettingListData> objects) {

		super(context, textViewResourceId, objects);

		// 入れ物確保
		mItems = objects;
		// インフレータ取得
		mInflater = (LayoutInflater) context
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
		if (view == null) {

			// inflate
			view = mInflater.inflate(
					R.layout.fragment_setting_home_weather_list_adapter, null);
		}

		// データ取得
		final SettingListData item = mItems.get(position);
		if (item != null) {

			// title
			TextView textView = (TextView) view
					.findViewById(R.id.fragment_setting_home_weather_list_title);
			if (textView != null) {
				textView.setText(item.title);
			}

			// detail
			textView = (TextView) view
					.findViewById(R.id.fragment_setting_home_weather_list_detial);
			if (textView != null) {
				textView.setText(item.detail);
			}

			// check box
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.fragment_setting_home_weather_list_check);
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
							// The weather and temperature rows switch their displays. Any other
							// position changes only the item, and
							// the home data is saved back as it was read.
							switch (position) {
							case SettingHomeWeatherListFragment.WEATHER_SELECT:
								// 天気の表示切替
								save.visibleWeather = item.check;
								break;
							case SettingHomeWeatherListFragment.TEMPLATURE_SELECT:
								// 気温の表示切替
								save.visibleTemplature = item.check;
								break;
							}

							// The home data is read and written whole, so the date, time and other
							// home fields keep their stored values.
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
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
	    // Every row reports itself disabled, so row taps are not handled as list item clicks.
	    // Changes arrive only through the checkbox listener.
	    return false;
	}
}
