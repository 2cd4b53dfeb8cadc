/*
 * Runs Facebook login and logout for a settings screen through the SDK's Session, and keeps the
 * signed-in user's token and friend list in the local database. onCreateView reuses, restores or
 * creates the active Session, puts a friend list fragment in place, then calls updateView; after
 * that the status callback calls updateView again whenever the session switches between open and
 * not open. While the session is open, updateView shows a progress dialog and requests the user's
 * profile. The profile callback saves or replaces the token row and then requests the friends; the
 * friends callback fills the list, removes saved friends no longer returned and closes the dialog.
 * Every failure goes through handleLoginFailed, which closes the dialog, shows a toast and pops
 * the back stack.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingFacebookFriendListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingFacebookFriendListFragment;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendDetailData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

public class SettingFacebookFragment extends Fragment {

	/**
	 * After a successful login, onActivityResult requests any of these that the session has not
	 * been granted yet.
	 */
	private static final String PERMISSION_READ_MAIL_BOX = "read_mailbox";
	private static final String PERMISSION_XMPP_LOGIN = "xmpp_login";
	private static final String[] PERMISSIONS = { PERMISSION_READ_MAIL_BOX,
			PERMISSION_XMPP_LOGIN };

	/**
	 * Set in onCreateView, so onStart, onActivityResult and the click handlers rely on
	 * onCreateView having run first; login replaces it when the old session is closed.
	 */
	private Session mSession;
	/**
	 * Last opened state seen, so the status callback calls updateView only when the state changes
	 * between open and not open, not on every callback.
	 */
	private boolean mIsSessionOpened;
	private Button mButtonLoginLogout;
	private TextView mNameText;
	private ProfilePictureView mProfilePictureView;
	private SettingFacebookFriendListFragment mFacebookFriendListFragment;
	/**
	 * Non-null only while a dialog is showing; the null checks in showProgressDialog and
	 * closeProgressDialog keep a second dialog from stacking on the first.
	 */
	private ProgressDialog mProgressDialog;

	private Session.StatusCallback mStatusCallback = new SessionStatusCallback();
	/**
	 * Runs when the profile request sent by updateView completes; it is the first step of the
	 * profile, then friends chain.
	 */
	private Request.GraphUserCallback mMyProfileRequestCallback = new Request.GraphUserCallback() {

		@Override
		public void onCompleted(GraphUser user, Response response) {
			// A null user means the profile request failed, so no token is stored and no friend
			// request is sent.
			if (user == null) {
				handleLoginFailed(R.string.set_facebook_login_faild);
				return;
			}
			DatabaseManager db = DatabaseManager.getInstance(getActivity());
			FacebookTokenData existToken = db.getFacebookToken();
			// A stored token for a different account id, or one with no account, wipes that user's
			// friends and token and logs out the home screen; existToken is read again so the code
			// below inserts a new row rather than updating the deleted one.
			if (existToken != null) {
				if (existToken.account == null || !existToken.account.equals(user.getId())) {
					LogUtils.d(getActivity(), SettingFacebookFragment.class, "fb login by other user");
					HomeLayoutUpdateUtils.facebookLogout(getActivity());
					db.deleteFacebookFriend();
					db.deleteFacebookToken();
					existToken = db.getFacebookToken();
				}
			}
			// The id of -1 is kept on insert; in the update branch it is replaced with the stored
			// row's id so that same row is rewritten.
			FacebookTokenData tokenData = new FacebookTokenData(-1, mSession.getAccessToken(), user.getName(),
					user.getId(), mSession.getExpirationDate(), null, null);
			boolean updateDb = false;
			if (existToken == null) {
				if (db.insertFacebookToken(tokenData)) {
					updateDb = true;
				}
			} else {
				tokenData.id = existToken.id;
				if (db.updateFacebookToken(tokenData)) {
					updateDb = true;
				}
			}
			// If neither the insert nor the update reports success, the friend list is not fetched
			// and the screen is left.
			if (!updateDb) {
				handleLoginFailed(R.string.set_facebook_login_faild);
				return;
			}
			mProfilePictureView.setProfileId(user.getId());
			mNameText.setText(user.getName());
			// The friend request is sent only after the token is saved; the progress dialog opened
			// in updateView stays up until its callback closes it.
			Request friendsRequest = Request.newMyFriendsRequest(mSession, mFriendsRequestCallback);
			friendsRequest.executeAsync();
		}
	};

	private Request.GraphUserListCallback mFriendsRequestCallback = new Request.GraphUserListCallback() {

		@Override
		public void onCompleted(List<GraphUser> users, Response response) {
			if (response.getError() != null) {
				handleLoginFailed(R.string.set_facebook_get_friendlist_faild);
				return;
			}
			DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
			// Null is treated as a database failure, while an empty list just means no friend has
			// been saved yet.
			ArrayList<FacebookFriendData> saveList = dbManager.getFacebookFriendList();
			if (saveList == null) {
				handleLoginFailed(R.string.set_facebook_get_friendlist_faild);
				return;
			}
			// Example: saved accounts {A, B} and returned users {A, C} give A checked, C
			// unchecked, and B deleted from the database below.
			ArrayList<String> accountList = new ArrayList<String>();
			for (FacebookFriendData saveData : saveList) {
				accountList.add(saveData.account);
			}
			ArrayList<FacebookFriendDetailData> friendList = new ArrayList<FacebookFriendDetailData>();
			ArrayList<String> getAccountList = new ArrayList<String>();
			for (GraphUser user : users) {
				boolean check = false;
				if (accountList.contains(user.getId())) {
					check = true;
				}
				FacebookFriendDetailData friendData = new FacebookFriendDetailData(user, check);
				friendList.add(friendData);
				getAccountList.add(user.getId());
			}
			SettingFacebookFriendListAdapter adapter = new SettingFacebookFriendListAdapter(getActivity(),
					R.layout.fragment_setting_facebook_frined_list_adapter, friendList);
			mFacebookFriendListFragment.setListAdapter(adapter);
			// Pruning runs after the adapter is set, so a saved friend who is no longer returned
			// is removed from the database.
			for (FacebookFriendData saveData : saveList) {
				if (!getAccountList.contains(saveData.account)) {
					DatabaseManager.getInstance(getActivity()).deleteFacebookFriend(saveData.id);
				}
			}
			// Only the success path closes the dialog here; the error paths above close it through
			// handleLoginFailed.
			closeProgressDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_setting_facebook_friend, container, false);

		mButtonLoginLogout = (Button) view
				.findViewById(R.id.fragment_facebook_login_button);
		mNameText = (TextView) view
				.findViewById(R.id.fragment_facebook_me_name);
		mProfilePictureView = (ProfilePictureView) view
				.findViewById(R.id.fragment_facebook_me_picture);
		mProfilePictureView.setCropped(true);

		// start Facebook Login
		mSession = Session.getActiveSession();
		// An existing active session is used as it is; otherwise one is restored from saved state
		// or newly created and made active, and it is opened at once only if the SDK loaded a
		// cached token.
		if (mSession == null) {
			if (savedInstanceState != null) {
				mSession = Session.restoreSession(getActivity(), null,
						mStatusCallback, savedInstanceState);
			}
			if (mSession == null) {
				mSession = new Session(getActivity());
			}
			Session.setActiveSession(mSession);
			if (mSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				mSession.openForRead(new Session.OpenRequest(this)
						.setCallback(mStatusCallback));
			}
		}
		// Seeded before updateView so the status callback reacts only to a later change of state.
		mIsSessionOpened = mSession.isOpened();

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A new list fragment replaces the container's content each time the view is built; the
		// friends callback and logout work on this instance.
		mFacebookFriendListFragment = new SettingFacebookFriendListFragment();
		ft.replace(R.id.fragment_facebook_friend_list_layout,
				mFacebookFriendListFragment).commit();

		updateView();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with removeCallback in onStop, so status changes reach this fragment only while it
		// is started.
		mSession.addCallback(mStatusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		mSession.removeCallback(mStatusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Session so it can finish a login started with
		// OpenRequest(this); it must come before the isOpened check below.
		mSession.onActivityResult(getActivity(), requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && mSession.isOpened()) {
			List<String> permissions = getRequisitePermission(mSession);
			if (permissions.size() > 0) {
				mSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, permissions));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets restoreSession in onCreateView rebuild the session after the fragment is recreated.
		Session.saveSession(mSession, outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// With no activity the fragment is detached, and the Toast and updateView would have
			// no context.
			if (getActivity() == null) {
				return;
			}
			// An error is reported, but the opened state is still checked, so the view can switch
			// to logged out.
			if (exception != null) {
				Toast.makeText(getActivity(), R.string.set_facebook_login_faild, Toast.LENGTH_LONG).show();
				LogUtils.d(getActivity(), SettingFacebookFragment.class, exception.toString());
			}
			boolean isOpended = session.isOpened();
			if (mIsSessionOpened != isOpended) {
				mIsSessionOpened = isOpended;
				updateView();
			}
		}
	}

	/**
	 * Returns the entries of PERMISSIONS the session lacks, in PERMISSIONS order; for example,
	 * granted [read_mailbox] gives [xmpp_login].
	 */
	private List<String> getRequisitePermission(Session session) {
		List<String> result = new ArrayList<String>();
		List<String> permissions = session.getPermissions();

		for (String permission : PERMISSIONS) {
			if (!permissions.contains(permission)) {
				result.add(permission);
			}
		}

		return result;
	}

	/**
	 * Each call sets a new click listener in place of the old one, so the button always matches
	 * the current session state.
	 */
	private void updateView() {
		mNameText.setText("");
		if (mSession.isOpened()) {
			showProgressDialog();
			mButtonLoginLogout.setText(getString(R.string.set_facebook_logout));
			mButtonLoginLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickLogout();
				}
			});

			Request request = Request.newMeRequest(mSession,
					mMyProfileRequestCallback);
			request.executeAsync();

		} else {
			mButtonLoginLogout.setText(getString(R.string.set_facebook_login));
			mProfilePictureView.setProfileId(null);
			mButtonLoginLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickLogin();
				}
			});
		}
	}

	/**
	 * Popping the back stack leaves this screen after any failure in the profile or friends chain.
	 */
	private void handleLoginFailed(int messageId) {
		closeProgressDialog();
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Asks for confirmation only when the session is not open but a token is still stored;
	 * otherwise it logs in at once.
	 */
	private void onClickLogin() {
		FacebookTokenData token = DatabaseManager.getInstance(getActivity()).getFacebookToken();
		if (!mSession.isOpened() && token != null) {
			DialogUtils.createSettingTextDailog(getActivity(),
					getString(R.string.set_facebook_login_dialog_title),
					getString(R.string.set_facebook_login_dialog_message),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							login();
						}
					})
					.show();
		} else {
			login();
		}
	}

	/**
	 * A closed session cannot be opened again, so a new one replaces it and becomes the active
	 * session before openForRead.
	 */
	private void login() {
		if (!mSession.isOpened()) {
			if (mSession.isClosed()) {
				mSession = new Session(getActivity());
				Session.setActiveSession(mSession);
			}
			mSession.openForRead(new Session.OpenRequest(this)
					.setCallback(mStatusCallback));
		} else {
			Session.openActiveSession(getActivity(), this, true, mStatusCallback);
		}
	}

	/**
	 * Only the OK button is given a listener that logs out; the close button gets none.
	 */
	private void onClickLogout() {
		DialogUtils.createSettingTextDailog(getActivity(),
				getString(R.string.set_facebook_logout_dialog_title),
				getString(R.string.set_facebook_logout_dialog_message),
				getString(R.string.setting_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				},
				getString(R.string.setting_dialog_close),
				null)
				.show();
	}

	/**
	 * Closing changes the session state, so the status callback sees it is no longer open and
	 * updateView switches the button back to login; the list, token row and saved friends are
	 * cleared as well.
	 */
	private void logout() {
		if (!mSession.isClosed()) {
			mSession.closeAndClearTokenInformation();
		}
		mFacebookFriendListFragment.setListAdapter(null);
		DatabaseManager.getInstance(getActivity()).deleteFacebookToken();
		HomeLayoutUpdateUtils.facebookLogout(getActivity());
		DatabaseManager.getInstance(getActivity()).deleteFacebookFriend();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle(getString(R.string.set_facebook_friend_dialog_title));
			mProgressDialog.setMessage(getString(R.string.set_facebook_friend_dialog_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be dismissed by the user; only closeProgressDialog ends it, on
			// success or failure.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
