/*
 * Backs the Facebook friend picker, with one row per friend holding a cropped profile picture, a
 * name and a checkbox. Checking a friend stores it through DatabaseManager as the user id, the
 * name and a JPEG of the rendered picture, unless a record with that account already exists.
 * Unchecking removes the friend from the home layout through HomeLayoutUpdateUtils and then
 * deletes the record. A failed insert or delete shows a long Toast. item.check follows the box.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendDetailData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;

public class SettingFacebookFriendListAdapter extends ArrayAdapter<FacebookFriendDetailData> {
	private LayoutInflater mInflater;
	private ArrayList<FacebookFriendDetailData> mItems;
	
	public SettingFacebookFriendListAdapter(Context context, int textViewResourceId, ArrayList<FacebookFriendDetailData> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, final View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.fragment_setting_facebook_frined_list_adapter, null);
		}

		final FacebookFriendDetailData item = mItems.get(position);
		if (item != null) {
			final ProfilePictureView picture = (ProfilePictureView)view.findViewById(R.id.fragment_facebook_friend_picture);
			if (picture != null) {
				picture.setCropped(true);
				// The profile id selects which user's picture the view loads.
				picture.setProfileId(item.user.getId());
				// The picture stored for a checked friend is taken from this cache.
				picture.setDrawingCacheEnabled(true);
			}
			TextView nameText = (TextView)view.findViewById(R.id.fragment_facebook_friend_name);
			if (nameText != null) {
				nameText.setText(item.user.getName());
			}
			CheckBox check = (CheckBox)view.findViewById(R.id.fragment_facebook_friend_check);
			if (check != null) {
				// The listener is set before setChecked, so restoring a recycled box to item.check
				// fires it whenever the state differs, which runs the insert or delete below. The
				// existence scan keeps that from storing a friend twice.
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						item.check = isChecked;
						if (item.check) {
							String id = item.user.getId();
							// The stored friends are scanned for an account equal to this user's
							// id.
							ArrayList<FacebookFriendData> list = DatabaseManager.getInstance(getContext()).getFacebookFriendList();
							boolean exist = false;
							for (FacebookFriendData tgt : list) {
								if (tgt.account.equals(id)) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								String name = item.user.getName();
								// getDrawingCache may give null, for example before the picture
								// has been drawn. The stream then stays empty and a zero-length
								// byte array is stored.
								Bitmap drawable = picture.getDrawingCache(false);
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								if (drawable != null) {
									// 100 is the JPEG quality setting, the highest the range
									// allows.
									drawable.compress(Bitmap.CompressFormat.JPEG, 100, os);
								}
								byte[] bytes = os.toByteArray();
								
								// Only the account id, name and picture bytes are filled. The
								// leading 0 and the four trailing nulls are passed as they stand.
								FacebookFriendData insert = new FacebookFriendData(0, id, name, bytes, null, null, null, null);
								if (!DatabaseManager.getInstance(getContext()).insertFacebookFriend(insert)) {
									//失敗したとき
									Toast.makeText(getContext(), R.string.set_facebook_check_friend_faild, Toast.LENGTH_LONG).show();
								}
							}
						} else {
							String id = item.user.getId();
							ArrayList<FacebookFriendData> list = DatabaseManager.getInstance(getContext()).getFacebookFriendList();
							for (FacebookFriendData tgt : list) {
								if (tgt.account.equals(id)) {
									// The home layout is updated before the database record is
									// deleted.
									HomeLayoutUpdateUtils.facebookFriendDelete(getContext(), tgt, true);
									if (!DatabaseManager.getInstance(getContext()).deleteFacebookFriend(tgt.id)) {
										//失敗したとき
										Toast.makeText(getContext(), R.string.set_facebook_check_friend_faild, Toast.LENGTH_LONG).show();
									}
									// Stops at the first matching account, so at most one record
									// is removed per uncheck.
									break;
								}
							}
						}

					}
				});
				check.setChecked(item.check);
			}

		}
		return view;
	}
}
