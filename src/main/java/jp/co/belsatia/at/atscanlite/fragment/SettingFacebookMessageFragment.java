/*
 * Builds the Facebook message settings screen: it reads the saved friends from the database and
 * shows them in a new list fragment that replaces the list container in the activity's fragment
 * manager.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingFacebookMessageListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingFacebookMessageListFragment;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;

public class SettingFacebookMessageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_facebook_message,
				container, false);
		SettingFacebookMessageListFragment list = new SettingFacebookMessageListFragment();
		// Read once for each view creation; later database changes show only when the view is
		// built again.
		ArrayList<FacebookFriendData> friendList = DatabaseManager.getInstance(getActivity()).getFacebookFriendList();
		SettingFacebookMessageListAdapter adapter = new SettingFacebookMessageListAdapter(getActivity(),
				R.layout.fragment_setting_facebook_message_list_adapter, friendList);
		list.setListAdapter(adapter);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.fragment_setting_facebook_message_list_layout,list).commit();
		return view;
	}

}
