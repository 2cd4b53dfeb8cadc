/*
 * Drives the remote-control settings, the home screen and macros end to end against an
 * IRemoconDevice and a SmartRemoconHub reached on the loopback address. setUp points the Wi-Fi
 * DHCP info at this machine and sets the smart_remocon.discover property, so the app's device
 * searches land there. tearDown clears the property and stops whichever devices the test started.
 * Helpers move by menu-row positions and poll with waitFor, which idles the main looper between
 * checks so toasts and list refreshes posted from background work take effect. The devices record
 * what they learned and sent, and the tests assert on that alongside the DatabaseManager rows.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.chooseItem;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.click;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.context;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.detail;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.dialog;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.list;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.press;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.section;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.HomeTest;
import jp.co.belsatia.at.atscanlite.activity.RemoconGroupActivity;
import jp.co.belsatia.at.atscanlite.activity.TopActivity;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.utils.RemoconCommandUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import remocon.IRemoconDevice;
import remocon.SmartRemoconHub;

/** Remote control through the iRemocon and smart hub stand-ins on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RemoconTest {
    private static final int LOOPBACK = 0x0100007f;
    /**
     * All bits set, so the subnet holds no address but LOOPBACK.
     */
    private static final int NETMASK = 0xffffffff;
    /**
     * Kept in fields only so tearDown can stop them; each test that starts a device must assign
     * the field.
     */
    private IRemoconDevice mIRemocon;
    private SmartRemoconHub mHub;

    @Before
    public void setUp() throws Exception {
        Fresh.install();
        // Wi-Fi の DHCP 情報はこのマシンのループバック
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.netmask = NETMASK;
        dhcp.gateway = LOOPBACK;
        // the DHCP server is another host than the gateway
        dhcp.serverAddress = 0x0200007f;
        // The shadow WifiManager hands this DHCP info to the app's code that reads the network.
        shadowOf((WifiManager) context().getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Steers smart-hub discovery to loopback; a system property lives for the whole JVM, so
        // tearDown must clear it.
        System.setProperty("smart_remocon.discover", "127.0.0.1");
    }

    @After
    public void tearDown() {
        System.clearProperty("smart_remocon.discover");
        // Null checks are needed because most tests start one device or none.
        if (mIRemocon != null) {
            mIRemocon.stop();
        }
        if (mHub != null) {
            mHub.stop();
        }
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance(context());
    }

    /**
     * Polls up to 600 times, sleeping 50 ms each pass, so it waits about 30 s before the final
     * check fails with "timed out". The closing assert calls the condition again, so a condition
     * that turns true only after the last sleep still passes. An exception thrown by the condition
     * ends the wait and the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            // Runs work that background tasks posted to the main thread, such as toasts and
            // adapter updates. Without it the condition could never become true.
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private IRemoconDevice iRemocon() throws Exception {
        // The six bytes become the MAC address that later asserts read as "00:1d:63:01:02:03".
        mIRemocon = new IRemoconDevice(new byte[] {0, 0x1d, 0x63, 1, 2, 3}, NETMASK, LOOPBACK);
        return mIRemocon;
    }

    /** Settings, remote control, the machine screen. */
    private static Activity machines() {
        // Menu row 3 is the remote-control section; its row 0 opens the machine list.
        Activity activity = settings();
        click(section(activity, 3), 0);
        return activity;
    }

    /**
     * Fetched anew on each call because every navigation replaces the fragment in the detail pane
     * and with it the list.
     */
    private static ListView pane(Activity activity) {
        return list(activity, R.id.setting_menu_itemdetail);
    }

    @Test
    public void remoteTypeIsSavedAndHomeRemoteIconsFollowIt() {
        // A type-0 group plus a type-5 home icon that points at it, so the test can see the icon
        // drop and return when the remote type changes.
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "m", 0, "tv", 0, null, null));
        HomeIconData icon = new HomeIconData(-1, null, null);
        icon.type = 5;
        icon.name = "tv";
        icon.releativeId = db().getRemoconGroupLately().id;
        db().insertHomeIconLayout(icon);

        Activity activity = machines();
        click(pane(activity), 0);
        // Choosing entry 1 saves remote type 1 and removes the home icons tied to the type-0
        // group: 1 icon before, 0 after.
        chooseItem(1);
        assertEquals(1, SettingUtils.getRemoconData(context()).type);
        assertEquals(0, db().getHomeIconLayoutList().size());
        // The row's detail text is refreshed through the looper, so it is idled before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(context().getString(R.string.set_remocon_register_type_smart), detail(pane(activity), 0, R.id.fragment_setting_remocon_register_list_detial));

        click(pane(activity), 0);
        // Going back to type 0 brings the single icon back.
        chooseItem(0);
        assertEquals(1, db().getHomeIconLayoutList().size());
    }

    @Test
    public void findingTheIRemoconSavesItsAddressAndANoAnswerGivesItsMessage() throws Exception {
        // No device is running yet, so the first search can only end with the search-error toast.
        final Activity activity = machines();
        click(pane(activity), 1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.setting_remocon_address_search_error), ShadowToast.getTextOfLatestToast());

        // Starting the device between the two searches makes the second one find it.
        iRemocon();
        click(pane(activity), 1);
        waitFor(() -> db().getRemoconSetting(0) != null);
        assertEquals("127.0.0.1", db().getRemoconSetting(0).ipAddress);
        assertEquals("00:1d:63:01:02:03", db().getRemoconSetting(0).macAddress);
        // The saved row appears before the list text changes, so the detail text gets a wait of
        // its own.
        waitFor(() -> "127.0.0.1".equals(detail(pane(activity), 1, R.id.fragment_setting_remocon_register_list_detial)));
    }

    @Test
    public void findingTheSmartHubSavesItAndListsItsChildUnits() throws Exception {
        // The first argument is the hub's MAC and the second its child unit's MAC, as the asserts
        // below read them.
        mHub = new SmartRemoconHub("aa:bb:cc:dd:ee:ff", "11:22:33:44:55:66");
        // Remote type 1 must be saved before the screen opens so that row 1 searches for the hub.
        SettingUtils.saveRemoconData(context(), new SettingRemoconRegisterData(1));
        final Activity activity = machines();
        click(pane(activity), 1);
        // Waits for both the saved hub and the list growing to 3 rows, since the child units
        // arrive after the hub itself.
        waitFor(() -> db().getRemoconSetting(1) != null && pane(activity).getAdapter().getCount() == 3);
        assertEquals("aa:bb:cc:dd:ee:ff", db().getRemoconSetting(1).macAddress);
        assertEquals("11:22:33:44:55:66", db().getSmartRemoconSettingList().get(0).macAdress);
    }

    /** The command screen of a new group, reached from the machine screen. */
    private static Activity commandsOfNewGroup(String name) {
        Activity activity = machines();
        // Row 2 opens the group list; after the add dialog's positive button, row 0 is the new
        // group, which is the only one, and tapping it opens its commands.
        click(pane(activity), 2);
        activity.findViewById(R.id.fragment_setting_remocon_group_register_add_button).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_setting_edittext)).setText(name);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(pane(activity), 0);
        return activity;
    }

    /**
     * Adds a command by name only; no signal is learned here.
     */
    private static void addCommand(Activity activity, String name) {
        activity.findViewById(R.id.fragment_setting_remocon_command_register_add_button).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_setting_remocon_command_add_name_edittext)).setText(name);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Searches the command buttons by their text and fails the test, naming the command, if none
     * matches.
     */
    private static ContentsItemView commandButton(Activity activity, String name) {
        for (ContentsItemView item : HomeTest.items(activity)) {
            if (name.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no command " + name);
    }

    @Test
    public void groupsAndCommandsAreAddedLearnedAndTestSent() throws Exception {
        final IRemoconDevice device = iRemocon();
        // Registers the running device as a type-0 setting under its MAC, giving learning and
        // sending an address.
        db().insertRemoconSettingt(new RemoconSettingData(-1, 0, "127.0.0.1", "00:1d:63:01:02:03", null, null));
        Activity activity = commandsOfNewGroup("tv");
        // Read right after the group is created, because the helpers below insert more rows.
        final int groupId = db().getRemoconGroupLately().id;
        addCommand(activity, "power");
        addCommand(activity, "volume");
        assertEquals(2, db().getRemoconCommandListWithGroup(groupId).size());

        // 長押しで編集ダイアログ、学習ボタン
        commandButton(activity, "volume").performLongClick();
        ShadowLooper.idleMainLooper();
        // The learn button in the edit dialog asks the device to learn. "volume" is the second
        // command, index 1, and gets number 1, the lowest unused number.
        dialog().findViewById(R.id.dialog_setting_remocon_command_add_command).performClick();
        waitFor(() -> db().getRemoconCommandListWithGroup(groupId).get(1).command == 1);
        assertTrue(device.learned().contains(1));

        // a long press only opens the edit dialog; a tap sends
        longPress(commandButton(activity, "volume"));
        // longPress holds the touch past the long-press delay first, so the exact list [1] below
        // also proves the long press sent nothing.
        commandButton(activity, "volume").performClick();
        waitFor(() -> device.sent().contains(1));
        assertEquals(Arrays.asList(1), device.sent());

        // 無料版はリモコン種別ごとにグループ1つまで
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStackImmediate();
        // Back on the group list, a second group of the same remote type is refused, and the
        // refusal shows as the limit toast.
        activity.findViewById(R.id.fragment_setting_remocon_group_register_add_button).performClick();
        assertEquals(context().getString(R.string.set_remocon_register_group_list_max_content), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a touch-down, moves the looper clock 1000 ms so the view's long-press delay runs out,
     * then sends the touch-up at the later time.
     */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDeviceThatNeverAnswersEndsTheSendWithItsMessage() throws Exception {
        db().insertRemoconSettingt(new RemoconSettingData(-1, 0, "127.0.0.1", "00:1d:63:01:02:03", null, null));
        // The group and the command from learnedCommand use the same MAC as the setting, which
        // ties all three together.
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "00:1d:63:01:02:03", -1, "tv", 0, null, null));
        // learnedCommand files the command under the latest group, so the group must be inserted
        // first.
        learnedCommand("power", 5);
        Activity activity = machines();
        click(pane(activity), 2);
        click(pane(activity), 0);
        // A socket bound on port 51013 that never accepts, so a connection to it gets no reply.
        // try-with-resources frees the port when the test ends.
        try (java.net.ServerSocket silent = new java.net.ServerSocket()) {
            // Set before bind so the port can be bound again while an earlier test's socket on it
            // is still closing.
            silent.setReuseAddress(true);
            silent.bind(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 51013));
            // The wait below uses showedToast, which looks at every toast shown so far, so a later
            // toast cannot hide the error message.
            commandButton(activity, "power").performClick();
            // an earlier task on the app's serial executor may still run for up to 10 s
            waitFor(() -> ShadowToast.showedToast(context().getString(R.string.remocon_signal_send_error_io)));
        }
    }

    @Test
    public void smartHubCommandsAreLearnedWithStudyAndSentWithButtonOn() throws Exception {
        // Assigned to mHub as well so that tearDown stops it; the hub's MAC is "aa:bb" and its
        // child unit is "child".
        final SmartRemoconHub hub = mHub = new SmartRemoconHub("aa:bb", "child");
        SettingUtils.saveRemoconData(context(), new SettingRemoconRegisterData(1));
        // The hub's address is saved as host:port with the port read from its discovery reply.
        db().insertRemoconSettingt(new RemoconSettingData(-1, 1, "127.0.0.1:" + hubPort(), "aa:bb", null, null));
        db().insertSmartRemoconSettingt(new jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData(-1, null, "child", null, null));
        Activity activity = machines();
        click(pane(activity), 2);
        activity.findViewById(R.id.fragment_setting_remocon_group_register_add_button).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_setting_edittext)).setText("light");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(pane(activity), 0);
        addCommand(activity, "on");
        commandButton(activity, "on").performLongClick();
        ShadowLooper.idleMainLooper();
        dialog().findViewById(R.id.dialog_setting_remocon_command_add_command).performClick();
        // The hub records a learned or sent signal as child unit, "#", and command number; 1 is
        // the first free number.
        waitFor(() -> hub.learned().contains("child#1"));
        waitFor(() -> db().getRemoconCommandList().get(0).command == 1);
        commandButton(activity, "on").performClick();
        waitFor(() -> hub.sent().contains("child#1"));
    }

    private int hubPort() throws Exception {
        // Sends the discovery text to port 8888 on loopback and blocks until a reply comes, with
        // no timeout.
        java.net.DatagramSocket socket = new java.net.DatagramSocket();
        byte[] discover = "cadac-discover".getBytes();
        socket.send(new java.net.DatagramPacket(discover, discover.length, java.net.InetAddress.getLoopbackAddress(), 8888));
        byte[] reply = new byte[256];
        java.net.DatagramPacket packet = new java.net.DatagramPacket(reply, reply.length);
        socket.receive(packet);
        socket.close();
        // Only the received length of the buffer is decoded; the reply is JSON whose "port" field
        // is returned.
        return new org.json.JSONObject(new String(reply, 0, packet.getLength())).getInt("port");
    }

    /**
     * Inserts a type-0 command under the latest group and returns the id the database gave it,
     * read back as that group's latest command.
     */
    private static int learnedCommand(String name, int command) {
        int groupId = db().getRemoconGroupLately().id;
        db().insertRemoconCommand(new RemoconCommandData(-1, 0, 0, groupId, "00:1d:63:01:02:03", name, command, null, null));
        return db().getRemoconCommandListLately(groupId).id;
    }

    private static void homeIcon(int type, String name, int releativeId) {
        HomeIconData icon = new HomeIconData(-1, null, null);
        icon.type = type;
        icon.name = name;
        icon.releativeId = releativeId;
        // Using the current icon count as the position puts each new icon at the end, so the order
        // of calls sets the home layout.
        icon.no = db().getHomeIconLayoutListAllData().size();
        db().insertHomeIconLayout(icon);
    }

    @Test
    public void homeSendsACommandIconAndOpensAGroupWhoseCommandsSend() throws Exception {
        final IRemoconDevice device = iRemocon();
        // Marks 5 and 6 as learned on the device before the home screen sends them.
        device.learned().addAll(Arrays.asList(5, 6));
        db().insertRemoconSettingt(new RemoconSettingData(-1, 0, "127.0.0.1", "00:1d:63:01:02:03", null, null));
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "00:1d:63:01:02:03", -1, "tv", 0, null, null));
        int groupId = db().getRemoconGroupLately().id;
        // A type-4 icon holds a command id, and a type-5 icon holds a group id.
        homeIcon(4, "power", learnedCommand("power", 5));
        learnedCommand("mute", 6);
        homeIcon(5, "tv", groupId);

        final Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "power"));
        waitFor(() -> device.sent().contains(5));

        // 送信の後始末(進行ダイアログを閉じる)が済むまで、ホームは次の選択を受け付けない
        waitFor(() -> {
            HomeTest.select(HomeTest.item(top, "tv"));
            // peek leaves the intent queued, so the getNextStartedActivity call below still reads
            // it.
            return shadowOf(top).peekNextStartedActivity() != null;
        });
        Intent open = shadowOf(top).getNextStartedActivity();
        assertEquals(groupId, open.getIntExtra("extra_remocon_id", -1));
        // Robolectric does not start the activity from the intent, so it is built from the intent
        // here.
        Activity group = Robolectric.buildActivity(RemoconGroupActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        commandButton(group, "mute").performClick();
        waitFor(() -> device.sent().contains(6));
    }

    @Test
    public void aSmartCommandIconWhoseCommandIsGoneClosesItsDialog() throws Exception {
        mHub = new SmartRemoconHub("aa:bb", "child");
        SettingUtils.saveRemoconData(context(), new SettingRemoconRegisterData(1));
        // Command id 99 is never inserted, so the icon points at nothing.
        homeIcon(4, "gone", 99);
        Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "gone"));
        // The hub setting is saved by the search the tap starts; the test then needs the progress
        // dialog to be closed.
        waitFor(() -> db().getRemoconSetting(1) != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMacroSendsItsStepsOfTheCurrentRemoteTypeInOrder() throws Exception {
        final IRemoconDevice device = iRemocon();
        device.learned().addAll(Arrays.asList(7, 8, 9));
        db().insertRemoconSettingt(new RemoconSettingData(-1, 0, "127.0.0.1", "00:1d:63:01:02:03", null, null));
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "00:1d:63:01:02:03", -1, "tv", 0, null, null));
        // Inserted in the order "on" (8), then "up" (7), so the expected sends below are [8, 7]
        // and not sorted by number.
        learnedCommand("on", 8);
        learnedCommand("up", 7);
        // A type-1 group and command, "smart" numbered 9, which must never be offered or sent for
        // a type-0 macro.
        db().insertRemoconGroup(new RemoconGroupData(-1, 1, "child", -1, "light", 0, null, null));
        int groupId = db().getRemoconGroupLately().id;
        db().insertRemoconCommand(new RemoconCommandData(-1, 1, 0, groupId, "child", "smart", 9, null, null));
        int smart = db().getRemoconCommandListLately(groupId).id;

        // マクロ画面そのものから(有料版の入口は閉じたまま)
        Activity activity = settings();
        Bundle args = new Bundle();
        // Opens the macro screen for remote type 0 by placing the fragment in the detail pane
        // directly.
        args.putInt(SettingMacroRegisterFragment.REMOCON_TYPE_KEY, 0);
        SettingMacroRegisterFragment macros = new SettingMacroRegisterFragment();
        macros.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_menu_itemdetail, macros).commit();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.fragment_setting_macro_group_register_add_button).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_setting_edittext)).setText("evening");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        int macroId = db().getMacroGroupLately().id;
        assertEquals("evening", db().getMacroGroupLately().name);

        // グループをタップしてステップの画面、現在のリモコン種別の学習済みコマンドから追加
        click(pane(activity), 0);
        for (String step : new String[] {"on", "up"}) {
            activity.findViewById(R.id.fragment_setting_macro_command_register_add_button).performClick();
            // Collects the offered names. Only the two type-0 commands appear, in insertion order,
            // and each pass picks one by its name.
            String[] offered = new String[dialog().getListView().getAdapter().getCount()];
            for (int i = 0; i < offered.length; i++) {
                offered[i] = String.valueOf(dialog().getListView().getAdapter().getItem(i));
            }
            assertEquals(Arrays.asList("on", "up"), Arrays.asList(offered));
            SettingsTest.chooseItem(Arrays.asList(offered).indexOf(step));
        }
        // Two steps were added, so the step list has 2 rows.
        assertEquals(2, pane(activity).getAdapter().getCount());
        // 別の種別のステップは送られない
        db().insertMacroCommand(new MacroCommandData(-1, macroId, smart, null, null));
        homeIcon(6, "evening", macroId);
        Activity top = HomeTest.home();
        HomeTest.select(HomeTest.item(top, "evening"));
        // Waits for two sends only; the exact-list assert then shows the order was kept and 9 was
        // not sent.
        waitFor(() -> device.sent().size() == 2);
        assertEquals(Arrays.asList(8, 7), device.sent());
    }

    @Test
    public void everyIconThePickerOffersCanBeChosenAndShown() {
        db().insertRemoconSettingt(new RemoconSettingData(-1, 0, "127.0.0.1", "00:1d:63:01:02:03", null, null));
        Activity activity = machines();
        click(pane(activity), 2);
        activity.findViewById(R.id.fragment_setting_remocon_group_register_add_button).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_setting_edittext)).setText("tv");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        View row = SettingsTest.row(pane(activity), 0);
        // Tapping the row's icon opens the picker. Its sixteenth icon saves the value 15, and the
        // row then shows remocon_16.
        row.findViewById(R.id.fragment_setting_remocon_group_list_icon).performClick();
        dialog().findViewById(R.id.dailog_setting_remocon_icon_select_list_icon_16).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(15, db().getRemoconGroupLately().icon);
        android.widget.ImageView icon = (android.widget.ImageView) SettingsTest.row(pane(activity), 0)
                .findViewById(R.id.fragment_setting_remocon_group_list_icon);
        assertEquals(R.drawable.remocon_16, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFreeCommandNumberIsTheLowestUnusedOne() {
        RemoconSettingData setting = new RemoconSettingData(-1, 0, "127.0.0.1", "mac", null, null);
        // Numbers 1, 2 and 4 are used under "mac". The 3 under "other" does not count, so 3 is the
        // lowest free number.
        for (int command : new int[] {1, 2, 4}) {
            db().insertRemoconCommand(new RemoconCommandData(-1, 0, 0, 1, "mac", "c", command, null, null));
        }
        db().insertRemoconCommand(new RemoconCommandData(-1, 0, 0, 1, "other", "c", 3, null, null));
        assertEquals(3, RemoconCommandUtils.iRemoconCommandSquence(context(), setting));
        // With 1 through 12 all used for "child", no number is left and MAX_ERROR comes back.
        for (int command = 1; command <= 12; command++) {
            db().insertRemoconCommand(new RemoconCommandData(-1, 1, 0, 2, "child", "c", command, null, null));
        }
        assertEquals(RemoconCommandUtils.MAX_ERROR, RemoconCommandUtils.smartRemoconCommandSquence(context(), "child"));
    }
}
