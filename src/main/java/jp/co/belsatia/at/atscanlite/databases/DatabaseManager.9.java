package jp.co.belsatia.at.atscanlite.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Reads and deletes rows of remocon_command_table. Every method opens its own database through
 * mDatabaseHelper, wraps the work in a transaction, and ends and closes that database before
 * returning.
 */
public class DatabaseManager {
    private static Context mContext;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Returns every row whose type equals aType, in no set order. A query with no matches gives an
     * empty list; null means the read failed.
     */
    public ArrayList<RemoconCommandData> getRemoconCommandListWithType(int aType) {
        SQLiteDatabase sqLiteDatabase = null;
        ArrayList<RemoconCommandData> remoconCommandDataArrayList = new ArrayList<RemoconCommandData>();
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            // On this early return the finally block still runs, so the transaction is ended and
            // the database closed.
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "type = ?";

            // The int is bound as text through the selection arguments rather than joined into the
            // where string.
            Cursor c = sqLiteDatabase.query(
                    "remocon_command_table", null, where, new String[]{aType + ""},
                    null, null, null);

            // On an empty cursor moveToFirst leaves it after the last row, so the body never runs
            // and the list stays empty.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // indexを取得
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));
                int layout_no = c.getInt(c.getColumnIndex("layout_no"));
                int group_id = c.getInt(c.getColumnIndex("group_id"));
                String macAdress = c.getString(c.getColumnIndex("macadress"));
                String name = c.getString(c.getColumnIndex("name"));
                int command = c.getInt(c.getColumnIndex("command"));
                String create_date = c.getString(c.getColumnIndex("create_date"));
                String update_date = c.getString(c.getColumnIndex("update_date"));

                // Stored dates must match this exact pattern. A row that fails to parse throws,
                // and the whole call then returns null, not a partial list. Each row builds its
                // own formatters, so none is shared between threads.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

                // The constructor takes macAdress before name, which is not the order the columns
                // are read in.
                RemoconCommandData remoconCommandData = new RemoconCommandData(
                        id, type, layout_no, group_id, macAdress, name, command, sdf1.parse(create_date), sdf2.parse(update_date));
                remoconCommandDataArrayList.add(remoconCommandData);
            }
            // データベースファイルが開いている時はcursorもcloseする
            if ((c != null) && !c.isClosed()) {
                c.close();
            }

            // Marks the transaction as successful so that endTransaction commits it rather than
            // rolling it back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithType", e);
            return null;
        } finally {
            // The nested try keeps a failure while ending or closing from replacing the value
            // already chosen for return. That failure is only logged.
            try {
                if (sqLiteDatabase != null) {
                    // The transaction must be ended while the database is still open, so this call
                    // has to come before close.
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithType finally", e);
            }
        }
        return remoconCommandDataArrayList;
    }

    /**
     * Returns the row with id aId, or null. Null covers both "no such row" and "read failed", and
     * callers cannot tell them apart.
     */
    public RemoconCommandData getRemoconCommandData(int aId) {
        SQLiteDatabase sqLiteDatabase = null;
        RemoconCommandData remoconCommandData = null;
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "id = ?";

            Cursor c = sqLiteDatabase.query(
                    "remocon_command_table", null, where, new String[]{aId + ""},
                    null, null, null);

            // 一意のためループしない
            c.moveToFirst();
            // With no matching row, remoconCommandData stays null and null is returned.
            if (!c.isAfterLast()) {
                // indexを取得
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));
                int layout_no = c.getInt(c.getColumnIndex("layout_no"));
                int group_id = c.getInt(c.getColumnIndex("group_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String macAdress = c.getString(c.getColumnIndex("macadress"));
                int command = c.getInt(c.getColumnIndex("command"));
                String create_date = c.getString(c.getColumnIndex("create_date"));
                String update_date = c.getString(c.getColumnIndex("update_date"));

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

                remoconCommandData = new RemoconCommandData(
                        id, type, layout_no, group_id, macAdress, name, command, sdf1.parse(create_date), sdf2.parse(update_date));
            }
            // データベースファイルが開いている時はcursorもcloseする
            if ((c != null) && !c.isClosed()) {
                c.close();
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandData", e);
            return null;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandData finally", e);
            }
        }
        return remoconCommandData;
    }

    /**
     * Returns the rows of one group sorted by layout_no ascending. Null means the read failed.
     */
    public ArrayList<RemoconCommandData> getRemoconCommandListWithGroup(int aGroupId) {
        SQLiteDatabase sqLiteDatabase = null;
        ArrayList<RemoconCommandData> remoconCommandDataArrayList = new ArrayList<RemoconCommandData>();
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "group_id = ?";

            Cursor c = sqLiteDatabase.query(
                    "remocon_command_table", null, where, new String[]{aGroupId + ""},
                    null, null, "layout_no");

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // indexを取得
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));
                int layout_no = c.getInt(c.getColumnIndex("layout_no"));
                int group_id = c.getInt(c.getColumnIndex("group_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String macAdress = c.getString(c.getColumnIndex("macadress"));
                int command = c.getInt(c.getColumnIndex("command"));
                String create_date = c.getString(c.getColumnIndex("create_date"));
                String update_date = c.getString(c.getColumnIndex("update_date"));

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

                RemoconCommandData remoconCommandData = new RemoconCommandData(
                        id, type, layout_no, group_id, macAdress, name, command, sdf1.parse(create_date), sdf2.parse(update_date));
                remoconCommandDataArrayList.add(remoconCommandData);
            }
            // データベースファイルが開いている時はcursorもcloseする
            if ((c != null) && !c.isClosed()) {
                c.close();
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithGroup", e);
            return null;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithGroup finally", e);
            }
        }
        return remoconCommandDataArrayList;
    }

    /**
     * Returns the rows with the given macadress sorted by layout_no ascending. Null means the read
     * failed.
     */
    public ArrayList<RemoconCommandData> getRemoconCommandListWithMacAdress(String aAdress) {
        SQLiteDatabase sqLiteDatabase = null;
        ArrayList<RemoconCommandData> remoconCommandDataArrayList = new ArrayList<RemoconCommandData>();
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "macadress = ?";

            // Because aAdress + "" is used, a null argument becomes the text "null". It then
            // matches only rows holding that text, not rows whose column is SQL NULL.
            Cursor c = sqLiteDatabase.query(
                    "remocon_command_table", null, where, new String[]{aAdress + ""},
                    null, null, "layout_no");

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // indexを取得
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));
                int layout_no = c.getInt(c.getColumnIndex("layout_no"));
                int group_id = c.getInt(c.getColumnIndex("group_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String macAdress = c.getString(c.getColumnIndex("macadress"));
                int command = c.getInt(c.getColumnIndex("command"));
                String create_date = c.getString(c.getColumnIndex("create_date"));
                String update_date = c.getString(c.getColumnIndex("update_date"));

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

                RemoconCommandData remoconCommandData = new RemoconCommandData(
                        id, type, layout_no, group_id, macAdress, name, command, sdf1.parse(create_date), sdf2.parse(update_date));
                remoconCommandDataArrayList.add(remoconCommandData);
            }
            // データベースファイルが開いている時はcursorもcloseする
            if ((c != null) && !c.isClosed()) {
                c.close();
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithMacAdress", e);
            return null;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithMacAdress finally", e);
            }
        }
        return remoconCommandDataArrayList;
    }

    /**
     * Returns the single row with the highest id in the group, or null when the group is empty or
     * the read fails.
     */
    public RemoconCommandData getRemoconCommandListLately(int aGroupId) {
        SQLiteDatabase sqLiteDatabase = null;
        RemoconCommandData remoconCommandData = null;
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "group_id = ?";

            // "id DESC" puts the highest id first, so only the first row is read.
            Cursor c = sqLiteDatabase.query(
                    "remocon_command_table", null, where, new String[]{aGroupId + ""},
                    null, null, "id DESC");

            // 一つしか取得しないのでループさせない
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // indexを取得
                int id = c.getInt(c.getColumnIndex("id"));
                int type = c.getInt(c.getColumnIndex("type"));
                int layout_no = c.getInt(c.getColumnIndex("layout_no"));
                int group_id = c.getInt(c.getColumnIndex("group_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String macAdress = c.getString(c.getColumnIndex("macadress"));
                int command = c.getInt(c.getColumnIndex("command"));
                String create_date = c.getString(c.getColumnIndex("create_date"));
                String update_date = c.getString(c.getColumnIndex("update_date"));

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

                remoconCommandData = new RemoconCommandData(
                        id, type, layout_no, group_id, macAdress, name, command, sdf1.parse(create_date), sdf2.parse(update_date));
            }
            // データベースファイルが開いている時はcursorもcloseする
            if ((c != null) && !c.isClosed()) {
                c.close();
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListLately", e);
            return null;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListLately finally", e);
            }
        }
        return remoconCommandData;
    }

    /**
     * Deletes the row with the given id. Returns false only when the database is not open or the
     * delete throws. Deleting an id that does not exist still returns true.
     */
    public boolean deleteRemoconCommand(int aRemoconCommandDataId) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return false;
            }

            String where = "id=?";
            String[] whereArgs = {aRemoconCommandDataId + ""};

            // The count of deleted rows is not checked, so zero matches counts as success.
            sqLiteDatabase.delete("remocon_command_table", where, whereArgs);

            // Without this call, endTransaction would roll the delete back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconCommand", e);
            return false;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconCommand finally", e);
            }
        }
        // Reached even when ending or closing failed after a successful delete, because that
        // failure is only logged.
        return true;
    }

}
