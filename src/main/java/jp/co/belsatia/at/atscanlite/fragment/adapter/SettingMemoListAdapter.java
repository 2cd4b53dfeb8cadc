/*
 * Shows memo groups as rows of a name and a memo count, recycling row views through convertView
 * and rebinding both texts on each call.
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
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;

/**
 * メモグループリストAdapter
 * 
 */
public class SettingMemoListAdapter extends ArrayAdapter<MemoGroupData> {

	/** items */
	private ArrayList<MemoGroupData> mItems;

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
	public SettingMemoListAdapter(Context context, int textViewResourceId,
			ArrayList<MemoGroupData> objects) {

		// The same list object is given to ArrayAdapter and kept in mItems, so getView reads the
		// list that the adapter's count is based on.
		super(context, textViewResourceId, objects);
		mItems = objects;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {

			view = mInflater
					.inflate(R.layout.fragment_setting_memo_list_adapter, null);
		}

		// data
		MemoGroupData item = mItems.get(position);
		// A null entry leaves the row as it was inflated or recycled, with its old texts.
		if (item != null) {

			// title
			TextView textView = (TextView) view
					.findViewById(R.id.fragment_setting_memo_list_title);
			if (textView != null) {
				textView.setText(item.name);
			}

			// detail
			textView = (TextView) view
					.findViewById(R.id.fragment_setting_memo_list_detial);
			if (textView != null) {
				// The count is formatted into the set_memo_list_num string resource, so the
				// wording and the number's placement come from that resource.
				textView
						.setText(getContext().getString(
								R.string.set_memo_list_num, item.memoCount));
			}
		}

		return view;
	}
}
