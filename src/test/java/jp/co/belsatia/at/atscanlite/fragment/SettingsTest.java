/*
 * Tests each settings section by building SettingActivity, tapping menu rows and list items, and
 * reading back what SettingUtils and DatabaseManager saved. It also supplies the static helpers
 * that RemoconTest imports. Lists are found depth-first inside a pane, rows are built fresh from
 * the adapter, and dialogs are taken as the latest AlertDialog, so each step re-fetches its views
 * after the previous one changed the screen. Nearly every helper idles the main looper, so each
 * helper call finishes its posted UI work before the test goes on. Geocoder lookups go to
 * PlacesGeocoder, whose static PLACES the weather test fills.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.SettingActivity;
import jp.co.belsatia.at.atscanlite.activity.UserGuideActivity;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * The Config entry routes Geocoder calls to PlacesGeocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class SettingsTest {
    @Before
    public void freshInstall() throws Exception {
        // Runs before each test so it starts from a clean install.
        Fresh.install();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup runs create, start and resume; idling afterwards lets the work those steps posted
     * finish before the caller looks at views.
     */
    public static Activity settings() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the first ListView inside the given pane, or null if the pane holds none.
     */
    public static ListView list(Activity activity, int paneId) {
        return find((ViewGroup) activity.findViewById(paneId));
    }

    /**
     * Depth-first in child order, so a nested list is found before a later sibling's list.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    /** Opens a settings section from the menu, as a tap on its row. */
    public static ListView section(Activity activity, int menuRow) {
        // The tap replaces the detail fragment, so the list is looked up again only after it.
        click(list(activity, R.id.setting_menu_itemlist), menuRow);
        return list(activity, R.id.setting_menu_itemdetail);
    }

    /**
     * Builds a new row view with no view to reuse, not the one on screen. Reads and
     * listener-driven changes go through the adapter's current data.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void click(ListView list, int position) {
        // The row position is passed as the item id too.
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    public static String detail(ListView list, int position, int detailId) {
        return ((TextView) row(list, position).findViewById(detailId)).getText().toString();
    }

    /**
     * Always the most recently shown AlertDialog, so it must be fetched again after any step that
     * opens a new one.
     */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    public static void touch(View view) {
        // A down and an up at the same point 50 ms apart: a tap sent as touch events, so touch
        // listeners run as well as click handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The view of a plain row, recycled for another row, shows that row's box or mark. */
    public static int recycled(ListView list, int plainRow, int row, int boxId) {
        // Builds plainRow's view first, then hands it to the adapter as the view to reuse for row.
        // A row with a box must show it even when reusing a plain row's view.
        View plain = list.getAdapter().getView(plainRow, null, list);
        return list.getAdapter().getView(row, plain, list).findViewById(boxId).getVisibility();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuRowsOpenTheirSectionsAndLeavingReportsAndReturnsOk() {
        // Row positions: 0 home, 2 memo, 3 remote control, 5 scan, 6 general, 7 about, 8 contact;
        // row 9 starts the system settings screen instead of a fragment.
        Activity activity = settings();
        Class<?>[] sections = {SettingHomeTopFragment.class, SettingFacebookTopFragment.class, SettingMemoFragment.class,
            SettingRemoconRegisterSelectFragment.class, SettingSwitchFragment.class, SettingScanFragment.class,
            SettingGeneralFragment.class, SettingAboutAppFragment.class, SettingContactFragment.class};
        // Walks from the last section to the first, so each check follows a replacement of a
        // different fragment.
        for (int row = sections.length - 1; row >= 0; row--) {
            section(activity, row);
            assertEquals(sections[row], ((SettingActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.setting_menu_itemdetail).getClass());
        }
        section(activity, 9);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Cleared so the asserts see only hits from the back press.
        Tracker.HITS.clear();
        activity.findViewById(R.id.setting_menu_headder_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The back button reports a hit in the settings category and finishes the activity with
        // RESULT_OK.
        assertFalse(Tracker.HITS.isEmpty());
        assertTrue(Tracker.HITS.get(0).contains(context().getString(R.string.ga_event_category_setting)));
    }

    @Test
    public void generalChecksAndBackToTopTimeAreSaved() {
        Activity activity = settings();
        ListView general = section(activity, 6);
        // a touch on the box of a row on screen; row 0 shows its box
        View keepScreenOn = general.getChildAt(0).findViewById(R.id.fragment_setting_general_list_check);
        // Row 0 on screen shows its box, and still shows it when built from row 2's reused view.
        assertEquals(View.VISIBLE, keepScreenOn.getVisibility());
        assertEquals(View.VISIBLE, recycled(general, 2, 0, R.id.fragment_setting_general_list_check));
        // The first touch turns autoSleep off; the touch on row 3's box turns speechTxt on.
        touch(keepScreenOn);
        touch(general.getChildAt(3).findViewById(R.id.fragment_setting_general_list_check));
        assertFalse(SettingUtils.getGeneralData(context()).autoSleep);
        assertTrue(SettingUtils.getGeneralData(context()).speechTxt);

        click(general, 2);
        // Entry 3 saves topBackTime 3, shown as "3 min".
        chooseItem(3);
        assertEquals(3, SettingUtils.getGeneralData(context()).topBackTime);
        assertEquals("3 min", detail(general, 2, R.id.fragment_setting_general_list_detial));
        // Leaving and reopening the section rebuilds the list from saved data, which proves the
        // value persisted.
        section(activity, 0);
        ListView reopened = section(activity, 6);
        assertEquals("3 min", detail(reopened, 2, R.id.fragment_setting_general_list_detial));

        click(reopened, 4);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Row 4 starts UserGuideActivity with guide type 2.
        assertEquals(2, guide.getIntExtra("extra_guide_type", -1));
    }

    @Test
    public void scanTypeAndItsOptionsAreSavedAndShown() {
        Activity activity = settings();
        ListView scan = section(activity, 5);
        click(scan, 0);
        // Entry 2 saves scan type 2, the auto scan, and replaces the list, so the list is looked
        // up again below.
        chooseItem(2);
        assertEquals(2, SettingUtils.getScanData(context()).type);
        ShadowLooper.idleMainLooper();
        ListView auto = list(activity, R.id.setting_menu_itemdetail);
        assertEquals(View.VISIBLE, recycled(auto, 1, 3, R.id.fragment_setting_scan_list_check));
        assertEquals("Auto scan", detail(auto, 0, R.id.fragment_setting_scan_list_detial));
        click(auto, 1);
        chooseItem(0);
        // The first interval entry saves 500, shown as "0.5 s".
        assertEquals(500, ((jp.co.belsatia.at.atscanlite.model.SettingAutoScanData) SettingUtils.getScanData(context())).intervalTime);
        assertEquals("0.5 s", detail(auto, 1, R.id.fragment_setting_scan_list_detial));
    }

    @Test
    public void homeSettingsSaveChecksThemeAndATypedAddress() {
        Activity activity = settings();
        ListView home = section(activity, 0);
        assertEquals(View.VISIBLE, recycled(home, 0, 1, R.id.fragment_setting_home_top_list_check));
        ((CheckBox) row(home, 1).findViewById(R.id.fragment_setting_home_top_list_check)).setChecked(false);
        // Unchecking the box on a fresh row of row 1 saves visibleDay as false through the
        // adapter's listener.
        assertFalse(SettingUtils.getHomeData(context()).visibleDay);
        click(home, 4);
        chooseItem(2);
        // Theme 2 saved here decides the wallpaper that the home screen loads.
        assertEquals(2, SettingUtils.getHomeData(context()).theme);
        Activity top = jp.co.belsatia.at.atscanlite.activity.HomeTest.home();
        assertEquals(R.drawable.wallpaper_03, shadowOf(((android.widget.ImageView) top.findViewById(R.id.imageView_background))
                .getDrawable()).getCreatedFromResId());

        // Row 3 opens the weather pane, whose list shows its box on row 1 even when built from row
        // 0's reused view.
        click(home, 3);
        View pane = activity.findViewById(R.id.setting_menu_itemdetail);
        assertEquals(View.VISIBLE, recycled(list(activity, R.id.setting_menu_itemdetail), 0, 1, R.id.fragment_setting_home_weather_list_check));
        ((EditText) pane.findViewById(R.id.fragment_setting_home_weather_address_edittext)).setText("");
        pane.findViewById(R.id.fragment_setting_home_weather_address_button).performClick();
        // An empty address is refused with a toast, and no lookup is made.
        assertEquals(context().getString(R.string.set_home_weather_address_empty), ShadowToast.getTextOfLatestToast());

        Address tokyo = new Address(Locale.JAPAN);
        tokyo.setCountryName("Japan");
        tokyo.setAdminArea("Tokyo");
        tokyo.setLocality("Chiyoda");
        tokyo.setLatitude(35.69);
        tokyo.setLongitude(139.75);
        // Cleared first because PLACES keeps earlier entries across tests.
        PlacesGeocoder.PLACES.clear();
        PlacesGeocoder.PLACES.add(tokyo);
        ((EditText) pane.findViewById(R.id.fragment_setting_home_weather_address_edittext)).setText("Chiyoda");
        pane.findViewById(R.id.fragment_setting_home_weather_address_button).performClick();
        ShadowLooper.idleMainLooper();
        // the back key closes the picker, and the next search offers it again
        dialog().cancel();
        // Cancelling the picker must not block the next search from showing it again.
        ShadowLooper.idleMainLooper();
        pane.findViewById(R.id.fragment_setting_home_weather_address_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog().isShowing());
        chooseItem(0);
        // The saved address is the admin area joined to the locality, and the latitude is saved as
        // the text "35.69".
        assertEquals("TokyoChiyoda", SettingUtils.getHomeData(context()).address);
        assertEquals("35.69", SettingUtils.getHomeData(context()).lat);

        ((EditText) pane.findViewById(R.id.fragment_setting_home_weather_address_edittext)).setText("Nowhere");
        // No place contains "Nowhere", so the no-candidate toast appears.
        pane.findViewById(R.id.fragment_setting_home_weather_address_button).performClick();
        assertEquals(context().getString(R.string.set_home_weather_address_no_candicate), ShadowToast.getTextOfLatestToast());

        // 現在地: 位置、逆ジオコーディング、候補から選択
        Address osaka = new Address(Locale.JAPAN);
        osaka.setCountryName("Japan");
        osaka.setAdminArea("Osaka");
        osaka.setLocality("Kita");
        osaka.setLatitude(34.7);
        osaka.setLongitude(135.5);
        // Added after Tokyo. The fix at 34.71, 135.49 is within 0.5 of Osaka only, so Osaka is
        // candidate 0.
        PlacesGeocoder.PLACES.add(osaka);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the tap so the app has a provider to ask for a location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pane.findViewById(R.id.fragment_setting_home_weather_location_button).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.71);
        here.setLongitude(135.49);
        // The simulated fix is handed to the app's location listener, which starts the reverse
        // lookup.
        shadowOf(locationManager).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        chooseItem(0);
        assertEquals("OsakaKita", SettingUtils.getHomeData(context()).address);
        assertEquals("135.5", SettingUtils.getHomeData(context()).lon);
    }

    @Test
    public void memoGroupsAreAddedRenamedAndDeletedWithTheirMemosAndIcons() {
        Activity activity = settings();
        section(activity, 2);
        View pane = activity.findViewById(R.id.setting_menu_itemdetail);
        pane.findViewById(R.id.fragment_setting_memo_add_button).performClick();
        // Pressing OK with an empty name saves no group and leaves the dialog showing.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseManager.getInstance(context()).getMemoGroupList().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        pane.findViewById(R.id.fragment_setting_memo_add_button).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.dialog_setting_edittext)).setText("family");
        press(add, DialogInterface.BUTTON_POSITIVE);
        MemoGroupData group = DatabaseManager.getInstance(context()).getMemoGroupLately();
        assertEquals("family", group.name);

        // A memo and a type-1 home icon tied to the group let the rename and delete checks reach
        // beyond the group row.
        DatabaseManager.getInstance(context()).insertMemo(new MemoData(-1, group.id, "t", "text", null, null));
        HomeIconData icon = new HomeIconData(-1, null, null);
        icon.type = 1;
        icon.name = "family";
        icon.releativeId = group.id;
        DatabaseManager.getInstance(context()).insertHomeIconLayout(icon);

        // Switching sections rebuilds the memo list, so its detail shows the count of 1 memo.
        section(activity, 0);
        ListView groups = section(activity, 2);
        assertEquals(context().getString(R.string.set_memo_list_num, 1), detail(groups, 0, R.id.fragment_setting_memo_list_detial));
        click(groups, 0);
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_setting_edittext)).setText("friends");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("friends", DatabaseManager.getInstance(context()).getMemoGroup(group.id).name);
        // Renaming the group renames its home icon too.
        assertEquals("friends", DatabaseManager.getInstance(context()).getHomeIconLayoutListAllData().get(0).name);

        click(list(activity, R.id.setting_menu_itemdetail), 0);
        // The neutral button leads to a second dialog whose OK deletes the group along with its
        // memos and icons.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseManager.getInstance(context()).getMemoGroupList().size());
        assertEquals(0, DatabaseManager.getInstance(context()).getMemoList(group.id).size());
        assertEquals(0, DatabaseManager.getInstance(context()).getHomeIconLayoutListAllData().size());
    }

    @Test
    public void aboutLoadsTheSite() {
        Activity activity = settings();
        section(activity, 7);
        WebView web = (WebView) activity.findViewById(R.id.fragment_setting_about_app_webview);
        // The about page loads the site string into its WebView.
        assertEquals(context().getString(R.string.site_at_scan), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void contactSendsTheErrorLogAsAZip() {
        // Writes an error entry first, so there is a log for the contact button to pack.
        LogUtils.e(context(), SettingsTest.class, "test failure", new IllegalStateException("boom"));
        Activity activity = settings();
        section(activity, 8);
        activity.findViewById(R.id.fragment_setting_contact_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(context().getString(R.string.send_adress), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The stream extra's Uri path names the zip, which must be non-empty.
        File zip = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(zip.length() > 0);
    }
}
