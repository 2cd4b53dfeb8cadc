/*
 * Exercises DatabaseManager's memo, home icon, remote control group and command, and macro command
 * tables against the application database under Robolectric. Each test starts from
 * Fresh.install(), inserts rows, and reads them back through the filtered list queries to check
 * which rows match and in what order. It then deletes by a key and checks that only the matching
 * rows went. The memo test shifts the JVM default time zone with localHour so the local clock
 * reads a chosen hour, and restoreZone puts back the zone held in mZone after every test so later
 * tests are unaffected.
 */
package jp.co.belsatia.at.atscanlite.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    /**
     * JUnit builds a new test instance before each test, so this holds the zone in force before
     * any localHour call in that test.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    private DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Makes the local clock read the given hour now. */
    private static void localHour(int hour) {
        // Picks a whole-hour offset so that the current UTC hour plus the offset equals the wanted
        // hour; the second modulo keeps a negative difference in range, and the result always
        // lands in -12..+11. Example: wanted 14 with UTC 3 gives ((11 % 24) + 36) % 24 - 12 = 11,
        // so GMT+11:00. Wanted 10 with UTC 20 gives (-10 + 36) % 24 - 12 = -10, so GMT-10:00, and
        // 20 - 10 = 10.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, as in "GMT+05:00" or "GMT-10:00", the custom
        // zone ID form TimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void memosOfAGroupComeNewestFirstAcrossNoon() {
        // The two memos are written moments apart in real time; only the shifted local clock puts
        // four hours and noon between them, and the order assertion below relies on that gap.
        localHour(10);
        db().insertMemo(new MemoData(-1, 1, "morning", "morning", null, null));
        localHour(14);
        db().insertMemo(new MemoData(-1, 1, "afternoon", "afternoon", null, null));
        // A memo in group 2 checks that getMemoList filters by group and that the group delete
        // below leaves other groups alone.
        db().insertMemo(new MemoData(-1, 2, "other", "other", null, null));

        ArrayList<MemoData> memos = db().getMemoList(1);
        assertEquals(2, memos.size());
        assertEquals("afternoon", memos.get(0).title);
        assertEquals("morning", memos.get(1).title);
        // 14時台に保存した日時が12時間ずれずに読み戻せること
        long skew = Math.abs(memos.get(0).updateDate.getTime() - new Date().getTime());
        // The 60000 ms limit leaves a minute for the test to run while still catching any shift of
        // an hour or more.
        assertTrue("update_date is off by " + skew + " ms", skew < 60000);

        db().deleteMemoWithGroup(1);
        assertEquals(0, db().getMemoList(1).size());
        assertEquals(1, db().getMemoList(2).size());
    }

    /**
     * Builds an icon carrying only the fields the layout queries filter or sort by.
     */
    private static HomeIconData icon(int type, int no, int releativeId) {
        HomeIconData data = new HomeIconData(-1, null, null);
        data.type = type;
        data.no = no;
        data.name = "icon" + no;
        data.releativeId = releativeId;
        return data;
    }

    @Test
    public void homeIconsOnHomeComeByHomeNoAndByType() {
        // Icons go in out of order with no values 2, 0, -1, 1. The no -1 icon is expected to be
        // left off the home list, while the type 4 icon is expected on it.
        db().insertHomeIconLayout(icon(0, 2, 7));
        db().insertHomeIconLayout(icon(4, 0, 8));
        db().insertHomeIconLayout(icon(0, -1, 9));
        db().insertHomeIconLayout(icon(0, 1, 7));

        ArrayList<HomeIconData> onHome = db().getHomeIconLayoutList();
        assertEquals(3, onHome.size());
        // The home list comes back sorted by no ascending: 0, 1, 2.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, onHome.get(i).no);
        }
        // The all-data query also returns the no -1 icon, giving 4. Type 0 matches three icons
        // whatever their no, and type 0 with releativeId 7 matches only the no 2 and no 1 icons.
        assertEquals(4, db().getHomeIconLayoutListAllData().size());
        assertEquals(3, db().getHomeIconLayoutListWithType(0).size());
        assertEquals(2, db().getHomeIconLayoutListWithType(0, 7).size());

        // onHome.get(0) is the type 4 icon with no 0; deleting it by id leaves two on home.
        db().deleteHomeIconLayout(onHome.get(0).id);
        assertEquals(2, db().getHomeIconLayoutList().size());
    }

    @Test
    public void remoteGroupsByTypeAndMacAndTheirCommandsByLayoutNo() {
        // Types and MACs overlap on purpose: type 0 has two groups and "aa:aa" has two, but only
        // "tv" is both.
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "aa:aa", 0, "tv", 0, null, null));
        db().insertRemoconGroup(new RemoconGroupData(-1, 0, "bb:bb", 0, "light", 0, null, null));
        db().insertRemoconGroup(new RemoconGroupData(-1, 1, "aa:aa", 0, "fan", 0, null, null));
        assertEquals(2, db().getRemoconGroupListWithType(0).size());
        ArrayList<RemoconGroupData> groups = db().getRemoconGroupList(0, "aa:aa");
        assertEquals(1, groups.size());
        assertEquals("tv", groups.get(0).name);

        int groupId = groups.get(0).id;
        // Commands go in with layout numbers 3, 1, 2, so reading back 1, 2, 3 proves they are
        // sorted by layoutNo rather than returned in insertion order.
        for (int layoutNo : new int[] {3, 1, 2}) {
            db().insertRemoconCommand(new RemoconCommandData(-1, 0, layoutNo, groupId, "aa:aa", "c" + layoutNo, layoutNo, null, null));
        }
        // A command in another group checks the group filter, and it survives the group delete
        // below.
        db().insertRemoconCommand(new RemoconCommandData(-1, 0, 0, groupId + 1, "bb:bb", "x", 9, null, null));
        ArrayList<RemoconCommandData> commands = db().getRemoconCommandListWithGroup(groupId);
        assertEquals(3, commands.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, commands.get(i).layoutNo);
        }

        db().deleteRemoconCommandWithGroup(groupId);
        assertEquals(0, db().getRemoconCommandListWithGroup(groupId).size());
        assertEquals(1, db().getRemoconCommandList().size());
    }

    @Test
    public void macroCommandsOfAGroupAndTheirDeletion() {
        // Groups 1 and 2 share command id 10, and group 1 also has 11.
        db().insertMacroCommand(new MacroCommandData(-1, 1, 10, null, null));
        db().insertMacroCommand(new MacroCommandData(-1, 1, 11, null, null));
        db().insertMacroCommand(new MacroCommandData(-1, 2, 10, null, null));
        assertEquals(2, db().getMacroCommandList(1).size());

        // Deleting by command id 10 clears it from both groups, leaving group 1 with only 11 and
        // group 2 empty.
        db().deleteMacroCommandWithRemoconCommand(10);
        assertEquals(1, db().getMacroCommandList(1).size());
        assertEquals(0, db().getMacroCommandList(2).size());

        db().deleteMacroCommandWithGroup(1);
        assertEquals(0, db().getMacroCommandList(1).size());
    }
}
