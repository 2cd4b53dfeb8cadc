/*
 * Builds the Facebook settings summary list. onCreateView creates the list fragment and calls
 * updateView, which counts saved friends and those with a non-empty message and opens a session
 * that has a cached token. It then closes the session and shows a dialog if the stored token has
 * expired. A session that is not open gives one "not logged in" row. An open session gives a row
 * with the user's name and friend count, plus a message row for paying users.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Date;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingFacebookTopListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingFacebookTopListFragment;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.model.SettingFacebookListData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;

public class SettingFacebookTopFragment extends Fragment {

	/**
	 * Created in onCreateView before updateView runs; updateView is public and expects this field
	 * to be set already.
	 */
	private SettingFacebookTopListFragment mList;
	private SettingFacebookTopListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_facebook_top,
				container, false);
		mList = new SettingFacebookTopListFragment();

		updateView();

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_setting_facebook_top_list_layout,
				mList).commit();
		return view;
	}

	public void updateView() {
		ArrayList<SettingFacebookListData> array = new ArrayList<SettingFacebookListData>();
		ArrayList<FacebookFriendData> friendList = DatabaseManager.getInstance(getActivity()).getFacebookFriendList();
		int friendNum = friendList.size();
		int messageNum = 0;
		// Example: three friends with messages "hi", "" and null give friendNum 3 and messageNum
		// 1.
		for (FacebookFriendData friendData : friendList) {
			if (friendData.message != null && !"".equals(friendData.message)) {
				messageNum++;
			}
		}

		// A session created here is not made active; it is used only for the checks in this call.
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(getActivity());
		}
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			session.openForRead(new Session.OpenRequest(this));
		}

		long currentTime = (new Date()).getTime();
		FacebookTokenData tokenData = DatabaseManager.getInstance(getActivity()).getFacebookToken();
		// An expired token closes the session and clears its cached token, so the isOpened check
		// below takes the not-logged-in branch; the database row is left as it is.
		if (tokenData != null && currentTime >= tokenData.expriedDate.getTime()) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
			DialogUtils.createSettingTextDailog(getActivity(),
					getString(R.string.set_facebook_expired_dialog_title),
					getString(R.string.set_facebook_expired_dialog_message))
					.show();
		}
		if (!session.isOpened()) {
			array.add(new SettingFacebookListData(getString(R.string.set_facebook_top_no_login), null, null));
			mAdapter = new SettingFacebookTopListAdapter(getActivity(),
					R.layout.fragment_setting_facebook_top_list_adapter, array);
			mList.setListAdapter(mAdapter);
		} else {
			// The first row carries the stored name, a friend count text and the account id.
			array.add(new SettingFacebookListData(tokenData.name,
					getString(R.string.set_facebook_top_friend_detail, friendNum),
					tokenData.account));
			// The message row is added only when isCharge returns true.
			if (AtScanUtils.isCharge(getActivity())) {
				array.add(new SettingFacebookListData(getString(R.string.set_facebook_top_message_select),
						getString(R.string.set_facebook_top_message_detail, messageNum),
						null));
			}
			mAdapter = new SettingFacebookTopListAdapter(getActivity(),
					R.layout.fragment_setting_facebook_top_list_adapter, array);
			mList.setListAdapter(mAdapter);
		}
	}

}
