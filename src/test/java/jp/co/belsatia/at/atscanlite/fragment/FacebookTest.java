/*
 * Drives the app's Facebook features end to end against a local FacebookServer with three users:
 * 100 signs in as token-me, and 200 and 300 are its friends. The server records each routed chat
 * message as "from>to:message". setUp points the graph, FQL and chat endpoints at that server
 * through system properties, clears any stored session and signs in as token-me. tearDown
 * disconnects every chat client, stops the server and clears the properties, so tests share no
 * state. Tests act through the settings and home screens using helpers from SettingsTest and
 * HomeTest, and check the database, toasts, dialogs and what the friends' chat clients receive,
 * with waitFor polling for work that finishes off the main thread.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.click;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.context;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.dialog;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.list;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.press;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.section;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import facebook.FacebookServer;
import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.FacebookMessageActivity;
import jp.co.belsatia.at.atscanlite.activity.HomeTest;
import jp.co.belsatia.at.atscanlite.activity.KeyboardActivity;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.facebook.FacebookChatManager;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/** Facebook through the sign-in stand-in and the Facebook server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * A new server starts in every setUp; tests read mServer.routed() to see which messages passed
     * between accounts.
     */
    private FacebookServer mServer;
    /**
     * Every client made by friend() is kept here so tearDown can disconnect it even when a test
     * fails midway.
     */
    private final List<FacebookChatManager> mClients = new ArrayList<FacebookChatManager>();

    @Before
    public void setUp() throws Exception {
        Fresh.install();
        mServer = new FacebookServer();
        mServer.addUser("100", "Me", "token-me");
        mServer.addUser("200", "Alice", "token-alice");
        mServer.addUser("300", "Bob", "token-bob");
        mServer.befriend("100", "200");
        mServer.befriend("100", "300");
        System.setProperty("facebook.graph_url", mServer.graphUrl());
        System.setProperty("facebook.fql_url", mServer.fqlUrl());
        System.setProperty("facebook.chat_host", "127.0.0.1");
        System.setProperty("facebook.chat_port", String.valueOf(mServer.chatPort()));
        // Clearing any token left by an earlier test, along with the active session, makes the
        // sign-in below start from nothing.
        new Session(context()).closeAndClearTokenInformation();
        Session.setActiveSession(null);
        // The token for account 100 stays valid for one day (86400000 ms) from now.
        Session.setSignIn("token-me", new Date(System.currentTimeMillis() + 86400000L));
    }

    @After
    public void tearDown() {
        for (FacebookChatManager client : mClients) {
            client.disconnect();
        }
        Session.setSignIn(null, null);
        mServer.stop();
        // System properties are JVM-wide, so leaving them set would point the next test at this
        // test's stopped server.
        for (String name : new String[] {"graph_url", "fql_url", "chat_host", "chat_port"}) {
            System.clearProperty("facebook." + name);
        }
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance(context());
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so
        // callbacks posted to the main thread get to run.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so running out of rounds fails the
        // test instead of returning silently.
        assertTrue("timed out", done.call());
    }

    /** A friend on another phone, signed in to chat, collecting what reaches them. */
    private FacebookChatManager friend(String token, final List<String> received) throws Exception {
        FacebookChatManager client = new FacebookChatManager(context(), token);
        client.setMessageNotificationListener(new FacebookChatManager.MessageNotificationListener() {
            @Override
            public void onReceive(String from, String message) {
                // Each message is recorded as "sender:text", the form the tests look for, for
                // example "100:Yes".
                received.add(from + ":" + message);
            }
        });
        // A refused connection fails the test here rather than in a later wait.
        assertTrue(client.connect());
        mClients.add(client);
        return client;
    }

    private static void signedIn(String friendAccount, String friendName, String message) {
        // Stores account 100's own token, valid for a day, plus one friend row with an empty
        // picture and the given preset message, which may be null. This lets a test skip the
        // sign-in screen.
        db().insertFacebookToken(new FacebookTokenData(-1, "token-me", "Me", "100",
                new Date(System.currentTimeMillis() + 86400000L), null, null));
        db().insertFacebookFriend(new FacebookFriendData(0, friendAccount, friendName, new byte[0], message, null, null, null));
    }

    /**
     * Searches the stored friends in order and returns -1 when none has the account.
     */
    private static int friendId(String account) {
        for (FacebookFriendData friend : db().getFacebookFriendList()) {
            if (friend.account.equals(account)) {
                return friend.id;
            }
        }
        return -1;
    }

    private static void homeIcon(int type, String name, int releativeId, String account) {
        HomeIconData icon = new HomeIconData(-1, null, null);
        icon.type = type;
        icon.name = name;
        icon.releativeId = releativeId;
        icon.facebookId = account;
        // no is set to the current count of all icons, so successive calls append icons numbered
        // 0, 1, 2 and so on.
        icon.no = db().getHomeIconLayoutListAllData().size();
        db().insertHomeIconLayout(icon);
    }

    @Test
    public void signingInStoresTheTokenListsFriendsAndSigningOutClearsThem() throws Exception {
        final Activity activity = settings();
        // Section 1, row 0, opens the Facebook page.
        click(section(activity, 1), 0);
        activity.findViewById(R.id.fragment_facebook_login_button).performClick();
        // Sign-in and friend loading finish asynchronously, so the test waits for both the token
        // and an adapted friend list before reading either.
        waitFor(() -> db().getFacebookToken() != null && list(activity, R.id.fragment_facebook_friend_list_layout) != null
                && list(activity, R.id.fragment_facebook_friend_list_layout).getAdapter() != null);
        assertEquals("100", db().getFacebookToken().account);
        assertEquals("token-me", db().getFacebookToken().authToken);
        assertEquals("Me", ((TextView) activity.findViewById(R.id.fragment_facebook_me_name)).getText().toString());

        ListView friends = list(activity, R.id.fragment_facebook_friend_list_layout);
        // Both friends of account 100, 200 and 300, are listed.
        assertEquals(2, friends.getAdapter().getCount());
        ((CheckBox) friends.getChildAt(0).findViewById(R.id.fragment_facebook_friend_check)).setChecked(true);
        // Checking the box alone stores that friend, together with a non-empty picture.
        assertEquals(1, db().getFacebookFriendList().size());
        assertTrue("no picture stored", db().getFacebookFriendList().get(0).image.length > 0);
        // A type 2 icon tied to the stored friend lets the sign-out below show that home icons are
        // removed as well.
        homeIcon(2, "friend", db().getFacebookFriendList().get(0).id, db().getFacebookFriendList().get(0).account);

        // Pressed again while signed in, the same button asks for confirmation, and the positive
        // button signs out.
        activity.findViewById(R.id.fragment_facebook_login_button).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db().getFacebookToken());
        assertEquals(0, db().getFacebookFriendList().size());
        assertEquals(0, db().getHomeIconLayoutListAllData().size());
    }

    @Test
    public void anExpiredTokenShowsItsDialog() {
        // This token expired one second ago.
        db().insertFacebookToken(new FacebookTokenData(-1, "token-me", "Me", "100", new Date(System.currentTimeMillis() - 1000), null, null));
        Activity activity = settings();
        section(activity, 1);
        // The expired-token dialog appears as soon as section 1 opens, with no further click.
        TextView message = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_text);
        assertEquals(context().getString(R.string.set_facebook_expired_dialog_message), message.getText().toString());
    }

    @Test
    public void aFriendsPresetMessageIsSetAndAnEmptyOneRemovesItsIcon() {
        signedIn("200", "Alice", null);
        int alice = friendId("200");
        // A type 3 icon whose name should follow the friend's preset message.
        homeIcon(3, "hello", alice, "200");
        Activity activity = settings();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_menu_itemdetail, new SettingFacebookMessageFragment()).commit();
        // The fragment transaction only commits when the main looper runs, so the looper is idled
        // before the list is looked up.
        ShadowLooper.idleMainLooper();
        ListView friends = list(activity, R.id.setting_menu_itemdetail);
        click(friends, 0);
        ((EditText) dialog().findViewById(R.id.dialog_setting_facebook_message_edittext)).setText("See you");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Saving stores the message on the friend row and renames the friend's type 3 icon to
        // match.
        assertEquals("See you", db().getFacebookFriend(alice).message);
        assertEquals("See you", db().getHomeIconLayoutListAllData().get(0).name);

        // Saving an empty message deletes the icon rather than leaving one with no text.
        click(friends, 0);
        ((EditText) dialog().findViewById(R.id.dialog_setting_facebook_message_edittext)).setText("");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db().getHomeIconLayoutListAllData().size());
    }

    @Test
    public void aDirectMessageFromHomeReachesTheFriend() throws Exception {
        final List<String> aliceGot = Collections.synchronizedList(new ArrayList<String>());
        friend("token-alice", aliceGot);
        signedIn("200", "Alice", "On my way");
        // A type 3 icon carries the preset message, and selecting it on home sends that message
        // directly.
        homeIcon(3, "On my way", friendId("200"), "200");
        Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "On my way"));
        // Delivery goes over the chat connection, so the test waits until the friend's client has
        // the message.
        waitFor(() -> aliceGot.contains("100:On my way"));
        // Exactly one message passed through the server, from 100 to 200.
        assertEquals(Collections.singletonList("100>200:On my way"), mServer.routed());
    }

    @Test
    public void theDirectMessageChecksTheTokenFirst() {
        // No token is stored yet. The icon and the home screen are reused through all three checks
        // below.
        homeIcon(3, "hi", 1, "200");
        Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "hi"));
        // The checks come in this order: missing token, then expired token, then no network.
        assertEquals(context().getString(R.string.toast_facebook_not_login), ShadowToast.getTextOfLatestToast());
        db().insertFacebookToken(new FacebookTokenData(-1, "token-me", "Me", "100", new Date(System.currentTimeMillis() - 1000), null, null));
        HomeTest.select(HomeTest.item(top, "hi"));
        assertEquals(context().getString(R.string.toast_facebook_expried_token), ShadowToast.getTextOfLatestToast());
        // The expired token is removed so that signedIn leaves exactly one valid token.
        db().deleteFacebookToken();
        signedIn("200", "Alice", "hi");
        // Clearing the active network makes the last check fail even though the token is now
        // valid.
        shadowOf((android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        HomeTest.select(HomeTest.item(top, "hi"));
        assertEquals(context().getString(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatRefusesATokenItDoesNotKnow() {
        // The server does not know this token, so connect returns false.
        assertFalse(new FacebookChatManager(context(), "stolen-token").connect());
    }

    private static ContentsItemView option(Activity activity, int type) {
        for (ContentsItemView item : HomeTest.items(activity)) {
            // Option items carry an Integer type as their data, and any item whose data is not
            // that Integer is skipped.
            if (Integer.valueOf(type).equals(item.getData())) {
                return item;
            }
        }
        throw new AssertionError("no item " + type);
    }

    @Test
    public void theMessageScreenShowsTheThreadLiveMessagesAndSendsWhatIsTyped() throws Exception {
        final List<String> aliceGot = Collections.synchronizedList(new ArrayList<String>());
        FacebookChatManager alice = friend("token-alice", aliceGot);
        List<String> bobGot = new ArrayList<String>();
        FacebookChatManager bob = friend("token-bob", bobGot);
        // Both friends message account 100 before the screen opens, so those messages are already
        // on the server by then.
        alice.sendMessage("100", "Hello from Alice");
        bob.sendMessage("100", "Hello from Bob");
        // Waits until both messages have passed through the server.
        waitFor(() -> mServer.routed().size() == 2);
        signedIn("200", "Alice", null);
        homeIcon(2, "Alice", friendId("200"), "200");

        Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "Alice"));
        // Selecting a type 2 icon starts FacebookMessageActivity. Robolectric only records the
        // intent, so the screen is built from it here.
        Intent open = shadowOf(top).getNextStartedActivity();
        assertEquals(FacebookMessageActivity.class.getName(), open.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(FacebookMessageActivity.class, open).setup().get();
        final ViewGroup thread = (ViewGroup) screen.findViewById(R.id.linearLayout_fb_message_container);
        // The screen shows only the thread with 200, so a single row appears and the message from
        // 300 is not among them.
        waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Hello from Alice", ((TextView) thread.getChildAt(0).findViewById(R.id.textView_fb_message)).getText().toString());

        // mIsCompletedLogin is read by reflection. The live message is sent only after it turns
        // true, so the screen is listening when the message arrives.
        waitFor(() -> Boolean.TRUE.equals(org.robolectric.util.ReflectionHelpers.getField(screen, "mIsCompletedLogin")));
        alice.sendMessage("100", "Are you there?");
        waitFor(() -> thread.getChildCount() == 2);

        // Send before Write only asks for a message
        option(screen, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context().getString(R.string.toast_facebook_input_message), ShadowToast.getTextOfLatestToast());
        // Write opens KeyboardActivity for a result, and the test answers it with "Yes" as that
        // activity would.
        option(screen, 1).performClick();
        ShadowLooper.idleMainLooper();
        Intent keyboard = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(KeyboardActivity.class.getName(), keyboard.getComponent().getClassName());
        shadowOf(screen).receiveResult(keyboard, Activity.RESULT_OK,
                new Intent().putExtra(KeyboardActivity.EXTRA_INPUT_TEXT, "Yes"));
        ShadowLooper.idleMainLooper();
        option(screen, 2).performClick();
        // The typed text reaches 200 and is also added to the thread as its third row.
        waitFor(() -> aliceGot.contains("100:Yes"));
        waitFor(() -> thread.getChildCount() == 3);
        assertEquals(Collections.singletonList("100:Yes"), aliceGot);
        // Account 300 is connected too but receives nothing, so the send went only to 200.
        assertFalse(bobGot.contains("100:Yes"));

        // the network drops while the send waits to refresh: the send dialog closes
        option(screen, 1).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(KeyboardActivity.EXTRA_INPUT_TEXT, "Bye"));
        ShadowLooper.idleMainLooper();
        option(screen, 2).performClick();
        // The network is cut after Send is pressed; the test only requires that the dialog then
        // closes and the no-network toast shows.
        ShadowLooper.idleMainLooper();
        shadowOf((android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context().getString(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
    }
}
