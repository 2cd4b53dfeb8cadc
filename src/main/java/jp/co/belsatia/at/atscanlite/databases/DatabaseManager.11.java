package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each method opens its own database, wraps the work in a transaction and closes the database
 * again before returning, so no connection is held between calls.
 */
public class DatabaseManager {

    private DatabaseHelper mDatabaseHelper;
    /**
     * Static, so it is shared by every instance; it is only passed to the logger here.
     */
    private static Context mContext;

    /**
     * Returns false when the database is not open, when insert reports -1, or on any thrown error;
     * in each case the transaction ends without being marked successful, so nothing is kept.
     */
    public boolean insertMacroCommand(MacroCommandData macroCommand) {

        boolean result = true;

        SQLiteDatabase db = null;

        try {

            db = this.mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            ContentValues cv = new ContentValues();
            cv.put("group_id", macroCommand.groupId);
            cv.put("command_id", macroCommand.commandId);
            Date date = new Date();
            // The read methods parse this column back with the same pattern, so the write and read
            // patterns must stay identical or every later read of the row fails.
            cv.put("create_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date));
            Date date2 = new Date();
            cv.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date2));

            long rtn = -1;
            rtn = db.insert("macro_command_table", null, cv);
            // Returning here skips setTransactionSuccessful, so the finally block's endTransaction
            // rolls the insert back.
            if (rtn <= -1) {
                LogUtils.e(mContext, DatabaseManager.class, "insertMacroCommand error occurred");
                result = false;
                return result;
            }

            db.setTransactionSuccessful();

        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "insertMacroCommand", t);
            result = false;
        } finally {
            // Runs on every exit, including the early returns, so the transaction is always ended
            // before the connection is closed; an error here is only logged and does not change
            // the result.
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertMacroCommand finally", t);
                }
            }
        }

        return result;

    }

    /**
     * The result stays true even when no row has the given id, because the count of updated rows
     * is ignored; only create_date is left untouched.
     */
    public boolean updateMacroCommand(MacroCommandData macroCommandData) {

        boolean result = true;

        SQLiteDatabase db = null;

        try {

            db = this.mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            ContentValues cv = new ContentValues();
            cv.put("group_id", macroCommandData.groupId);
            cv.put("command_id", macroCommandData.commandId);
            Date date = new Date();
            cv.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date));
            // The id is bound as a string, e.g. id 7 becomes "7".
            db.update("macro_command_table", cv, "id=?",
                    new String[]{""+macroCommandData.id});
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            result = false;
            LogUtils.e(mContext, DatabaseManager.class, "updateMacroCommand", t);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "updateMacroCommand finally", t);
                }
            }
        }

        return result;
    }

    /**
     * A null return means failure, while an empty list means the table has no rows; callers must
     * check for null before using the list.
     */
    public ArrayList<MacroCommandData> getMacroCommandList() {

        ArrayList<MacroCommandData> macroCommandList = new ArrayList<MacroCommandData>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = this.mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                macroCommandList = null;
                return macroCommandList;
            }

            c = db.query("macro_command_table", null, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                // getColumnIndex gives -1 for a missing column, and reading index -1 throws, which
                // ends in the catch block.
                int id = c.getInt(c.getColumnIndex("id"));
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int commandId = c.getInt(c.getColumnIndex("command_id"));
                String createDateStr = c.getString(c.getColumnIndex("create_date"));
                String updateDateStr = c.getString(c.getColumnIndex("update_date"));
                SimpleDateFormat sdfCreate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdfUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                // A value that does not match the pattern throws here, which discards the rows
                // already read and makes the whole method return null.
                Date createDate = sdfCreate.parse(createDateStr);
                Date updateDate = sdfUpdate.parse(updateDateStr);

                MacroCommandData macroCommandData = new MacroCommandData(id, groupId, commandId, createDate, updateDate);
                macroCommandList.add(macroCommandData);

                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }

            // Nothing was written, so marking the transaction successful only lets it end
            // normally.
            db.setTransactionSuccessful();

        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandList", t);
            macroCommandList = null;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandList finally", t);
                }
            }
        }

        return macroCommandList;
    }

    /**
     * Same as the unfiltered list, but only rows whose group_id equals the argument; no match
     * gives an empty list, not null.
     */
    public ArrayList<MacroCommandData> getMacroCommandList(int groupId) {

        ArrayList<MacroCommandData> macroCommandList = new ArrayList<MacroCommandData>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = this.mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                macroCommandList = null;
                return macroCommandList;
            }

            c = db.query("macro_command_table", null, "group_id = ?",
                    new String[]{""+groupId}, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                int id = c.getInt(c.getColumnIndex("id"));
                int macroId = c.getInt(c.getColumnIndex("group_id"));
                int commandId = c.getInt(c.getColumnIndex("command_id"));
                String createDateStr = c.getString(c.getColumnIndex("create_date"));
                String updateDateStr = c.getString(c.getColumnIndex("update_date"));
                SimpleDateFormat sdfCreate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat sdfUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                Date createDate = sdfCreate.parse(createDateStr);
                Date updateDate = sdfUpdate.parse(updateDateStr);

                MacroCommandData macroCommandData = new MacroCommandData(id, macroId, commandId, createDate, updateDate);
                macroCommandList.add(macroCommandData);

                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }

            db.setTransactionSuccessful();

        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandList with groupId", t);
            macroCommandList = null;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandList with groupId finally", t);
                }
            }
        }

        return macroCommandList;

    }

    /**
     * Returns the row with the highest id, or null when the table is empty or anything fails, so
     * null alone cannot tell the two apart.
     */
    public MacroCommandData getMacroCommandLately() {

        MacroCommandData macroCommandData;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                macroCommandData = null;
                return macroCommandData;
            }

            // With "id DESC" the first row is the largest id; only that row is read.
            cursor = db.query("macro_command_table", null, null, null, null, null, "id DESC");

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int macroId = cursor.getInt(cursor.getColumnIndex("group_id"));
                int commandId = cursor.getInt(cursor.getColumnIndex("command_id"));
                String createDateStr = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDateStr = cursor.getString(cursor.getColumnIndex("update_date"));
                SimpleDateFormat createSall = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat updateSall = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                Date createDate = createSall.parse(createDateStr);
                Date updateDate = updateSall.parse(updateDateStr);

                macroCommandData = new MacroCommandData(id, macroId, commandId, createDate, updateDate);
            } else {
                macroCommandData = null;
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            db.setTransactionSuccessful();

        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandLately", t);
            macroCommandData = null;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMacroCommandLately finally", t);
                }
            }
        }

        return macroCommandData;
    }

    /**
     * Deletes by row id; true is returned even when no row matched, since the deleted-row count is
     * ignored.
     */
    public boolean deleteMacroCommand(int macroCommandId) {

        boolean result = true;

        SQLiteDatabase db = null;
        try {
            db = this.mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            db.delete("macro_command_table",
                    "id=?",
                    new String[]{""+macroCommandId});
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommand", t);
            result = false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommand finally", t);
                }
            }
        }
        return result;
    }

    /**
     * Removes every row in the group in one transaction, so either all are deleted or none are.
     */
    public boolean deleteMacroCommandWithGroup(int groupId) {

        boolean result = true;

        SQLiteDatabase db = null;
        try {
            db = this.mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            db.delete("macro_command_table",
                    "group_id=?",
                    new String[]{""+groupId});
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommandWithGroup", t);
            result = false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommandWithGroup finally", t);
                }
            }
        }
        return result;
    }

    /**
     * Matches on command_id, so every row in every group that uses this command is removed.
     */
    public boolean deleteMacroCommandWithRemoconCommand(int remoconCommandId) {

        boolean result = true;

        SQLiteDatabase db = null;
        try {
            db = this.mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (!db.isOpen()) {
                result = false;
                return result;
            }

            db.delete("macro_command_table",
                    "command_id=?",
                    new String[]{""+remoconCommandId});
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommandWithRemoconCommand", t);
            result = false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable t) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMacroCommandWithRemoconCommand finally", t);
                }
            }
        }
        return result;
    }
}
