/*
 * Fills each row of a settings list from a SettingFacebookListData item: its title and detail
 * texts and, for rows that carry an account, a ProfilePictureView set to that account's profile
 * id. Rows are recycled through convertView, so every call sets the views again from the item at
 * that position.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.SettingFacebookListData;

public class SettingFacebookTopListAdapter extends ArrayAdapter<SettingFacebookListData> {

	/** items */
	private ArrayList<SettingFacebookListData> mItems;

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
	public SettingFacebookTopListAdapter(final Context context,
			final int textViewResourceId,
			final ArrayList<SettingFacebookListData> objects) {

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
		// A new row is inflated only when the list passes no recycled view; otherwise the old
		// row's views are rebound below.
		if (view == null) {

			// inflate
			view = inflater
					.inflate(R.layout.fragment_setting_facebook_top_list_adapter,
							null);
		}

		// データ取得
		SettingFacebookListData item = mItems.get(position);
		if (item != null) {

			// title
			TextView textView = (TextView) view
					.findViewById(R.id.fragment_setting_facebook_top_list_title);
			if (textView != null) {
				textView.setText(item.title);
			}

			// detail
			textView = (TextView) view
					.findViewById(R.id.fragment_setting_facebook_top_list_detial);
			if (textView != null) {
				textView.setText(item.detail);
			}

			// profile picture
			ProfilePictureView profile = (ProfilePictureView) view
					.findViewById(R.id.fragment_setting_facebook_top_list_picture);
			if (profile != null) {
				// A null account hides the picture. An empty string matches neither branch, so the
				// picture keeps the visibility and profile id the view already had, which on a
				// recycled row come from an earlier row.
				if (item.account == null) {
					// アカウントなしは画像を表示しない
					profile.setVisibility(View.GONE);
				} else if (!"".equals(item.account)) {
					// アカウントのプロフィール画像を表示
					profile.setVisibility(View.VISIBLE);
					profile.setProfileId(item.account);
				}
			}
		}

		return view;
	}
}
