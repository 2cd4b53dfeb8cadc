// Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt). A session opens
// with the access token and expiry set by setSignIn (a setting of a run or a test); with none set,
// opening fails as a refused sign-in. The token is kept in memory only.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;
    private static String sSignInToken;
    private static Date sSignInExpiry;
    private static String sSavedToken;
    private static Date sSavedExpiry;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState;
    private String mAccessToken;
    private Date mExpirationDate;

    /** The account the sign-in service accepts; null refuses every sign-in. */
    public static void setSignIn(String accessToken, Date expirationDate) {
        sSignInToken = accessToken;
        sSignInExpiry = expirationDate;
    }

    public Session(Context context) {
        if (sSavedToken != null) {
            mAccessToken = sSavedToken;
            mExpirationDate = sSavedExpiry;
            mState = SessionState.CREATED_TOKEN_LOADED;
        } else {
            mState = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Ignores allowLoginUI and always opens and sets the new session active, where the SDK opens
     * without UI only from a cached token and otherwise returns null.
     */
    public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(fragment).setCallback(callback));
        return session;
    }

    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
            Bundle bundle) {
        return sSavedToken == null ? null : new Session(context);
    }

    /**
     * Stores nothing in the bundle, unlike the SDK, which saves the session there.
     */
    public static void saveSession(Session session, Bundle bundle) {
    }

    /**
     * Runs the callbacks at once on the caller's thread and never rejects a session that is
     * already open or closed, where the SDK posts callbacks to a handler and throws on such a
     * second open.
     */
    public void openForRead(OpenRequest request) {
        if (request.mCallback != null) {
            addCallback(request.mCallback);
        }
        if (mState != SessionState.CREATED_TOKEN_LOADED) {
            mAccessToken = sSignInToken;
            mExpirationDate = sSignInExpiry;
        }
        if (mAccessToken == null) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("sign-in refused"));
            return;
        }
        sSavedToken = mAccessToken;
        sSavedExpiry = mExpirationDate;
        setState(SessionState.OPENED, null);
    }

    /**
     * Grants the permissions at once, with no dialog, where the SDK asks the user and finishes in
     * onActivityResult.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        mPermissions.addAll(request.mPermissions);
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /**
     * Always false, unlike the SDK, which handles its login result and reports it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        sSavedToken = null;
        sSavedExpiry = null;
        mAccessToken = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }
}
