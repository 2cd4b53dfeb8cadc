/*
 * Drives the home and memo group screens with auto and cursor scan settings saved beforehand, and
 * checks pausing, automatic closing, highlighting and deciding. Scan steps run on the main looper,
 * so the helpers sleep and then idle that looper to let the scan advance. Pressing an operation
 * button clicks the first child of its layout and idles once. The cursor test compares pixel crops
 * of the drawn window, which needs native graphics.
 */
package jp.co.belsatia.at.atscanlite.activity;

import static jp.co.belsatia.at.atscanlite.activity.HomeTest.addIcon;
import static jp.co.belsatia.at.atscanlite.activity.HomeTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/** Auto and cursor scan on the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Runs before every test, ahead of the icons and settings each test saves for itself.
     */
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Idling after the click runs whatever the click posted before the test checks the screen.
     */
    private static void press(Activity activity, int operationId) {
        ((ViewGroup) activity.findViewById(operationId)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The scan mode label's text color is how these tests tell a paused auto scan from a running
     * one.
     */
    private static int modeColor(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView_scan_mode)).getCurrentTextColor();
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling the main looper each round, so about 5
     * seconds of real time; it does not assert, so callers check the condition again afterwards.
     */
    private static void waitFor(Activity activity, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void autoScanWithStopAutoPausesAfterTheBackScanAndResumesOnTheNextSelect() throws Exception {
        addIcon(0, "memo", 1);
        // Saved before the screen is built: the mode label read right after home() already shows
        // auto scan.
        SettingUtils.saveScanData(context(), new SettingAutoScanData(2, 100, 1, false, false, false, true));
        final Activity top = home();
        assertEquals(context().getString(R.string.status_bar_mode_auto),
                ((TextView) top.findViewById(R.id.textView_scan_mode)).getText().toString());
        assertTrue(top.findViewById(R.id.imageView_scan_auto_back).isShown());
        // the scan moves on the main thread, so nothing moves while that thread waits
        Thread.sleep(1000);
        // The private flag is read by reflection; still being false shows that the sleep alone
        // advanced nothing.
        assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getField(top, "mIsPausingAutoScan"));
        final int paused = context().getResources().getColor(R.color.pause_auto_scan_font);
        // Once the looper runs, the scan passes the back item and pauses, which turns the mode
        // label to the pause color.
        waitFor(top, () -> modeColor(top) == paused);
        assertEquals(paused, modeColor(top));

        // A select on the decide button resumes the scan, so the label returns to the normal
        // status bar color.
        press(top, R.id.focusLayout_focus_decide);
        assertEquals(context().getResources().getColor(R.color.status_bar_font), modeColor(top));
    }

    @Test
    public void autoBackClosesAScreenOtherThanHomeAfterTheBackScan() throws Exception {
        DatabaseManager.getInstance(context()).insertMemoGropu(new MemoGroupData(-1, 0, "group", null, null));
        // The new group's id is read back as the latest group and handed to the screen as
        // extra_group_id.
        int groupId = DatabaseManager.getInstance(context()).getMemoGroupLately().id;
        SettingUtils.saveScanData(context(), new SettingAutoScanData(2, 100, 1, true, false, false, false));
        // With these settings the screen, once set up and given window focus, is expected to
        // finish by itself after its back scan.
        final Activity memoGroup = Robolectric.buildActivity(MemoGroupActivity.class,
                new Intent().putExtra("extra_group_id", groupId)).setup().windowFocusChanged(true).get();
        waitFor(memoGroup, memoGroup::isFinishing);
        assertTrue(memoGroup.isFinishing());
    }

    /** The part of the drawn window that the view covers. */
    private static Bitmap drawn(Activity activity, View view) {
        // The whole decor view is drawn into a bitmap of its own size, then cropped at the view's
        // position; the view must lie inside the window or the crop's bounds fail.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(bitmap, at[0], at[1], view.getWidth(), view.getHeight());
    }

    /**
     * Native graphics mode makes drawing produce real pixels, so two crops of the same item can
     * differ.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cursorScanOnTwoPagesHighlightsMovesWithTheCursorButtonsAndDecides() {
        // Nine icons, memo1 to memo9; the decide below expects memo id 2 after one move right from
        // the first.
        for (int i = 1; i <= 9; i++) {
            addIcon(0, "memo" + i, i);
        }
        SettingUtils.saveScanData(context(), new SettingCursolScanData(3, 60000, false, false));
        Activity top = home();
        // Under cursor scan the cursor-scan operation bar is shown in place of the usual one.
        assertEquals(View.VISIBLE, top.findViewById(R.id.focusLayout_focus_operation_for_cursor_scan).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.focusLayout_focus_operation).getVisibility());
        View first = HomeTest.item(top, "memo1").getParentLayout();
        // Pixels of the first item while the cursor starts on it.
        Bitmap highlighted = drawn(top, first);

        press(top, R.id.focusLayout_focus_right);
        // Moving right changes how the first item is drawn, so the highlight has left it.
        assertFalse(highlighted.sameAs(drawn(top, first)));
        press(top, R.id.focusLayout_focus_decide_for_cursor_scan);
        // Deciding starts the memo screen for the item under the cursor, the second icon.
        Intent memo = shadowOf(top).getNextStartedActivity();
        assertNotNull(memo);
        assertEquals(2, memo.getIntExtra("extra_memo_id", -1));
    }
}
