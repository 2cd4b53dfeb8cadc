/*
 * Runs a Facebook chat session over one Smack XMPP connection, logging in with the app key
 * resource and an OAuth access token through the X-FACEBOOK-PLATFORM SASL mechanism. The
 * constructor registers that mechanism and builds the connection. connect() opens it, logs in,
 * announces presence and attaches a listener for chat-type messages. disconnect() removes the
 * listener and closes the socket on a background thread. Recipients become "-uid@host" addresses
 * through getMailAddress, and senders become uids again through getUid before they reach the
 * MessageNotificationListener.
 */
package jp.co.belsatia.at.atscanlite.facebook;

import android.content.Context;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Facebookチャットの操作用的なやつ。
 */
public class FacebookChatManager {

    /**
     * HOST is also the domain in addresses built by getMailAddress, so overriding
     * facebook.chat_host moves the connection but not the recipient domain.
     */
    private static final String HOST = "chat.facebook.com";
    private static final String SERVICE = "chat.facebook.com";
    private static final int PORT = 5222;

    /**
     * The from argument is the sender uid already stripped by getUid, not the full chat address.
     */
    public interface MessageNotificationListener {
        public void onReceive(String from, String message);
    }

    private Context mContext;

    private XMPPConnection mConnection;

    private String mAccessToken;

    private MessageNotificationListener mMessageNotificationListener;

    /**
     * Volatile because the disconnect thread writes it while connect reads it on the caller's
     * thread; while true, connect refuses to start.
     */
    private volatile boolean mIsDisconnecting;

    /**
     * コンストラクタ。
     *
     * @param context アプリケーションコンテキスト
     */
    public FacebookChatManager(Context context, String accessToken) {

        mContext = context;
        mAccessToken = accessToken;

        // oauth認証をさせるように変更
        SASLAuthentication.registerSASLMechanism("X-FACEBOOK-PLATFORM", SASLXFacebookPlatformMechanism.class);
        // Registration is static, so it applies to every Smack connection in the process, and
        // index 0 puts this mechanism first in the preference order.
        SASLAuthentication.supportSASLMechanism("X-FACEBOOK-PLATFORM", 0);

        // 接続設定
        // The system properties "facebook.chat_host" and "facebook.chat_port" point the chat at another server.
        ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("facebook.chat_host", HOST),
                Integer.getInteger("facebook.chat_port", PORT), SERVICE);
        // SASL must be enabled for the registered mechanism to be used during login.
        config.setSASLAuthenticationEnabled(true);
        // The connection is created once per manager and reused by every connect; nothing is
        // opened until connect runs.
        mConnection = new XMPPConnection(config);
    }

    /**
     * 接続する。
     *
     * @return true:成功、false:失敗
     */
    public boolean connect() {

        // 切断中は接続を行わない
        if (mIsDisconnecting) {
            // Returning false lets the caller retry once the background disconnect thread has
            // cleared the flag.
            return false;
        }

        // 既に接続済みの場合は何もしない
        if (mConnection.isConnected()) {
            return true;
        }

        try {
            mConnection.connect();
            // login takes username, password and resource, so the app key and access token are
            // what SASL authentication receives.
            mConnection.login(mContext.getString(R.string.fb_api_key), mAccessToken, "Application");
            LogUtils.d(mContext, FacebookChatManager.class, "success fb login");

            // プレゼンス情報
            final Presence presence = new Presence(Presence.Type.available);
            // Available presence after login marks the session online.
            mConnection.sendPacket(presence);

        } catch (XMPPException e) {
            LogUtils.d(mContext, FacebookChatManager.class, "failed fb login : " + e.toString());

            // 切断する
            disconnect();

            return false;
        }

        // リスナを追加する
        if (mConnection.isConnected()) {
            // Only Message packets of type chat pass, which is why processPacket can cast without
            // checking.
            final PacketFilter filters = new MessageTypeFilter(Message.Type.chat);
            mConnection.addPacketListener(mPacketListener, filters);
        }
        return true;
    }

    /**
     * 接続を終了する。
     */
    public void disconnect() {
        if (mConnection != null && mConnection.isConnected()) {

            // 切断処理中にする
            mIsDisconnecting = true;

            // Removing the listener first stops messages from reaching the callback while the
            // close is still in progress.
            mConnection.removePacketListener(mPacketListener);

            // The close runs off the calling thread; until it finishes, mIsDisconnecting stays
            // true and connect returns false.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mConnection.disconnect();

                    // 切断フラグを戻す
                    mIsDisconnecting = false;
                }
            }).start();
        }
    }

    /**
     * メッセージを送信する。
     *
     * @param to      送信先
     * @param message メッセージ
     */
    public void sendMessage(String to, String message) {

        // 接続していない場合は何もしない
        if (mConnection == null || !mConnection.isConnected()) {
            LogUtils.d(mContext, FacebookChatManager.class, "failed send message : not connected");
            return;
        }

        // メッセージを送信する
        final String mailAddr = getMailAddress(to);
        final Message msg = new Message(mailAddr, Message.Type.chat);
        msg.setBody(message);
        mConnection.sendPacket(msg);

        LogUtils.d(mContext, FacebookChatManager.class, "success send message : message = " + message);
    }

    /**
     * メッセージパケット受け取り時のイベント
     */
    PacketListener mPacketListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // The cast relies on the MessageTypeFilter registered in connect.
            final Message msg = (Message) packet;
            LogUtils.d(mContext, FacebookChatManager.class, "packet receive from " + msg.getFrom());

            // メッセージが空の場合は処理しない
            if (msg.getBody() == null) {
                // Chat packets without a body are dropped before logging or notification.
                return;
            }
            LogUtils.d(mContext, FacebookChatManager.class, "receive message : " + msg.getBody());

            // どこにも通知しない場合は処理しない
            if (mMessageNotificationListener == null) {
                // A null listener only silences notification; the packet listener stays
                // registered.
                return;
            }

            // リスナにメッセージを渡す
            mMessageNotificationListener.onReceive(
                    getUid(msg.getFrom()),
                    msg.getBody()
            );
        }

    };


    /**
     * メールアドレス形式の宛先を取得する。
     *
     * @return メールアドレス形式の宛先
     */
    private String getMailAddress(String uid) {
        final StringBuffer sb = new StringBuffer();
        sb.append("-");
        sb.append(uid);
        sb.append("@");
        sb.append(HOST);
        return sb.toString();
    }

    /**
     * メールアドレス形式の宛先からUIDを取得する。
     *
     * @return UID（取得できない場合は空文字）
     */
    private String getUid(String mailAddress) {
        final int end = mailAddress.indexOf("@");
        // 先頭の"-"を除いた"@"までの部分
        return mailAddress.length() > 1 && end != -1 ? mailAddress.substring(1, end) : "";
    }

    /**
     * 受信したメッセージの受け口を設定する。
     *
     * @param listener リスナ
     */
    public void setMessageNotificationListener(MessageNotificationListener listener) {
        // Can be set or replaced at any time, even while connected; passing null stops delivery.
        mMessageNotificationListener = listener;
    }

}
