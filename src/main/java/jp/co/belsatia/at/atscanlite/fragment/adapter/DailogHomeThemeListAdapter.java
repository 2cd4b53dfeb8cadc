/*
 * Backs the home theme choice dialog. Each SettingListData row shows its title, and when its obj
 * is an Integer, that number is treated as a theme and ThemeUtils supplies its thumbnail drawable.
 * Recycled rows from convertView are reused, and only the title and thumbnail are written.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.ThemeUtils;

public class DailogHomeThemeListAdapter extends ArrayAdapter<SettingListData> {
	/**
	 * The same list passed to the superclass, read by position in getView.
	 */
	private ArrayList<SettingListData> mItems;
	private LayoutInflater inflater;
	
	public DailogHomeThemeListAdapter(Context context,
			int textViewResourceId, ArrayList<SettingListData> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.dailog_setting_home_theme_adapter, null);
		}

		SettingListData data = mItems.get(position);
		if (data != null) {
			TextView title_view = (TextView)view.findViewById(R.id.dialog_setting_home_theme_name);
			if (title_view != null) {
				title_view.setText(data.title);
			}
			ImageView thumb = (ImageView)view.findViewById(R.id.dialog_setting_home_theme_icon);
			// Only an Integer object is read as a theme number. Any other value leaves the
			// thumbnail as the row already had it.
			if (data.obj != null && data.obj instanceof Integer) {
				int theme = ((Integer)data.obj).intValue();
				Drawable drawable = ThemeUtils.getThemeThumbDrawable(getContext(), theme);
				thumb.setImageDrawable(drawable);
			}
		}
		return view;
	}
}
