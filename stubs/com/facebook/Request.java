// Stand-in for the Facebook SDK 3.x Request: asks the Graph server (the system property
// "facebook.graph_url"; the Facebook host by default) for "me" and "me/friends" with the session's
// token, on a background thread, and hands the answer to the callback on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session mSession;
    private final String mPath;
    private final GraphUserCallback mUserCallback;
    private final GraphUserListCallback mListCallback;

    private Request(Session session, String path, GraphUserCallback userCallback,
            GraphUserListCallback listCallback) {
        mSession = session;
        mPath = path;
        mUserCallback = userCallback;
        mListCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me", callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, callback);
    }

    /**
     * Returns nothing, while the SDK's executeAsync returns the RequestAsyncTask it started.
     */
    public void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                boolean failed = false;
                try {
                    json = get();
                } catch (Exception e) {
                    failed = true;
                }
                final JSONObject result = json;
                final Response response = new Response(failed ? new FacebookRequestError() : null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, response);
                    }
                });
            }
        }).start();
    }

    private JSONObject get() throws Exception {
        URL url = new URL(System.getProperty("facebook.graph_url", "https://graph.facebook.com") + "/" + mPath + "?access_token="
                + URLEncoder.encode(String.valueOf(mSession.getAccessToken()), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(JSONObject json, Response response) {
        if (mUserCallback != null) {
            mUserCallback.onCompleted(json == null ? null : user(json), response);
            return;
        }
        // When the request failed, the list callback gets an empty list here, where the SDK passes
        // null.
        List<GraphUser> users = new ArrayList<GraphUser>();
        JSONArray data = json == null ? null : json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            users.add(user(data.optJSONObject(i)));
        }
        mListCallback.onCompleted(users, response);
    }

    private static GraphUser user(final JSONObject json) {
        return new GraphUser() {
            @Override
            public String getId() {
                return json.optString("id", null);
            }

            @Override
            public String getName() {
                return json.optString("name", null);
            }
        };
    }
}
