/*
 * Robolectric tests of the home screen, TopActivity. Each test starts from Fresh.install, seeds
 * icons through DatabaseManager or settings through SettingUtils, builds the activity and inspects
 * its view tree. The public static helpers are shared with other tests: home builds, focuses and
 * settles the activity; items collects every ContentsItemView; item finds one by icon name; select
 * clicks and settles. Timed behaviour is waited out with real sleeps between main looper drains,
 * and each loop has a bounded count so that a failure ends as a failed assertion.
 */
package jp.co.belsatia.at.atscanlite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.belsatia.at.atscanlite.Fresh;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Appends an icon after those already stored: no is the current count, so the first call
     * stores 0 and the second 1. The tests below use type 0 for a memo, 1 for a memo group, 2 for
     * the Facebook friend path and 5 for a remote, and use releativeId as the id the opened screen
     * gets.
     */
    public static void addIcon(int type, String name, int releativeId) {
        HomeIconData data = new HomeIconData(-1, null, null);
        data.type = type;
        data.name = name;
        data.releativeId = releativeId;
        data.no = DatabaseManager.getInstance(context()).getHomeIconLayoutListAllData().size();
        DatabaseManager.getInstance(context()).insertHomeIconLayout(data);
    }

    public static Activity home() {
        // setup runs create, start, resume and visible. Focus is then delivered as a shown window
        // would get it, and idleMainLooper runs whatever startup posted, so the tests see the
        // laid-out screen.
        Activity top = Robolectric.buildActivity(TopActivity.class).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        return top;
    }

    public static List<ContentsItemView> items(Activity activity) {
        List<ContentsItemView> found = new ArrayList<ContentsItemView>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Walks depth first in child order, so items come out in tree order; later lookups take the
     * first match in that order.
     */
    private static void collect(View view, List<ContentsItemView> found) {
        if (view instanceof ContentsItemView) {
            found.add((ContentsItemView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Only icons with HomeIconData match. The result is null when the name is not on the current
     * page, since only that page's icons are in the tree.
     */
    public static ContentsItemView item(Activity activity, String name) {
        for (ContentsItemView view : items(activity)) {
            if (view.getData() instanceof HomeIconData && name.equals(((HomeIconData) view.getData()).name)) {
                return view;
            }
        }
        return null;
    }

    static ContentsItemView pageItem(Activity activity, int id) {
        // The id names a slot inside the focus-layout container, and the slot's first child is the
        // item. The tests use 2001 to go to the next page and 2000 to go to the previous one.
        View parent = activity.findViewById(R.id.relativeLayout_focusLayout_container).findViewById(id);
        return (ContentsItemView) ((ViewGroup) parent).getChildAt(0);
    }

    public static void select(ContentsItemView item) {
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        // The outer id holds a bordered view whose inner textView_bordering_inside carries the
        // text.
        View view = activity.findViewById(id).findViewById(R.id.textView_bordering_inside);
        return ((TextView) view).getText().toString();
    }

    /** Home at the given place, with the weather and the temperature shown. */
    private static Activity homeAt(String lat, String lon) throws Exception {
        SettingHomeData homeData = SettingUtils.getHomeData(context());
        homeData.visibleWeather = true;
        homeData.visibleTemplature = true;
        homeData.lat = lat;
        homeData.lon = lon;
        SettingUtils.saveHomeData(context(), homeData);
        Activity top = home();
        // Polls up to 50 times, 100 ms apart, for about 5 s, until the temperature is no longer
        // empty. It drains the looper each time so the fetched result can be applied, and after
        // that it returns anyway and leaves the asserts to report the failure.
        for (int i = 0; i < 50 && "".equals(text(top, R.id.textView_top_temperature)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return top;
    }

    private static int weatherIcon(Activity top) {
        // Compares icons by the resource id the shadow records for the drawable, not by pixels.
        return shadowOf(((ImageView) top.findViewById(R.id.imageView_top_weather)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheDateAndTime() {
        Activity top = home();
        assertTrue(text(top, R.id.textView_top_time).matches("\\d\\d:\\d\\d"));
        // English date: short day name, short month name, day, four-digit year.
        assertTrue(text(top, R.id.textView_top_date).matches("\\w{3}, \\w{3} \\d+, \\d{4}"));
    }

    @Test
    public void homeShowsTheWeatherOfTheSavedPlaceAndRoundsKelvinToCelsius() throws Exception {
        WeatherServer server = new WeatherServer();
        // The app's weather requests go to WeatherServer through the weather.url property. finally
        // clears the property so no later test inherits it.
        System.setProperty("weather.url", server.url());
        try {
            // Tokyo: clear sky, 293.15 K
            Activity tokyo = homeAt("35.6", "139.7");
            assertEquals(R.drawable.weather_01, weatherIcon(tokyo));
            // 293.15 K - 273.15 = 20 °C, shown as a whole number without a unit.
            assertEquals("20", text(tokyo, R.id.textView_top_temperature));
            Activity osaka = homeAt("34.7", "135.5");
            assertEquals(R.drawable.weather_05, weatherIcon(osaka));
            assertEquals("15", text(osaka, R.id.textView_top_temperature));
            Activity london = homeAt("51.5", "-0.1");
            assertEquals(R.drawable.weather_02, weatherIcon(london));
            assertEquals("11", text(london, R.id.textView_top_temperature));
            Activity sapporo = homeAt("43.0", "141.3");
            assertEquals(R.drawable.weather_07, weatherIcon(sapporo));
            assertEquals("-2", text(sapporo, R.id.textView_top_temperature));
            Activity newYork = homeAt("40.7", "-74.0");
            assertEquals(R.drawable.weather_06, weatherIcon(newYork));
        } finally {
            System.clearProperty("weather.url");
            server.stop();
        }
    }

    @Test
    public void homeInJapaneseShowsTheJapaneseDate() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is swapped for one assertion and put back in finally so later tests
        // keep it.
        java.util.Locale.setDefault(java.util.Locale.JAPAN);
        try {
            // Year, month and day with 年, 月 and 日, then the weekday as one character in
            // parentheses.
            assertTrue(text(home(), R.id.textView_top_date).matches("\\d{4}年\\d+月\\d+日\\(.\\)"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void withoutALocationTheWeatherStaysEmpty() {
        Activity top = home();
        // After Fresh.install no location is saved, so the temperature stays empty and the weather
        // image gets no drawable.
        assertEquals("", text(top, R.id.textView_top_temperature));
        assertNull(((ImageView) top.findViewById(R.id.imageView_top_weather)).getDrawable());
    }

    @Test
    public void iconsComeEightAPageAndThePageItemsWrapAround() {
        // Ten memo icons, memo0 to memo9 with ids 1 to 10. Eight fit on a page, so there are two
        // indicator buttons and memo8 is not on page one.
        for (int i = 0; i < 10; i++) {
            addIcon(0, "memo" + i, i + 1);
        }
        Activity top = home();
        RadioGroup indicator = (RadioGroup) top.findViewById(R.id.radioGroup_page_indicator);
        assertEquals(2, indicator.getChildCount());
        assertNotNull(item(top, "memo7"));
        assertNull(item(top, "memo8"));

        // Forward from page one shows memo8 and memo9. Forward again wraps to page one, and back
        // from there wraps to page two.
        select(pageItem(top, 2001));
        assertNotNull(item(top, "memo9"));
        assertNull(item(top, "memo0"));
        select(pageItem(top, 2001));
        assertNotNull(item(top, "memo0"));
        select(pageItem(top, 2000));
        assertNotNull(item(top, "memo8"));
    }

    private static Intent selectAndFollow(Activity top, String name) {
        // Clicks the named icon and takes the intent it started off the queue, or null when none
        // started.
        select(item(top, name));
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void selectingAnIconActsOnItsType() {
        addIcon(0, "memo", 4);
        addIcon(1, "group", 5);
        addIcon(5, "tv", 6);
        addIcon(2, "friend", 7);
        Activity top = home();

        Intent memo = selectAndFollow(top, "memo");
        assertEquals(MemoActivity.class.getName(), memo.getComponent().getClassName());
        // The memo icon's releativeId 4 arrives as extra_memo_id; the group's 5 arrives likewise
        // as extra_group_id.
        assertEquals(4, memo.getIntExtra("extra_memo_id", -1));
        // Each started screen is answered with RESULT_CANCELED before the next icon, as coming
        // back from it would.
        shadowOf(top).receiveResult(memo, Activity.RESULT_CANCELED, null);

        Intent group = selectAndFollow(top, "group");
        assertEquals(MemoGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(5, group.getIntExtra("extra_group_id", -1));
        shadowOf(top).receiveResult(group, Activity.RESULT_CANCELED, null);

        Intent remote = selectAndFollow(top, "tv");
        assertEquals(RemoconGroupActivity.class.getName(), remote.getComponent().getClassName());
        shadowOf(top).receiveResult(remote, Activity.RESULT_CANCELED, null);

        // Facebookに未ログインなら画面を開かずにトーストで知らせる
        assertNull(selectAndFollow(top, "friend"));
        assertEquals(context().getString(R.string.toast_facebook_not_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepScanMovesOnEachSwitchPressAndSelectsAfterTheCommitTime() throws Exception {
        addIcon(0, "first", 1);
        addIcon(0, "second", 2);
        SettingUtils.saveScanData(context(), new SettingStepScanData(1, 300, 3, false, false));
        Activity top = home();
        // These saved step scan settings must show step mode in the status bar and make the decide
        // button visible.
        assertEquals(context().getString(R.string.status_bar_mode_step),
                ((TextView) top.findViewById(R.id.textView_scan_mode)).getText().toString());
        View decide = top.findViewById(R.id.focusLayout_focus_decide);
        assertEquals(View.VISIBLE, decide.getVisibility());
        // The decide slot's first child is the button that is clicked to act as one switch press.
        ContentsItemView button = (ContentsItemView) ((ViewGroup) decide).getChildAt(0);

        // 1回目: 先頭のグループ、2回目: 次へ、確定時間後に選択
        button.performClick();
        ShadowLooper.idleMainLooper();
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", ((TextView) top.findViewById(R.id.textView_scan_step_count)).getText().toString());
        // 確定時間が過ぎるとグループに入り、次の押下でその中の項目へ
        Intent started = null;
        // Up to four rounds: each waits up to 1 s, as ten 100 ms sleeps, for a started activity,
        // and otherwise presses once more to go a level deeper. peekNextStartedActivity leaves the
        // intent queued.
        for (int press = 0; press < 4 && started == null; press++) {
            for (int i = 0; i < 10 && started == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                started = shadowOf(top).peekNextStartedActivity();
            }
            if (started == null) {
                button.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        assertNotNull("nothing was selected", started);
    }

    @Test
    public void keySwitchSelectsWithTheKeysItTakes() {
        addIcon(0, "first", 1);
        SettingUtils.saveSwitchData(context(), new SettingSwitchData(3));
        SettingUtils.saveScanData(context(), new SettingStepScanData(1, 60000, 3, false, false));
        Activity top = home();
        // Each full press of digit 5, space and L counts one step, so the counter reads 3. A lone
        // down of A afterwards leaves it at 3.
        for (int code : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_L}) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("3", ((TextView) top.findViewById(R.id.textView_scan_step_count)).getText().toString());
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        ShadowLooper.idleMainLooper();
        assertEquals("3", ((TextView) top.findViewById(R.id.textView_scan_step_count)).getText().toString());
    }

    @Test
    public void anotherScreenReturnsHomeAfterTheIdleTime() throws Exception {
        SettingGeneralData general = SettingUtils.getGeneralData(context());
        // topBackTime is the idle setting under test. With 1, the loop waits up to 700 rounds of
        // 100 ms, about 70 s, for MemoGroupActivity to start home by itself.
        general.topBackTime = 1;
        SettingUtils.saveGeneralData(context(), general);
        DatabaseManager.getInstance(context()).insertMemoGropu(new MemoGroupData(-1, 0, "group", null, null));
        // The new group's id is read back as the most recent group and passed as extra_group_id.
        int groupId = DatabaseManager.getInstance(context()).getMemoGroupLately().id;
        ActivityController<MemoGroupActivity> controller = Robolectric.buildActivity(MemoGroupActivity.class,
                new Intent().putExtra("extra_group_id", groupId)).setup();
        Activity memoGroup = controller.get();
        assertNull(shadowOf(memoGroup).peekNextStartedActivity());
        Intent back = null;
        for (int i = 0; i < 700 && back == null; i++) {
            Thread.sleep(100);
            back = shadowOf(memoGroup).peekNextStartedActivity();
        }
        assertNotNull(back);
        assertEquals(TopActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to the existing home by clearing the screens above it
        // rather than stacking another.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void doubleTapOnTheLogoOpensSettingsAndTheirResultReloadsHome() {
        Activity top = home();
        assertNull(item(top, "later"));
        View logo = top.findViewById(R.id.imageView_top_logo);
        // Two 50 ms taps at the same point, 100 ms apart and sent straight to the logo's
        // dispatchTouchEvent, make the double tap.
        long now = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 150, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(top).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // An icon added while settings is open shows only after RESULT_OK comes back, which proves
        // the result reloads home.
        addIcon(1, "later", 3);
        shadowOf(top).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(item(top, "later"));
    }
}
