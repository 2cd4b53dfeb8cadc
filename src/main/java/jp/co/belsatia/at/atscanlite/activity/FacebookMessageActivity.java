/*
 * Shows a one-to-one Facebook chat with a friend stored in the local database. On create it reads
 * the access token and the friend record, opens a progress dialog and starts two background
 * threads. One connects the chat manager; the other finds the conversation thread through FQL and
 * loads its messages. Each thread reports back on the main thread. The dialog closes, and scanning
 * may start, only when both mIsCompletedLogin and mIsCompletedGetMessage are true. Live messages
 * from the friend arrive through the chat listener and are appended. Scan or touch selections
 * refresh the list, open KeyboardActivity for input, send and then reload the thread, scroll, or
 * leave the screen.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.facebook.FacebookChatManager;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMessageActivity extends BaseActivity {

    /**
     * Intent key for the friend's database id as an int. If the extra is absent, -1 is passed to
     * getFacebookFriend.
     */
    public static final String EXTRA_FRIEND_ID = "extra_friend_id";

    // ----- 個別処理用定数 ----- //
    private static final int ITEM_COUNT = 8;
    /**
     * These values are stored as each item's data and dispatched in onSelectItem. They are not the
     * items' positions in the array built by createPageItem.
     */
    private static final int ITEM_TYPE_UPDATE = 0;
    private static final int ITEM_TYPE_INPUT = 1;
    private static final int ITEM_TYPE_SEND = 2;
    private static final int ITEM_TYPE_BACK = 3;
    private static final int ITEM_TYPE_SCROLL_TOP = 4;
    private static final int ITEM_TYPE_SCROLL_UP = 5;
    private static final int ITEM_TYPE_SCROLL_DOWN = 6;
    private static final int ITEM_TYPE_SCROLL_BOTTOM = 7;
    // -------------------------- //

    private static final int REQUEST_CREATE_MESSAGE = 0;

    /**
     * Used, in milliseconds, for both the connection timeout and the socket read timeout of every
     * FQL request.
     */
    private static final int TIMEOUT_TIME = 10000;
    /**
     * Delay in milliseconds between handing a message to the chat manager and reloading the
     * thread, so the reload can include the sent message.
     */
    private static final int WAIT_TIME_COMPLETE_SEND_MESSAGE = 2000;

    /**
     * Both login and message-fetch flags must be true before the progress dialog closes and before
     * startScan does anything.
     */
    private boolean mIsCompletedLogin;
    private boolean mIsCompletedGetMessage;
    /**
     * Set only when KeyboardActivity is launched, so onStop clears the scan focus only for that
     * navigation.
     */
    private boolean mIsStartActivity;
    /**
     * Marks the next list load as the one following a send, so it clears the input and plays the
     * send sound.
     */
    private boolean mIsSendMessage;
    private Dialog mProgressDialog;
    private LayoutInflater mLayoutInflater;
    private ScrollView mMessageScrollView;
    private ViewGroup mMessageListContainer;
    private TextView mInputMessage;
    private FacebookFriendData mFriendData;
    private FacebookChatManager mFBChatManager;
    private String mAccessToken;
    private String mThreadId;

    /**
     * Minute-precision format in the default locale. It is used only from addMessage, which runs
     * from the main-thread handlers.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_facebook_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutInflater = getLayoutInflater();
        mMessageScrollView = (ScrollView)findViewById(R.id.scrollView_facebook_message);
        mMessageListContainer = (ViewGroup)findViewById(R.id.linearLayout_fb_message_container);
        mInputMessage = (TextView)findViewById(R.id.textView_fb_create_message);

        // The token is read before the chat manager is built, because both the manager and every
        // FQL request use it.
        mAccessToken = DatabaseManager.getInstance(this).getFacebookToken().authToken;

        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        int friendId = getIntent().getIntExtra(EXTRA_FRIEND_ID, -1);
        mFriendData = dbManager.getFacebookFriend(friendId);

        showProgressDialog(R.string.dialog_title_get_fb_message,
                R.string.dialog_message_get_fb_message);

        // チャットサーバに接続（非同期）
        mFBChatManager = new FacebookChatManager(this, mAccessToken);
        mFBChatManager.setMessageNotificationListener(mMessageListener);
        // The connection runs on its own thread. The message fetch starts later in initView.
        // Either may finish first, because each completion checks both flags.
        new Thread(mConnectChatRunnable).start();

        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears focus only when the stop was caused by opening the keyboard, then resets the
        // marker for the next time.
        if (mIsStartActivity) {
            mScanManager.clearCurrentFocus();
            mIsStartActivity = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the chat connection when the screen is destroyed. The manager is then dropped.
        mFBChatManager.disconnect();
        mFBChatManager = null;
    }

    @Override
    protected void startScan() {

        // Scan requests are ignored until login and the first message load have both completed.
        if (mIsCompletedLogin && mIsCompletedGetMessage) {
            mScanManager.startScan();
        }
    }

    private void showProgressDialog(int titleText, int messageText) {

        // When a dialog is already open, this call neither replaces it nor raises the ignore count
        // again. This is why the refresh after a send keeps the send dialog.
        if (mProgressDialog == null) {
            incrementIgnoreSelectEventCount();
            mProgressDialog = DialogUtils.createProgressDialog(this, titleText, messageText);
            mProgressDialog.show();
        }
    }

    private void closeProgressDialog() {
        // Closes only when both background steps have finished. Whichever finishes second closes
        // the dialog.
        if (mIsCompletedLogin && mIsCompletedGetMessage) {
            forceCloseProgressDialog();
        }
    }

    private void forceCloseProgressDialog() {
        if (mProgressDialog != null ) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        decrementIgnoreSelectEventCount();
    }

    private void initView() {
        // フレンドのプロフィール画像
        ProfilePictureView picView = (ProfilePictureView)
                findViewById(R.id.profilePictureView_fb_friend);
        picView.setProfileId(mFriendData.account);

        ((TextView)findViewById(R.id.textView_fb_friend)).setText(mFriendData.name);

        new Thread(mGetMessageRunnable).start();
    }

    /**
     * Asks FQL for the threads in folder 0 and returns the first one that has exactly two
     * recipients, one of them the friend's account. For example, recipients [me, friend] match,
     * while a three-person group is skipped. An empty response fails to parse; the error is logged
     * and null is returned.
     */
    private String getThreadId() {
        String query = "SELECT thread_id, recipients FROM thread WHERE folder_id = 0";
        String result = requestFqlQuery(query);

        String threadId = null;
        try {
            JSONArray rootArray = new JSONArray(result);
            int threadCount = rootArray.length();
            for (int i=0; i<threadCount; i++) {
                JSONObject threadObj = rootArray.getJSONObject(i);
                JSONArray recipients = threadObj.getJSONArray("recipients");
                int recipientCount = recipients.length();
                // Exactly two recipients is taken to mean a one-to-one conversation.
                if (recipientCount == 2) {
                    for (int j=0; j<recipientCount; j++) {
                        String friendId = recipients.getString(j);
                        if (mFriendData.account.equals(friendId)) {
                            threadId = threadObj.getString("thread_id");
                            return threadId;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(this, FacebookMessageActivity.class, e.toString(), e);
        }
        return threadId;
    }

    /**
     * Returns an empty list when no thread id is known. The handler then clears the message area.
     */
    private List<FBMessageData> getMessageDataList() {
        List<FBMessageData> messageDataList = new ArrayList<FBMessageData>();
        if (mThreadId != null) {
            String query = "SELECT created_time, author_id, body FROM message WHERE thread_id = "
                    + mThreadId;
            String result = requestFqlQuery(query);

            try {
                JSONArray rootArray = new JSONArray(result);
                int messageCount = rootArray.length();
                for (int i=0; i<messageCount; i++) {
                    JSONObject messageObj = rootArray.getJSONObject(i);
                    // created_time is converted from seconds to milliseconds for Date. For
                    // example, 1500 becomes 1,500,000.
                    long timeStamp = messageObj.getLong("created_time") * 1000;
                    String author = messageObj.getString("author_id");
                    String body = messageObj.getString("body");
                    // Decides which side and which bubble background the message is drawn with.
                    boolean isFriend = author.equals(mFriendData.account);
                    messageDataList.add(new FBMessageData(timeStamp, author, body, isFriend));
                }
            } catch (JSONException e) {
                LogUtils.e(this, FacebookMessageActivity.class, e.toString(), e);
            }
        }
        return messageDataList;
    }

    /**
     * Sends the FQL query as a GET request with format, access_token and query, URL-encoded as
     * UTF-8. It returns the response body with its lines joined and no line breaks. It returns an
     * empty string when the status is 400 or higher or an IOException occurs. A new client is
     * created for each call.
     */
    private String requestFqlQuery(String query) {
        String result = "";
        HttpClient objHttp = new DefaultHttpClient();
        HttpParams httpParams = objHttp.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("access_token", mAccessToken));
            params.add(new BasicNameValuePair("query", query));
            String param = URLEncodedUtils.format(params, "UTF-8");
            // The system property "facebook.fql_url" points the query at another server.
            String url = System.getProperty("facebook.fql_url", "https://api.facebook.com/method/fql.query") + "?" + param;
            HttpGet httpGet = new HttpGet(url);
            HttpResponse objResponse = objHttp.execute(httpGet);
            // Any status below 400 is read as a success.
            if (objResponse.getStatusLine().getStatusCode() < 400) {
                InputStream objStream = objResponse.getEntity().getContent();
                InputStreamReader objReader = new InputStreamReader(objStream);
                BufferedReader objBuf = new BufferedReader(objReader);
                StringBuilder objJson = new StringBuilder();
                String sLine = "";
                while ((sLine = objBuf.readLine()) != null) {
                    objJson.append(sLine);
                }
                result = objJson.toString();
                objStream.close();
            }
        } catch (IOException e) {
            LogUtils.e(this, FacebookMessageActivity.class, e.toString(), e);
        } finally {
            // Releases the connection, read or not.
            objHttp.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Inflates one message row and shows either the friend frame or the own frame, each with that
     * author's profile picture.
     */
    private void addMessage(FBMessageData data) {

        View  view = mLayoutInflater.inflate(R.layout.list_item_facebook_message, null);
        if (data.mIsFriendsMessage) {
            view.findViewById(R.id.frameLayout_fb_friends_message).setVisibility(View.VISIBLE);
            ((ProfilePictureView)
                    (view.findViewById(R.id.profilePictureView_fb_friends_message)))
                            .setProfileId(data.mAccountId);
            view.findViewById(R.id.linearLayout_fb_message)
                    .setBackgroundResource(R.drawable.message_comment_you_backgroud);
        } else {
            view.findViewById(R.id.frameLayout_fb_my_message).setVisibility(View.VISIBLE);
            ((ProfilePictureView)(view.findViewById(R.id.profilePictureView_fb_my_message)))
                    .setProfileId(data.mAccountId);
            view.findViewById(R.id.linearLayout_fb_message)
                    .setBackgroundResource(R.drawable.message_comment_me_backgroud);
        }

        TextView textView = (TextView)view.findViewById(R.id.textView_fb_message);
        String message = data.mMessage;
        // An empty body is replaced by a placeholder string drawn in a separate color.
        if (message.equals("")) {
            message = getString(R.string.fb_message_no_message_body);
            textView.setTextColor(getResources().getColor(R.color.fb_message_no_message_body_font));
        }
        textView.setText(message);
        ((TextView)view.findViewById(R.id.textView_fb_message_time_stamp))
                .setText(mDateFormat.format(new Date(data.mTimeStamp)));

        // Rows are appended in the order they are added, so the list order matches the FQL result
        // order.
        mMessageListContainer.addView(view);
    }

    private Runnable mConnectChatRunnable = new Runnable() {

        @Override
        public void run() {
            // The connect call blocks on this worker thread. Only the success path moves the flag
            // update onto the main thread.
            boolean success = mFBChatManager.connect();
            if (success) {
                // The flag is set on the main thread, where the message fetch sets its own.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mIsCompletedLogin = true;
                        closeProgressDialog();
                    }
                });
            } else {
                // If the connection fails, the dialog is closed, the toast is posted through a
                // handler, and the screen is finished.
                forceCloseProgressDialog();
                mShowErrorMessageHandler.obtainMessage(0,
                        getString(R.string.toast_facebook_chat_error)).sendToTarget();
                finish();
            }
        }
    };

    /**
     * Created with the activity on the main thread, so the toast is shown there. All messages are
     * handled the same way because dispatchMessage is overridden.
     */
    private Handler mShowErrorMessageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            String message = (String)msg.obj;
            ToastUtils.show(FacebookMessageActivity.this, message, Toast.LENGTH_LONG);
        }
    };

    private Runnable mGetMessageRunnable = new Runnable() {

        @Override
        public void run() {
            // Once found, the thread id is cached and reused by later refreshes. A null result is
            // looked up again on the next refresh.
            if (mThreadId == null) {
                mThreadId = getThreadId();
            }
            List<FBMessageData> messageDataList = getMessageDataList();
            // The list is handed to the main thread, because the views may only be changed there.
            mSetMessageHandler.obtainMessage(0, messageDataList).sendToTarget();
        }
    };

    private Handler mSetMessageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            List<FBMessageData> messageDataList = (List<FBMessageData>)msg.obj;
            // Each load rebuilds the whole list instead of merging it with the rows already shown.
            mMessageListContainer.removeAllViews();
            for (FBMessageData data : messageDataList) {
                addMessage(data);
            }

            scrollToBottom();

            // After a send, the input is cleared and hidden, so the same text cannot be sent twice
            // without entering it again.
            if (mIsSendMessage) {
                mInputMessage.setVisibility(View.GONE);
                mInputMessage.setText("");
                if (mIsGeneralSoundEffect) {
                    SoundEffect.getInstance(FacebookMessageActivity.this).play(SoundEffect.FB_MESSAGE_SEND);
                }
            }
            // Setting the flag here lets the first load close the dialog as soon as login is also
            // done.
            mIsCompletedGetMessage = true;
            mIsSendMessage = false;
            closeProgressDialog();
        }
    };

    private void scrollToBottom() {
        mMessageScrollView.post(new Runnable() {

            @Override
            public void run() {
                mMessageScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Only messages from this friend's account are shown. They are stamped with the local receive
     * time, not a server time.
     */
    private FacebookChatManager.MessageNotificationListener mMessageListener =
            new FacebookChatManager.MessageNotificationListener() {

        @Override
        public void onReceive(String senderAccount, String message) {
            if (mFriendData.account.equals(senderAccount)) {
                FBMessageData data = new FBMessageData(new Date().getTime(), senderAccount,
                        message, true);
                // The message is handed to mAddMessageHandler so that view changes happen on the
                // main thread.
                mAddMessageHandler.obtainMessage(0, data).sendToTarget();
            }
        }
    };

    private Handler mAddMessageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            addMessage((FBMessageData)msg.obj);
            scrollToBottom();
            if (mIsGeneralSoundEffect) {
                SoundEffect.getInstance(FacebookMessageActivity.this).play(SoundEffect.FB_MESSAGE_RECEIVE);
            }
        }
    };

    @Override
    protected String getTitleBarText(int page) {
        // This screen has no title-bar text; the friend's name is shown in its own view.
        return null;
    }

    @Override
    protected int getTitleBarIcon(int page) {
        // -1 means no title-bar icon.
        return -1;
    }

    @Override
    protected BaseFocusLayout createPageItem(int page) {
        // The even slots hold the text commands (update, input, send) and the back icon; the odd
        // slots hold the scroll icons. FocusGroupUtils groups them by slot, so the array order
        // matters.
        ContentsItemView[] items = new ContentsItemView[ITEM_COUNT];

        items[0] = createItem(R.string.fb_message_update, -1, ITEM_TYPE_UPDATE);
        items[1] = createItem(-1, R.drawable.message_icon_top, ITEM_TYPE_SCROLL_TOP);
        items[2] = createItem(R.string.fb_message_input, -1, ITEM_TYPE_INPUT);
        items[3] = createItem(-1, R.drawable.message_icon_up, ITEM_TYPE_SCROLL_UP);
        items[4] = createItem(R.string.fb_message_send, -1, ITEM_TYPE_SEND);
        items[5] = createItem(-1, R.drawable.message_icon_down, ITEM_TYPE_SCROLL_DOWN);
        items[6] = createItem(-1, R.drawable.icon_btn_return, ITEM_TYPE_BACK);
        items[7] = createItem(-1, R.drawable.message_icon_bottom, ITEM_TYPE_SCROLL_BOTTOM);

        // Step scan uses its own grouping.
        return (mScanMode == ScanState.STEP_SCAN)
                ? FocusGroupUtils.createFocusGroupsFacebookForStepScan(this, items, false, null,
                        false, null)
                : FocusGroupUtils.createFocusGroupsFacebook(this, items, false, null, false, null);
    }

    /**
     * A text id takes precedence over an image id, and -1 means "none". If both are -1, no view is
     * set up, but the type data is still attached.
     */
    private ContentsItemView createItem(int textId, int imageId, int data) {
        ContentsItemView item = new ContentsItemView(this);
        if (textId != -1) {
            item.setupView(R.layout.view_item_text, R.drawable.background_block, -1, -1,
                    mItemClickListener);
            item.setText(textId);
        } else if (imageId != -1) {
            item.setupView(R.layout.view_item_image, R.drawable.background_block, -1, -1,
                    mItemClickListener);
            item.setImage(imageId);
        }
        item.setData(data);
        return item;
    }

    @Override
    protected SparseArray<Object> onSelectItem(ContentsItemView itemView) {
        // scanStop is true when the action started a refresh, a send, or the keyboard screen.
        // invokePosition is set only for the keyboard.
        boolean scanStop = false;
        boolean invokePosition = false;

        int itemType = (Integer)itemView.getData();
        switch (itemType) {
        case ITEM_TYPE_UPDATE:
            // Scanning stops only if a refresh actually started, that is, only when a network
            // connection is available.
            scanStop = updateMessageList();
            break;
        case ITEM_TYPE_INPUT:
            startKeyboardActivity();
            scanStop = true;
            invokePosition = true;
            break;
        case ITEM_TYPE_SEND:
            scanStop = sendMessage();
            break;
        case ITEM_TYPE_BACK:
            finish();
            break;
        case ITEM_TYPE_SCROLL_TOP:
            mMessageScrollView.fullScroll(View.FOCUS_UP);
            break;
        case ITEM_TYPE_SCROLL_UP:
            mMessageScrollView.pageScroll(View.FOCUS_UP);
            break;
        case ITEM_TYPE_SCROLL_DOWN:
            mMessageScrollView.pageScroll(View.FOCUS_DOWN);
            break;
        case ITEM_TYPE_SCROLL_BOTTOM:
            mMessageScrollView.fullScroll(View.FOCUS_DOWN);
            break;
        default:
        }

        SparseArray<Object> result = new SparseArray<Object>();
        result.put(MAP_KEY_SCAN_STOP, scanStop);
        result.put(MAP_KEY_INVOKE_POSITION, invokePosition);

        return result;
    }

    /**
     * Returns true when a reload was started. Clearing mIsCompletedGetMessage keeps the dialog
     * open until the new list is set.
     */
    private boolean updateMessageList() {
        boolean isUpdate = false;

        if (!ValidUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, R.string.toast_not_network, Toast.LENGTH_LONG);
        } else {
            showProgressDialog(R.string.dialog_title_get_fb_message,
                    R.string.dialog_message_get_fb_message);
            mIsCompletedGetMessage = false;
            new Thread(mGetMessageRunnable).start();
            isUpdate = true;
        }

        return isUpdate;
    }

    private void startKeyboardActivity() {
        // The ignore count raised here is lowered in onActivityResult.
        incrementIgnoreSelectEventCount();
        mIsStartActivity = true;
        Intent intent = new Intent(this, KeyboardActivity.class);
        // The input's visibility also means "has text", so existing text is offered for editing
        // only when the input is shown.
        if (mInputMessage.getVisibility() == View.VISIBLE) {
            intent.putExtra(KeyboardActivity.EXTRA_DEFAULT_TEXT, mInputMessage.getText());
        }
        startActivityForResult(intent, REQUEST_CREATE_MESSAGE);
    }

    /**
     * Sends only when a network is available and the input is visible, that is, non-empty. It
     * returns true when a send was started.
     */
    private boolean sendMessage() {
        boolean isSend = false;

        if (!ValidUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, R.string.toast_not_network, Toast.LENGTH_LONG);
        } else if (mInputMessage.getVisibility() != View.VISIBLE) {
            ToastUtils.show(this, getString(R.string.toast_facebook_input_message),
                    Toast.LENGTH_LONG);
        } else {
            sendEventToGA(
                    R.string.ga_event_category_function,
                    R.string.ga_event_action_message_send,
                    R.string.ga_event_label_message,
                    null);

            showProgressDialog(R.string.dialog_title_send_fb_message,
                    R.string.dialog_message_send_fb_message);
            // The flag makes the reload after the delay clear the input and play the send sound.
            mFBChatManager.sendMessage(mFriendData.account, (String)mInputMessage.getText());
            mIsSendMessage = true;

            // 送信後、一定時間待ってからメッセージ一覧を再取得する
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(WAIT_TIME_COMPLETE_SEND_MESSAGE);
                    } catch (InterruptedException e) {
                        LogUtils.d(getApplicationContext(), FacebookMessageActivity.class,
                                e.toString());
                    }
                    // The refresh runs on the main thread while the send dialog is still open, so
                    // no second dialog is created. Without a network the send dialog is closed.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A failed reload means no network. The dialog opened for the send is
                            // then closed here.
                            if (!updateMessageList()) {
                                forceCloseProgressDialog();
                            }
                        }
                    });
                }
            }).start();

            isSend = true;
        }

        return isSend;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The focus reset and the count decrement run even when the keyboard was cancelled.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CREATE_MESSAGE) {
            if (resultCode == RESULT_OK) {
                String inputText = data.getStringExtra(KeyboardActivity.EXTRA_INPUT_TEXT);
                mInputMessage.setText(inputText);
                // Empty input hides the view, so sendMessage then asks the user to enter a
                // message.
                if (inputText.equals("")) {
                    mInputMessage.setVisibility(View.GONE);
                } else {
                    mInputMessage.setVisibility(View.VISIBLE);
                }
            }

            setInitFocusPosition();
            decrementIgnoreSelectEventCount();
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ga_view_message);
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Touch selection goes through the same path as scan selection, so onSelectItem
            // handles both.
            notifySelectEventByTouchOperation((ContentsItemView)v);
        }
    };

    /**
     * Holds one message row. Its private fields are read directly by the enclosing activity, and
     * nothing changes them after construction.
     */
    public static class FBMessageData {
        private long mTimeStamp;
        private String mAccountId;
        private String mMessage;
        private boolean mIsFriendsMessage;

        public FBMessageData(long timeStamp, String accountId, String message,
                boolean isFriendsMessage) {
            mTimeStamp = timeStamp;
            mAccountId = accountId;
            mMessage = message;
            mIsFriendsMessage = isFriendsMessage;
        }
    }
}
