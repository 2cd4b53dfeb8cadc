/*
 * Exercises the settings page that edits the home screen's icon row: adding icons from a candidate
 * dialog, the free edition's cap of eight, moving icons by drag and drop, and deleting them on the
 * trash button. Each test seeds memo groups as candidates, opens the editor through SettingsTest
 * helpers, and checks the stored layout through homeOrder, which lists each home icon as
 * "name#no". Drops are delivered by calling the target view's drag listener directly with a
 * DragEvent built by reflection. One test also opens TopActivity to check that the home screen
 * follows the stored order.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.click;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.context;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.dialog;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.section;
import static jp.co.belsatia.at.atscanlite.fragment.SettingsTest.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.HomeTest;
import jp.co.belsatia.at.atscanlite.activity.TopActivity;
import jp.co.belsatia.at.atscanlite.activity.UserGuideActivity;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

@RunWith(RobolectricTestRunner.class)
public class HomeLayoutTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance(context());
    }

    /** Settings, home, the content row: the layout editor. */
    private static Activity editor() {
        // Opens section 0, row 0, and idles the looper so the editor fragment is attached before
        // its views are looked up.
        Activity activity = settings();
        click(section(activity, 0), 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void add(Activity activity, String name) {
        // The add button opens a list dialog whose items are HomeIconData candidates. The
        // candidate is picked by name, and the test fails if no name matches.
        activity.findViewById(R.id.fragment_setting_home_layout_add_button).performClick();
        ListAdapter candidates = dialog().getListView().getAdapter();
        for (int i = 0; i < candidates.getCount(); i++) {
            if (name.equals(((HomeIconData) candidates.getItem(i)).name)) {
                shadowOf(dialog()).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private static List<String> homeOrder() {
        List<String> names = new ArrayList<String>();
        for (HomeIconData data : db().getHomeIconLayoutList()) {
            // "name#no" shows both the order and the stored numbering in one assertion, for
            // example "b#1".
            names.add(data.name + "#" + data.no);
        }
        return names;
    }

    private static View slot(Activity activity, int area) {
        // Slot ids are looked up inside the detail pane that holds the editor.
        return activity.findViewById(R.id.setting_menu_itemdetail).findViewById(area);
    }

    /** A drag of the icon in one slot, dropped on a target, as the host delivers it. */
    private static void drop(View from, View target) {
        // The source is long-clicked before the drop, as it would be in a real drag.
        from.performLongClick();
        // The event comes from DragEvent's static obtain, and its action and local state are then
        // written by reflection; the local state is the source view.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", from);
        // The listener is read from View's internal listener holder and called on the target view,
        // so this fails with an exception if the target registered none.
        Object listeners = ReflectionHelpers.getField(target, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listeners, "mOnDragListener");
        listener.onDrag(target, event);
        ShadowLooper.idleMainLooper();
    }

    private static void addGroups(String... names) {
        for (String name : names) {
            // Each name becomes a memo group of type 0, which the add dialog then offers as a
            // candidate.
            db().insertMemoGropu(new MemoGroupData(-1, 0, name, null, null));
        }
    }

    @Test
    public void pickingACandidateAddsAHomeIconOfItsType() {
        addGroups("family");
        Activity activity = editor();
        add(activity, "family");
        HomeIconData icon = db().getHomeIconLayoutLately();
        assertEquals("family", icon.name);
        // A memo group candidate becomes a type 1 icon whose releativeId points at the newest
        // group.
        assertEquals(1, icon.type);
        assertEquals(db().getMemoGroupLately().id, icon.releativeId);

        // 空のセクションのガイド行はガイドを開く
        add(activity, context().getString(R.string.set_home_icon_layout_type_guide));
        // The guide row is also offered as a candidate. Choosing it starts UserGuideActivity with
        // guide type 1 and a single image id.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("extra_guide_type", -1));
        assertEquals(1, guide.getIntArrayExtra("extra_image_id_list").length);

        // ガイドへ移るときの設定画面の状態保存(アイコンを持つページの引数ごと)が落ちないこと
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection. Writing the bundle into
        // a Parcel then forces every stored argument to serialize.
        ReflectionHelpers.callInstanceMethod(activity, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        assertTrue(parcel.dataSize() > 0);
        parcel.recycle();
    }

    @Test
    public void theFreeEditionStopsAtEightIcons() {
        // Nine groups are seeded so that a candidate is still left when the cap is reached.
        addGroups("g0", "g1", "g2", "g3", "g4", "g5", "g6", "g7", "g8");
        Activity activity = editor();
        for (int i = 0; i < 8; i++) {
            add(activity, "g" + i);
        }
        // The ninth press is refused with a toast and nothing is added.
        activity.findViewById(R.id.fragment_setting_home_layout_add_button).performClick();
        assertEquals(context().getString(R.string.set_home_icon_layout_max_item), ShadowToast.getTextOfLatestToast());
        assertEquals(8, db().getHomeIconLayoutList().size());
    }

    @Test
    public void droppingAnIconOnAnotherMovesItAndRenumbersAllAndHomeFollows() {
        addGroups("a", "b", "c");
        Activity activity = editor();
        add(activity, "a");
        add(activity, "b");
        add(activity, "c");
        // Dropping slot 1 (a) on slot 3 moves it to the end while the others shift up. The order
        // a, b, c becomes b, c, a, renumbered 1 to 3.
        drop(slot(activity, R.id.fragment_setting_home_icon_layout_erea1), slot(activity, R.id.fragment_setting_home_icon_layout_erea3));
        assertEquals(java.util.Arrays.asList("b#1", "c#2", "a#3"), homeOrder());

        // A new TopActivity loads the layout afresh, so its order shows that the renumbering
        // reaches home. Items that are not HomeIconData are skipped.
        Activity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<String>();
        for (ContentsItemView item : HomeTest.items(top)) {
            if (item.getData() instanceof HomeIconData) {
                shown.add(((HomeIconData) item.getData()).name);
            }
        }
        assertEquals(java.util.Arrays.asList("b", "c", "a"), shown);
    }

    @Test
    public void droppingAnIconOnTheTrashDeletesItAndRenumbersTheRest() {
        addGroups("a", "b", "c");
        Activity activity = editor();
        add(activity, "a");
        add(activity, "b");
        add(activity, "c");
        // Dropping slot 2 (b) on the delete button removes it and closes the gap, so a#1, b#2, c#3
        // becomes a#1, c#2.
        drop(slot(activity, R.id.fragment_setting_home_icon_layout_erea2),
                activity.findViewById(R.id.fragment_setting_home_layout_del_button));
        assertEquals(java.util.Arrays.asList("a#1", "c#2"), homeOrder());
    }
}
