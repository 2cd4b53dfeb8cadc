/*
 * Backs the list of saved Facebook friends with their messages. Each FacebookFriendData row shows
 * its name, its message, and a profile picture looked up by account. Rows from convertView are
 * reused, and a view missing from the layout is skipped.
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
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;

public class SettingFacebookMessageListAdapter extends ArrayAdapter<FacebookFriendData> {
	private LayoutInflater inflater;
	/**
	 * The same list passed to the superclass, read by position in getView.
	 */
	private ArrayList<FacebookFriendData> mItems;
	
	public SettingFacebookMessageListAdapter(Context context, int textViewResourceId, ArrayList<FacebookFriendData> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.fragment_setting_facebook_message_list_adapter, null);
		}

		FacebookFriendData data = mItems.get(position);
		if (data != null) {
			TextView name = (TextView)view.findViewById(R.id.fragment_setting_facebook_message_list_name);
			if (name != null) {
				name.setText(data.name);
			}
			TextView message = (TextView)view.findViewById(R.id.fragment_setting_facebook_message_list_message);
			if (message != null) {
				message.setText(data.message);
			}
			ProfilePictureView profile = (ProfilePictureView)view.findViewById(R.id.fragment_setting_facebook_message_list_picture);
			if (profile != null) {
				// A null account hides the picture, and a non-empty one shows it with that profile
				// id. An empty account changes neither, so the row keeps the visibility it already
				// had.
				if (data.account == null) {
					profile.setVisibility(View.GONE);
				} else if (!"".equals(data.account)) {
					profile.setVisibility(View.VISIBLE);
					profile.setProfileId(data.account);
				}
			}
		}
		return view;
	}
}
