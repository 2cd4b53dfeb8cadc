/*
 * Stores and reads the app's records in a local SQLite database: error logs, memos and memo
 * groups, a Facebook token and friends, home-screen icon layout, remote-control settings, groups
 * and commands, and macro groups and their command links. Each data method gets a database from
 * the one shared DatabaseHelper and begins a transaction. It then checks that the database is open
 * and runs one insert, update, delete or query. On success it marks the transaction successful,
 * and its finally block ends the transaction and closes the database, so no connection or open
 * transaction outlives a call. Rows become model objects by column name, with every create_date
 * and update_date written and parsed as text in DATA_FORMAT. Errors are caught, not thrown:
 * writers return false, list readers return null, single-row readers return null both on error and
 * when nothing matches, and most failures are logged through LogUtils with the context kept by
 * getInstance.
 */
package jp.co.belsatia.at.atscanlite.databases;

import static jp.co.belsatia.at.atscanlite.databases.DatabeseTables.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.belsatia.at.atscanlite.model.ErrorLogData;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Apart from the helper, the instance holds no table data, so the public methods can be called in
 * any order; each one opens and closes its own database, and callers need no open or close step
 * around them.
 */
public class DatabaseManager {
    /**
     * Every writer and reader here uses this one pattern, so changing it makes rows already stored
     * unparseable, and the readers then return null. HH is the 24-hour field, so 14:05:09 stays
     * 14:05:09 and update_date sorts in time order.
     */
    private static final String DATA_FORMAT = "yyyy/MM/dd/ HH:mm:ss";

    /**
     * Created on the first getInstance call and kept for the life of the process; every later call
     * returns this same object, whatever Context it passes.
     */
    private static DatabaseManager mInstance;
    /**
     * Replaced on every getInstance call, so it always holds the most recently passed Context; in
     * this class it is read only as the first argument of the LogUtils calls.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static Context mContext;
    /**
     * Built once, from the Context given to the first getInstance call; every method asks it for a
     * database and closes that database before returning.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Private, so getInstance is the only way to obtain a DatabaseManager and the helper is built
     * at most once.
     */
    private DatabaseManager(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Synchronized so that two threads making the first call together cannot both see mInstance as
     * null and build two helpers.
     */
    public static synchronized DatabaseManager
    getInstance(Context context) {
        // Assigned before the null check, so even calls that get the existing instance change the
        // context used for logging: getInstance(a) then getInstance(b) keeps the helper built from
        // a, but later logs use b.
        mContext = context;
        if (mInstance == null) {
            mInstance = new DatabaseManager(context);
        }
        return mInstance;
    }

    /*
          ###########################
          #                         #
          # エラーログ用テーブル    #
          #                         #
          ###########################
      */

    // insert
    public boolean insertErrorLog(ErrorLogData data) {
        // Starts true and is set to false on each failure path, so true means the row was inserted
        // and the transaction was marked to commit. Unlike most writers in this class, this method
        // never calls LogUtils, so a failure shows only as the false return.
        boolean insertCheck = true;
        SQLiteDatabase database = null;
        try {
            // getWritableDatabase can throw if the file cannot be opened; database then stays
            // null, the catch returns false, and the finally skips endTransaction because of its
            // null check.
            database = mDatabaseHelper.getWritableDatabase();
            // From here on every statement runs inside this transaction, so nothing is kept in the
            // file unless setTransactionSuccessful runs before endTransaction in the finally.
            database.beginTransaction();
            if (!database.isOpen()) {
                insertCheck = false;
            } else {
                if (!database.isOpen()) {
                    insertCheck = false;
                } else {
                    // Only class_name, message and exception come from the caller; id is not
                    // supplied, and insert reports the row id it was given, which is checked below
                    // only against -1.
                    ContentValues values = new ContentValues();
                    values.put("class_name", data.className);
                    values.put("message", data.message);
                    values.put("exception", data.exception);
                    // create_date and update_date come from two separate Date objects formatted to
                    // the second, so they differ only if the clock passes a second boundary
                    // between the two calls.
                    Date createDate = new Date();
                    values.put("create_date",
                            new SimpleDateFormat(DATA_FORMAT).format(createDate));
                    Date updateDate = new Date();
                    values.put("update_date",
                            new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                    // SQLiteDatabase.insert returns -1 on failure rather than throwing, so the
                    // result must be tested; any row id of 0 or more is taken as success and the
                    // transaction is marked to commit.
                    long result = database.insert(ERROR_LOG_TABLE_NAME, null, values);
                    if (result > -1) {
                        database.setTransactionSuccessful();
                    } else {
                        insertCheck = false;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable turns even an Error raised by the database layer into a false
            // return instead of letting it reach the caller.
            insertCheck = false;
        } finally {
            if (database != null) {
                try {
                    // endTransaction commits only when setTransactionSuccessful ran; on every
                    // failure path above it rolls the insert back, and close then releases this
                    // call's connection.
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    // a failure while closing leaves the result unchanged
                }
            }
        }
        return insertCheck;
    }

    // 全て
    public ArrayList<ErrorLogData> getErrorLogList() {
        // Starts as an empty list, so a table with no rows yields an empty list; null is kept for
        // an unopened database or any thrown error.
        ArrayList<ErrorLogData> dataList = new ArrayList<ErrorLogData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                dataList = null;
            } else {
                // No selection and no order by, so every row comes back in whatever order SQLite
                // produces; a caller that needs a particular order must sort the list itself.
                Cursor cursor = database.query(ERROR_LOG_TABLE_NAME,
                        null, null, null, null, null, null);
                // On an empty table moveToFirst finds no row and isAfterLast reports true, so the
                // loop body never runs and the empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // getColumnIndex returns -1 for a name the result set lacks, so these column
                    // names must match the table definitions used by DatabaseHelper.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String className = cursor.getString(cursor
                            .getColumnIndex("class_name"));
                    String message = cursor.getString(cursor
                            .getColumnIndex("message"));
                    String exception = cursor.getString(cursor
                            .getColumnIndex("exception"));
                    String createDate = cursor.getString(cursor
                            .getColumnIndex("create_date"));
                    String updateDate = cursor.getString(cursor
                            .getColumnIndex("update_date"));

                    // A new formatter is built for each row, so formatter state is never shared
                    // between rows or calls. A stored date that does not match DATA_FORMAT makes
                    // parse throw ParseException, and the catch turns the whole result into null.
                    SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);

                    ErrorLogData data = new ErrorLogData(id, className, message, exception,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                    dataList.add(data);
                    cursor.moveToNext();
                }
                // On the success path the cursor is closed here, after the last row has been read
                // and before the transaction is marked successful.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // Marking a read transaction successful writes nothing; it lets endTransaction
                // finish it normally in the finally.
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            // A failure on any row drops the rows already collected, so the caller sees either the
            // full list or null, never part of the table.
            dataList = null;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    // a failure while closing leaves the result unchanged
                }
            }
        }
        return dataList;
    }

    // 削除
    public boolean deleteErrorLog(int id) {
        // Returns true whenever the delete statement ran without throwing, including when no row
        // had this id, since the count returned by delete is not read.
        boolean deleteCheck = true;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                deleteCheck = false;
            } else {
                // The id is bound as text built by id + "", so id 42 is passed as the argument
                // "42" in place of the ?.
                database.delete(ERROR_LOG_TABLE_NAME, "id=?",
                        new String[] {
                                id + ""
                        });

                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            deleteCheck = false;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    // a failure while closing leaves the result unchanged
                }
            }
        }
        return deleteCheck;
    }

    /*
          #########################
          #                       #
          #    メモ用テーブル     #
          #                       #
          #########################
     */

    // insert
    public boolean insertMemo(MemoData data) {
        // Same flow as insertErrorLog, but each failure is logged: a -1 insert as an error
        // message, a thrown error with its Throwable, and a close failure under a message ending
        // in finally, so the log shows which stage failed.
        boolean insertCheck = true;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                insertCheck = false;
            } else {
                if (!database.isOpen()) {
                    insertCheck = false;
                } else {
                    ContentValues values = new ContentValues();
                    // group_id ties the memo to a memo group; getMemoList(int) and
                    // deleteMemoWithGroup select memos by this column.
                    values.put("group_id", data.groupId);
                    values.put("title", data.title);
                    values.put("detail", data.detail);
                    Date createDate = new Date();
                    values.put("create_date",
                            new SimpleDateFormat(DATA_FORMAT).format(createDate));
                    Date updateDate = new Date();
                    values.put("update_date",
                            new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                    // A -1 result is logged without a Throwable, since insert reports this failure
                    // by its return value and no exception exists to attach.
                    long result = database.insert(MEMO_TABLE_NAME, null, values);
                    if (result > -1) {
                        database.setTransactionSuccessful();
                    } else {
                        insertCheck = false;
                        LogUtils.e(mContext, DatabaseManager.class, "insertMemo error occurred");
                    }
                }
            }
        } catch (Throwable throwable) {
            insertCheck = false;
            LogUtils.e(mContext, DatabaseManager.class, "insertMemo", throwable);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertMemo finally", throwable);
                }
            }
        }
        return insertCheck;
    }

    // update
    public boolean updateMemo(MemoData data) {
        // Rewrites group_id, title and detail of the memo whose id is data.id and stamps
        // update_date with the current time; create_date is not in values, so it keeps the time of
        // the insert.
        boolean updateCheck = true;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                updateCheck = false;
            } else {
                ContentValues values = new ContentValues();
                // Putting a different groupId here moves the memo to that group, because group_id
                // is rewritten together with the text fields.
                values.put("group_id", data.groupId);
                values.put("title", data.title);
                values.put("detail", data.detail);
                Date updateDate = new Date();
                values.put("update_date",
                        new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                // The count of changed rows is not read, so an id with no row still ends in a
                // committed transaction and a true return with nothing written.
                database.update(MEMO_TABLE_NAME, values, "id=?",
                        new String[] {
                                data.id + ""
                        });
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            updateCheck = false;
            LogUtils.e(mContext, DatabaseManager.class, "updateMemo", throwable);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    LogUtils.e(mContext, DatabaseManager.class, "updateMemo finally", throwable);
                }
            }
        }
        return updateCheck;
    }

    // 全て
    public ArrayList<MemoData> getMemoList() {
        // Returns every memo of every group; unlike getMemoList(int), the query has no order by.
        ArrayList<MemoData> memoList = new ArrayList<MemoData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                memoList = null;
            } else {
                // All columns, no filter and no ordering; the list follows the order in which
                // SQLite returns the rows.
                Cursor cursor = database.query(MEMO_TABLE_NAME,
                        null, null, null, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex("id"));
                    int groupId = cursor.getInt(cursor
                            .getColumnIndex("group_id"));
                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String detail = cursor.getString(cursor
                            .getColumnIndex("detail"));
                    String createDate = cursor.getString(cursor
                            .getColumnIndex("create_date"));
                    String updateDate = cursor.getString(cursor
                            .getColumnIndex("update_date"));

                    SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);

                    // The MemoData arguments go in the order id, group id, title, detail, create
                    // date, update date; both dates are parsed from text.
                    MemoData data = new MemoData(id, groupId, title, detail,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                    memoList.add(data);
                    cursor.moveToNext();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            // A parse failure on any memo's dates makes the whole call return null, even if the
            // earlier rows were read without trouble.
            memoList = null;
            LogUtils.e(mContext, DatabaseManager.class, "getMemoList", throwable);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemoList finally", throwable);
                }
            }
        }
        return memoList;
    }

    // グループID
    public ArrayList<MemoData> getMemoList(int searchGroupId) {
        // Returns the memos of one group, most recently updated first; a group id with no memos
        // yields an empty list, not null.
        ArrayList<MemoData> memoList = new ArrayList<MemoData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                memoList = null;
            } else {
                // Logged at debug level before the query, so the log shows the requested group
                // even when the query then fails.
                LogUtils.d(mContext, DatabaseManager.class, "getMemoList : searchGroupId = "
                        + searchGroupId);
                // Filters on group_id and sorts by the update_date text, newest first: in one day,
                // a memo updated at 14:05:09 comes ahead of one updated at 09:30:00. Because
                // updateMemo restamps update_date, editing a memo moves it to the top.
                Cursor cursor = database.query(MEMO_TABLE_NAME,
                        null,
                        "group_id = ?",
                        new String[] {
                                searchGroupId + ""
                        },
                        null,
                        null,
                        "update_date DESC");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex("id"));
                    int groupId = cursor.getInt(cursor
                            .getColumnIndex("group_id"));
                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String detail = cursor.getString(cursor
                            .getColumnIndex("detail"));
                    String createDate = cursor.getString(cursor
                            .getColumnIndex("create_date"));
                    String updateDate = cursor.getString(cursor
                            .getColumnIndex("update_date"));

                    SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);

                    MemoData data = new MemoData(id, groupId, title, detail,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                    memoList.add(data);
                    cursor.moveToNext();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Reached only after all rows are read and the cursor is closed, so the
                // transaction is marked only when the full list was built.
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            // The message here differs from the unfiltered overload's, so the log shows which
            // getMemoList was called.
            memoList = null;
            LogUtils.e(mContext, DatabaseManager.class, "getMemoList groupid", throwable);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemoList groupid finally",
                            throwable);
                }
            }
        }
        return memoList;
    }

    // メモID
    public MemoData getMemo(int searchId) {
        // Stays null when the id has no row, when the database is not open and on any error, so a
        // null result alone does not tell the caller which of these happened.
        MemoData data = null;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
            } else {
                // Selects by id, and only the first row is read: the block below uses if, not
                // while.
                Cursor cursor = database.query(MEMO_TABLE_NAME,
                        null,
                        "id = ?",
                        new String[] {
                                searchId + ""
                        },
                        null,
                        null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex("id"));
                    int groupId = cursor.getInt(cursor
                            .getColumnIndex("group_id"));
                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    String detail = cursor.getString(cursor
                            .getColumnIndex("detail"));
                    String createDate = cursor.getString(cursor
                            .getColumnIndex("create_date"));
                    String updateDate = cursor.getString(cursor
                            .getColumnIndex("update_date"));

                    SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);

                    // Built only when a row exists; without one, data keeps its initial null and
                    // the transaction is still marked successful.
                    data = new MemoData(id, groupId, title, detail,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            // A date in a row that does not match DATA_FORMAT ends up here, so such a memo reads
            // back as null just like a missing one.
            data = null;
            LogUtils.e(mContext, DatabaseManager.class, "getMemo", throwable);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable throwable) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemo finally", throwable);
                }
            }
        }
        return data;
    }

    // //////////////////////
    // //projectVariables////
    // //////////////////////


    // /////////////////////////////////////////////////////////////////////////////
    // / memo
    // \
    // メモ

    /**
     * メモを削除します。
     * @param id　メモID
     * @return
     */
    public boolean deleteMemo(int id) {
        // On success the method returns true from inside the try; the finally still runs before
        // the value reaches the caller, committing the delete and closing the database. An
        // unopened database or a thrown error falls through to the false at the end.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // Removes this memo's row only; the memo group it belongs to is not touched.
                db.delete(MEMO_TABLE_NAME, "id=?",
                        new String[]{id + ""});
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Throwable th) {
            // Logging is the only effect here; the method then leaves the try and returns the
            // false at the end.
            LogUtils.e(mContext, DatabaseManager.class, "deleteMemo", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMemo finally", th); // ログ
                }
            }
        }
        return false;
    }

    /**
     * グループに属したメモを削除します。
     * @param id　グループID
     * @return
     */
    public boolean deleteMemoWithGroup(int id) {
        // Removes every memo whose group_id equals id in one statement and one transaction, so all
        // of them go or none do. A group with three memos loses all three and the method returns
        // true; a group with no memos also returns true.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The group row itself is removed by deleteMemoGroup in its own transaction, so a
                // caller that runs both does so as two separate commits.
                db.delete(MEMO_TABLE_NAME, "group_id=?",
                        new String[]{id + ""});
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMemoWithGroup", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMemoWithGroup finally", th); // ログ
                }
            }
        }
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // / memogroup
    // \
    // メモグループ
    public boolean insertMemoGropu(MemoGroupData memoGroupData) {
        // Writes name and icon_id, the latter taken from memoGroupData.iconNo; no id is supplied,
        // so a caller that needs the new group reads it back with getMemoGroupLately, which picks
        // the highest id.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen() && db.isOpen()) {
                ContentValues cv = new ContentValues();

                cv.put("name", memoGroupData.name);
                cv.put("icon_id", memoGroupData.iconNo);
                Date date = new Date();
                cv.put("create_date", new SimpleDateFormat(DATA_FORMAT).format(date));
                date = new Date();
                cv.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(date));

                // The returned row id is used only for the -1 test; it is not handed back to the
                // caller.
                long memoId = db.insert(MEMO_GROUP_TABLE_NAME, null, cv);

                if (memoId > -1) {
                    db.setTransactionSuccessful();
                    // Returning from inside the try still runs the finally, which commits the
                    // marked insert and closes the database before the caller gets true.
                    return true;
                } else {
                    LogUtils.e(mContext, DatabaseManager.class, "insertMemoGropu error occurred");
                    // Nothing is marked successful on this path, so endTransaction in the finally
                    // rolls the transaction back.
                    return false;
                }
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "insertMemoGropu", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertMemoGropu finally", th); // ログ
                }
            }
        }
        return false;
    }

    /**
     * Rewrites name and icon_id of the group whose id is memoGroupData.id and restamps
     * update_date; it returns true whenever the update ran, whether or not any row had that id.
     */
    public boolean updateMemoGropu(MemoGroupData memoGroupData) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen() && db.isOpen()) {

                ContentValues cv = new ContentValues();

                cv.put("name", memoGroupData.name);
                cv.put("icon_id", memoGroupData.iconNo);
                Date date = new Date();
                cv.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(date));

                // The id goes in as a bound argument, built as text with memoGroupData.id + "".
                db.update(MEMO_GROUP_TABLE_NAME, /* table */
                        cv, /* values */
                        "id=?", new String[]{memoGroupData.id + ""});
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "updateMemoGropu", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "updateMemoGropu finally", th); // ログ
                }
            }
        }
        return false;
    }

    /**
     * 全てのメモグループを取得します。
     * @return ArrayList<MemoGroupData>
     */
    public ArrayList<MemoGroupData> getMemoGroupList() {
        // Returns every memo group in the order SQLite yields them; an empty table gives an empty
        // list, and an unopened database or any error gives null.
        SQLiteDatabase db = null;

        ArrayList<MemoGroupData> memoList = new ArrayList<MemoGroupData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                Cursor c = db.query(MEMO_GROUP_TABLE_NAME, /* table */
                        null, /* columns *///全てのカラム
                        null, /* selection */
                        null, /* selection args */
                        null, /* group by */
                        null, /* having */
                        null /* order by */
                );

                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    //メモグループデータ生成
                    MemoGroupData memoGroupData;
                    // icon_id is read back into iconNo, the same field insertMemoGropu and
                    // updateMemoGropu write it from.
                    int id = c.getInt(c.getColumnIndex("id"));
                    int iconNo = c.getInt(c.getColumnIndex("icon_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String createDate = c.getString(c.getColumnIndex("create_date"));
                    String updateDate = c.getString(c.getColumnIndex("update_date"));
                    SimpleDateFormat createSdf = new SimpleDateFormat(DATA_FORMAT); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat(DATA_FORMAT); //更新日をDate型に変換


                    // A group whose create_date or update_date cannot be parsed with DATA_FORMAT
                    // makes the whole list null through the catch below.
                    memoGroupData = new MemoGroupData(id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));
                    memoList.add(memoGroupData);
                    c.moveToNext();

                }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
                db.setTransactionSuccessful();
            } else {
                // An unopened database gives null rather than an empty list, so a caller can tell
                // it apart from a table with no groups.
                memoList = null;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getMemoGroupList", th); // ログ
            memoList = null;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemoGroupList finally", th); // ログ
                }
            }
        }
        return memoList;
    }

    /**
     * メモグループを取得します。
     * @param id
     * @return MemoGroupData
     */
    public MemoGroupData getMemoGroup(int id) {
        // Both branches close the cursor and mark the transaction before leaving, the match branch
        // by returning the group directly; no match and any error reach the null at the end.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                Cursor c = db.query(MEMO_GROUP_TABLE_NAME, /* table */
                        null, /* columns *///全てのカラム
                        "id = ?", /* selection */
                        new String[]{id + ""}, /* selection args */
                        null, /* group by */
                        null, /* having */
                        null /* order by */
                );

                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    //メモグループデータ生成
                    MemoGroupData memoGroupData;
                    // A local named id would clash with the parameter id, so the row's id is kept
                    // in _id.
                    int _id = c.getInt(c.getColumnIndex("id"));
                    int iconNo = c.getInt(c.getColumnIndex("icon_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String createDate = c.getString(c.getColumnIndex("create_date"));
                    String updateDate = c.getString(c.getColumnIndex("update_date"));
                    SimpleDateFormat createSdf = new SimpleDateFormat(DATA_FORMAT); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat(DATA_FORMAT); //更新日をDate型に変換

                    memoGroupData = new MemoGroupData(_id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));

                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.setTransactionSuccessful();

                    // The finally runs after this return, committing the read transaction and
                    // closing the database before the group reaches the caller.
                    return memoGroupData;
                } else {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    // With no matching row the transaction is still marked, and control falls
                    // through the finally to the null return.
                    db.setTransactionSuccessful();
                }
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getMemoGroup", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemoGroup finally", th); // ログ
                }
            }
        }
        return null;
    }

    /**
     * 直近に追加されたメモグループを取得
     * @return
     */
    public MemoGroupData getMemoGroupLately() {
        // Sorts every group by id, highest first, and reads only the first row: with groups 3, 5
        // and 9 it returns group 9. This is the most recently inserted group only as long as ids
        // grow with each insert. An empty table gives null.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                Cursor c = db.query(MEMO_GROUP_TABLE_NAME, /* table */
                        null, /* columns *///全てのカラム
                        null, /* selection */
                        null, /* selection args */
                        null, /* group by */
                        null, /* having */
                        "id DESC" /* order by */
                );

                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    //メモグループデータ生成
                    MemoGroupData memoGroupData;
                    int id = c.getInt(c.getColumnIndex("id"));
                    int iconNo = c.getInt(c.getColumnIndex("icon_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String createDate = c.getString(c.getColumnIndex("create_date"));
                    String updateDate = c.getString(c.getColumnIndex("update_date"));
                    SimpleDateFormat createSdf = new SimpleDateFormat(DATA_FORMAT); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat(DATA_FORMAT); //更新日をDate型に変換

                    memoGroupData = new MemoGroupData(id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));

                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.setTransactionSuccessful();
                    // Returned from inside the try, so the finally still ends the transaction and
                    // closes the database.
                    return memoGroupData;

                } else {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.setTransactionSuccessful();
                }
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getMemoGroupLately", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "getMemoGroupLately finally", th); // ログ
                }
            }
        }
        return null;
    }

    /**
     * メモグループを削除します。
     * @param id
     * @return
     */
    public boolean deleteMemoGroup(int id) {
        // Removes only the group row; memos still carrying this id in group_id stay in the memo
        // table unless deleteMemoWithGroup is called for the same id.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                db.delete(MEMO_GROUP_TABLE_NAME, "id=?",
                        new String[]{id + ""});
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMemoGroup", th); // ログ
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Throwable th) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteMemoGroup finally", th); // ログ
                }
            }
        }
        return false;
    }

    /**
     * Stores one token row: auth_token, name, account and the token's expiry. Nothing here removes
     * an earlier row, so several tokens can pile up, while getFacebookToken reads back just one;
     * deleteFacebookToken empties the table.
     */
    public boolean insertFacebookToken(FacebookTokenData data) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }
            if(!db.isOpen()) {
                return false;
            }

            // The first isOpen check has already passed by the time values are filled in.
            ContentValues values = new ContentValues();
            values.put("auth_token", data.authToken);
            values.put("name", data.name);
            values.put("account", data.account);
            // simpleDateFormat1 formats both the expiry and create_date, and create_date and
            // update_date come from the same Date, so after this insert the two timestamps are
            // equal.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATA_FORMAT);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DATA_FORMAT);
            Date date = new Date();
            // The expiry goes through DATA_FORMAT like the other dates so getFacebookToken can
            // parse it back; a null expriedDate makes format throw, which returns false with
            // nothing inserted.
            values.put("expired_date", simpleDateFormat1.format(data.expriedDate));
            values.put("create_date", simpleDateFormat1.format(date));
            values.put("update_date", simpleDateFormat2.format(date));
            long ret = db.insert(FACEBOOK_TOKEN_TABLE_NAME, null, values);
            // insert returns -1 on failure and a row id otherwise, so ret <= -1 singles out the
            // failure case.
            if (ret <= -1) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken error occurred");
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken", e);
            return false;
        } finally {
            // A return from inside the try, true or false, still runs this block: the transaction
            // ends, committed only if it was marked, and the database is closed.
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken finally", e);
            }
        }
        return true;
    }

    /**
     * Locates the row by concatenating the id into the where clause with no bound arguments:
     * data.id 3 gives "id = 3". Unlike the other update methods, it checks the count that update
     * returns, so an id with no row gives false.
     */
    public boolean updateFacebookToken(FacebookTokenData data) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }

            if(!db.isOpen()) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("auth_token", data.authToken);
            values.put("name", data.name);
            values.put("account", data.account);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATA_FORMAT);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DATA_FORMAT);
            Date date = new Date();
            values.put("expired_date", simpleDateFormat1.format(data.expriedDate));
            // create_date is rewritten with the current time along with update_date, so after this
            // call both columns hold the same value and the original insert time is gone.
            values.put("create_date", simpleDateFormat1.format(date));
            values.put("update_date", simpleDateFormat2.format(date));
            String whereClause = "id = " + data.id;
            long ret = db.update(FACEBOOK_TOKEN_TABLE_NAME, values, whereClause, null);
            // update returns the number of rows changed; 0 means no row had this id, and the
            // transaction is then ended without being marked.
            if (ret <= 0) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken error occurred");
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken", e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken finally", e);
            }
        }
        return true;
    }

    /**
     * Returns null for an empty table, an unopened database or any error; a row whose
     * expired_date, create_date or update_date does not match DATA_FORMAT also gives null, because
     * parse throws.
     */
    public FacebookTokenData getFacebookToken() {
        SQLiteDatabase db = null;
        FacebookTokenData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return null;
            }

            // No order by, so when several token rows exist, which one is read depends on the
            // order SQLite returns them.
            Cursor cursor = db.query(FACEBOOK_TOKEN_TABLE_NAME, null, null, null, null, null, null);
            cursor.moveToFirst();
            // Only the first row is read
            while(!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String authToken = cursor.getString(cursor.getColumnIndex("auth_token"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat expiredFormat = new SimpleDateFormat(DATA_FORMAT);
                String createDateStr = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDateStr = cursor.getString(cursor.getColumnIndex("update_date"));
                String expiredDate = cursor.getString(cursor.getColumnIndex("expired_date"));
                Date expired = expiredFormat.parse(expiredDate);
                Date createDate = createDateFormat.parse(createDateStr);
                Date updateDate = updateDateFormat.parse(updateDateStr);
                // The model gets the expiry as a Date, which a caller can compare with the current
                // time.
                data = new FacebookTokenData(id, authToken, name, account, expired, createDate, updateDate);
                break;
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getFacebookToken", e);
            return null;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getFacebookToken finally", e);
            }
        }
        return data;
    }

    /**
     * Passing null for both the where clause and its arguments deletes every row, so after a
     * successful call getFacebookToken returns null.
     */
    public boolean deleteFacebookToken() {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }

            db.delete(FACEBOOK_TOKEN_TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteFacebookToken", e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteFacebookToken finally", e);
            }
        }
        return true;
    }

    /**
     * Stores one friend: name, the account in friend_account, image bytes, message and title, with
     * both timestamps set to now; getFacebookFriendList and getFacebookFriend read image back with
     * getBlob.
     */
    public boolean insertFacebookFriend(FacebookFriendData friendData) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }

            if(!db.isOpen()) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("name", friendData.name);
            values.put("friend_account", friendData.account);
            values.put("image", friendData.image);
            values.put("message", friendData.message);
            values.put("title", friendData.title);
            Date createDate = new Date();
            SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
            values.put("create_date", createDateFormat.format(createDate));
            Date updateDate = new Date();
            SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);
            values.put("update_date", updateDateFormat.format(updateDate));
            long ret = db.insert(FACEBOOK_FRIEND_TABLE_NAME, null, values);
            // As in insertFacebookToken, only -1 from insert is treated as failure.
            if (ret <= -1) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookFriend error occurred");
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertFacebookFriend", e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookFriend finally", e);
            }
        }
        return true;
    }

    /**
     * Rewrites all five content columns, image included, for friendData.id and restamps
     * update_date; true means the statement ran, not that a row matched.
     */
    public boolean updateFacebookFriend(FacebookFriendData friendData) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("name", friendData.name);
            values.put("friend_account", friendData.account);
            values.put("image", friendData.image);
            values.put("message", friendData.message);
            values.put("title", friendData.title);
            Date updateDate = new Date();
            SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);
            values.put("update_date", updateDateFormat.format(updateDate));
            // The id is bound as text, "" + friendData.id, so id 8 becomes the argument "8".
            db.update(FACEBOOK_FRIEND_TABLE_NAME, values, "id=?", new String[]{""+friendData.id});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "updateFacebookFriend", e);
            return false;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "updateFacebookFriend finally", e);
            }
        }
        return true;
    }

    /**
     * Returns null straight from inside the try when the database is not open; the finally still
     * ends the transaction and closes the database before the null reaches the caller.
     */
    public ArrayList<FacebookFriendData> getFacebookFriendList() {
        SQLiteDatabase db = null;
        ArrayList<FacebookFriendData> ret = new ArrayList<FacebookFriendData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return null;
            }

            // No filter and no order by, so the list follows SQLite's row order.
            Cursor cursor = db.query(FACEBOOK_FRIEND_TABLE_NAME, null, null, null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String account = cursor.getString(cursor.getColumnIndex("friend_account"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // getBlob returns the stored bytes as a byte array, the form in which
                // insertFacebookFriend stored them.
                byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);
                // The constructor takes the account before the name, the reverse of their order in
                // the insert, so the two String arguments must stay in this position.
                FacebookFriendData data = new FacebookFriendData(id, account, name, image, message, title, createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                ret.add(data);
                cursor.moveToNext();
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getFacebookFriendList", e);
            // One unparseable date in any friend row discards the whole list and returns null.
            return null;
        } finally {
            try {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getFacebookFriendList finally", e);
            }
        }
        return ret;
    }

	/**
	 * Facebookフレンドテーブルからデータを1件取得する
	 */
	public FacebookFriendData getFacebookFriend(final int searchId) {
		// Reads the friend whose id is searchId; the result is null when no row matches, when the
		// database is not open, or on any error.
		SQLiteDatabase database = null;
		FacebookFriendData facebookFrienddata = null;
		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			
			// This early return still passes through the finally, which ends the transaction and
			// closes the database.
			if (!database.isOpen()) return null;
			
			String selection = "id = ?";
			String[] selectionArgs = {"" + searchId};
			// Selection and argument are kept in locals; the id is bound as text, "" + searchId.
			Cursor cursor = database.query(FACEBOOK_FRIEND_TABLE_NAME, null, selection, selectionArgs, null, null, null);
			cursor.moveToFirst();
			
			// Selection by id, so only the first row is read, with if instead of a loop.
			if (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String friendAccount = cursor.getString(cursor.getColumnIndex("friend_account"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
				String message = cursor.getString(cursor.getColumnIndex("message"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat formatCreateDate = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat(DATA_FORMAT);
				facebookFrienddata = new FacebookFriendData(
						id, friendAccount, name, image, message, title,
						formatCreateDate.parse(createDate), formatUpdateDate.parse(updateDate)
						);
			} else {
				facebookFrienddata = null;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();		
			}
			database.setTransactionSuccessful();
			
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class, "getFacebookFriend", e);
			// A thrown parse or query error replaces any partly built result with null.
			facebookFrienddata = null;
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"getFacebookFriend finally", e);
			}
		}
		return facebookFrienddata;
	}
	
	/**
	 * Facebookフレンドテーブルから全データを削除する
	 * <br/>
	 * @return
	 * 処理が成功すれば<code>true</code>,失敗は<code>false</code>を返す
	 */
	public boolean deleteFacebookFriend() {
		// result starts false and becomes true only once the delete has run and the transaction is
		// marked, so the early return on an unopened database reports false. The null where clause
		// empties the whole friend table.
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			
			database.delete(FACEBOOK_FRIEND_TABLE_NAME, null, null);

			// トランザクション
			database.setTransactionSuccessful();
			// Set after setTransactionSuccessful, so a throw from either the delete or the marking
			// leaves result false.
			result = true;
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class,
					"deleteFacebookFriend all finally", e);
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"deleteFacebookFriend all finally", e);
			}
		}
		return result;
	}
	
	/**
	 * Facebookフレンドテーブルから指定されたID（idカラム）のデータを削除する
	 * <br/>
	 * @param id
	 * 削除したいデータのID（idカラム）
	 * @return
	 * 処理が成功すれば<code>true</code>,失敗は<code>false</code>を返す
	 */
	public boolean deleteFacebookFriend(final int id) {
		// Deletes only the friend whose id column equals id: for id 12 the bound argument is "12".
		// Returns true when the statement ran, whether or not such a row existed.
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			
			String whereClouse = "id=?";
			String[] strs = {"" + id};
			database.delete(FACEBOOK_FRIEND_TABLE_NAME, whereClouse, strs);

			// トランザクション
			database.setTransactionSuccessful();
			// As in the no-argument overload, only a completed delete and a marked transaction
			// turn result to true.
			result = true;
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class,
					"deleteFacebookFriend", e);
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"deleteFacebookFriend finally", e);
			}
		}
		return result;
	}
	
	/**
	 * ホーム画面設定テーブルのデータを登録する
	 * @return
	 * 処理が成功すれば<code>true</code>,失敗は<code>false</code>を返す
	 */
	public boolean insertHomeIconLayout(final HomeIconData data) {
		// Stores one home-screen icon: name, type, icon number in icon_no, position in home_no,
		// the Facebook account in facebook_account and releative_id. The readers order icons by
		// home_no, so data.no sets where the icon appears.
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			if (!database.isOpen()) return result;
			
			// データの登録
			ContentValues values = new ContentValues();
			values.put("name", data.name);
			values.put("type", data.type);
			values.put("icon_no", data.icon);
			values.put("home_no", data.no);
			values.put("facebook_account", data.facebookId);
			// Column names such as releative_id are used exactly as spelled in the table; the
			// readers look them up by the same spelling.
			values.put("releative_id", data.releativeId);
			
			Date createDate = new Date();
			SimpleDateFormat formatCreateDate = new SimpleDateFormat(DATA_FORMAT);
			values.put("create_date", formatCreateDate.format(createDate));
			
			Date updateDate = new Date();
			SimpleDateFormat formatUpdateDate = new SimpleDateFormat(DATA_FORMAT);
			values.put("update_date", formatUpdateDate.format(updateDate));
			
			// The row id from insert is only tested against -1 here and is not kept;
			// getHomeIconLayoutLately reads back the row with the highest id.
			if (database.insert(HOME_ICON_LAYOUT_TABLE_NAME, null, values) > -1) {
				// トランザクション
				database.setTransactionSuccessful();
				result = true;
			} else {
				LogUtils.e(mContext, DatabaseManager.class,
						"insertHomeIconLayout error occurred");
			}
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class,
					"insertHomeIconLayout", e);
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"insertHomeIconLayout finally", e);
			}
		}
		return result;
	}

	/**
	 * ホーム画面設定テーブルを更新する
	 * @return
	 * 処理が成功すれば<code>true</code>,失敗は<code>false</code>を返す
	 */
	public boolean updateHomeIconLayout(final HomeIconData data) {
		// Overwrites every content column of the row whose id is data.id, so the caller must pass
		// the complete icon: a field left at its default is written with that default.
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			
			// データの更新
			ContentValues values = new ContentValues();
			values.put("name", data.name);
			values.put("type", data.type);
			values.put("icon_no", data.icon);
			values.put("home_no", data.no);
			values.put("facebook_account", data.facebookId);
			values.put("releative_id", data.releativeId);
			
			Date updateDate = new Date();
			SimpleDateFormat formatUpdateDate = new SimpleDateFormat(DATA_FORMAT);
			values.put("update_date", formatUpdateDate.format(updateDate));
			
			String where = "id=?";
			String[] strs = {"" + data.id};
			// The count of changed rows is not read, so result becomes true even when no row has
			// data.id.
			database.update(HOME_ICON_LAYOUT_TABLE_NAME, values, where, strs);
			
			// トランザクション
			database.setTransactionSuccessful();
			result = true;
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class, "updateHomeIconLayout", e);
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"updateHomeIconLayout finally", e);
			}
		}
		return result;
	}
	
	/**
	 * ホーム画面設定テーブルからhome_noが0以上のデータをhome_no順に取得する
	 * 
	 * @return
	 * 取得したリスト、失敗時は<code>null</code>を返す
	 */
	public ArrayList<HomeIconData> getHomeIconLayoutList() {
		// Returns the rows matching home_no >= ?, ordered by home_no ascending, so lower positions
		// come first; an empty match gives an empty list, an unopened database or an error gives
		// null.
		SQLiteDatabase database = null;
		ArrayList<HomeIconData> list = new ArrayList<HomeIconData>();
		try{
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return null;
		
			String selection = "home_no >= ?";
			// The single argument is the text "0", bound in place of the ? in the selection.
			String[] selectionArgs = {"0"};
			Cursor cursor = database.query(
											HOME_ICON_LAYOUT_TABLE_NAME,
											null,
											selection,
											selectionArgs,
											null,
											null,
											"home_no"
										  );
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				HomeIconData data;
				
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int icon_no = cursor.getInt(cursor.getColumnIndex("icon_no"));
				int home_no = cursor.getInt(cursor.getColumnIndex("home_no"));
				int releativeId = cursor.getInt(cursor.getColumnIndex("releative_id"));
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String facebookAccount = cursor.getString(cursor.getColumnIndex("facebook_account"));
				
				String create_date = cursor.getString(cursor.getColumnIndex("create_date"));
				String update_date = cursor.getString(cursor.getColumnIndex("update_date"));
				
				SimpleDateFormat date_format = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat(DATA_FORMAT);
				// The constructor takes only the id and the two dates; every other field is
				// assigned after construction.
				data = new HomeIconData(id, date_format.parse(create_date), formatUpdateDate.parse(update_date));
				
				data.name = name;
				data.type = type;
				data.icon = icon_no;
				data.no = home_no;
				data.facebookId = facebookAccount;
				data.releativeId = releativeId;
				list.add(data);
				cursor.moveToNext();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// トランザクション
			database.setTransactionSuccessful();
			
		} catch (Throwable e ) {
			LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutList", e);
			// The rows already read are dropped, so a single unparseable date makes the whole
			// result null.
			list = null;
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"getHomeIconLayoutList finally", e);
			}
		}
		return list;
	}
	
	/**
	 * ホーム画面設定テーブルの最新のデータを一件取得する
	 * 
	 * @return
	 * 取得したデータ、該当なしまたは失敗時は<code>null</code>を返す
	 */
	public HomeIconData getHomeIconLayoutLately() {
		// Sorts by id, highest first, and reads only the first row: with ids 4, 7 and 11 it
		// returns icon 11. The result is null when the table is empty, when the database is not
		// open, or on error.
		SQLiteDatabase database = null;
		HomeIconData data = null;
		
		try{
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return null;
			
			Cursor cursor = database.query(
											HOME_ICON_LAYOUT_TABLE_NAME,
											null,
											null,
											null,
											null,
											null,
											"id DESC"
										  );
			
			cursor.moveToFirst();
			
			// Only one row is needed, so this is an if rather than a loop.
			if (!cursor.isAfterLast()) {
				
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int icon_no = cursor.getInt(cursor.getColumnIndex("icon_no"));
				int home_no = cursor.getInt(cursor.getColumnIndex("home_no"));
				int releativeId = cursor.getInt(cursor.getColumnIndex("releative_id"));
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String facebookAccount = cursor.getString(cursor.getColumnIndex("facebook_account"));
				
				String create_date = cursor.getString(cursor.getColumnIndex("create_date"));
				String update_date = cursor.getString(cursor.getColumnIndex("update_date"));
				
				SimpleDateFormat date_format = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat(DATA_FORMAT);
				
				// The icon is built in a local and stored in data only after every field is set,
				// so data never holds a partly filled object.
				HomeIconData localData = new HomeIconData(id, date_format.parse(create_date), formatUpdateDate.parse(update_date));
				localData.name = name;
				localData.type = type;
				localData.icon = icon_no;
				localData.no = home_no;
				localData.facebookId = facebookAccount;
				localData.releativeId = releativeId;
				data = localData;
				
			} else {
				data = null;
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// トランザクション
			database.setTransactionSuccessful();
			
		} catch (Throwable e ) {
			LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutLately", e);
			data = null;
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
					database.close();
				}
			} catch (Throwable e) {
				LogUtils.e(mContext, DatabaseManager.class,
						"getHomeIconLayoutLately finally", e);
			}
		}
		
		return data;
	}

    // HOMEの配置の管理データを取得。
    /**
     * HOMEの配置の管理データを取得。
     *
     * @return array
     */
    public ArrayList<HomeIconData> getHomeIconLayoutListAllData() {
        // Unlike getHomeIconLayoutList, this query has no selection, so every row is returned,
        // whatever its home_no, still sorted by home_no.
        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        SQLiteDatabase db = null;
        // Declared before the try so the finally block can reach it.
        Cursor c = null;

        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                c = db.query(HOME_ICON_LAYOUT_TABLE_NAME, null, null, null, null, null, "home_no");

                c.moveToFirst();
                // The loop runs getCount() times and moves forward one row after each read: with 3
                // rows, passes 0, 1 and 2 read the first, second and third rows.
                for (int i = 0; i < c.getCount(); i++) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    int icon = c.getInt(c.getColumnIndex("icon_no"));
                    int no = c.getInt(c.getColumnIndex("home_no"));
                    int releativeId = c.getInt(c.getColumnIndex("releative_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String facebookId = c.getString(c.getColumnIndex("facebook_account"));
                    String createDateString = c.getString(c.getColumnIndex("create_date"));
                    String updateDateString = c.getString(c.getColumnIndex("update_date"));

                    SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

                    HomeIconData data = new HomeIconData(id, sdf.parse(createDateString), sdf2.parse(updateDateString));
                    data.name = name;
                    data.type = type;
                    data.icon = icon;
                    data.no = no;
                    data.facebookId = facebookId;
                    data.releativeId = releativeId;

                    dataArray.add(data);

                    c.moveToNext();
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }

                db.setTransactionSuccessful();
            } else {
                // An unopened database gives null, not an empty list, so a caller can tell it
                // apart from a table with no icons.
                dataArray = null;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListAllData", th);
            dataArray = null;
        } finally {
            try {
                // The cursor is closed on every path, also after an early return or an error.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListAllData finally", e);
            }
        }

        return dataArray;
    }

    /**
     * HOMEの配置の管理データを取得。
     *
     * @param catagory
     * @return array icons data.
     */
    public ArrayList<HomeIconData> getHomeIconLayoutListWithType(int catagory) {
        // Returns the icons whose type equals catagory, ordered by home_no; no match gives an
        // empty list, an unopened database or an error gives null.
        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The category is bound as text, "" + catagory, for the single ? in "type = ?".
                c = db.query(HOME_ICON_LAYOUT_TABLE_NAME, null, "type = ?", new String[]{"" + catagory}, null, null, "home_no");

                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    int icon = c.getInt(c.getColumnIndex("icon_no"));
                    int no = c.getInt(c.getColumnIndex("home_no"));
                    int releativeId = c.getInt(c.getColumnIndex("releative_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String facebookId = c.getString(c.getColumnIndex("facebook_account"));
                    String createDateString = c.getString(c.getColumnIndex("create_date"));
                    String updateDateString = c.getString(c.getColumnIndex("update_date"));

                    SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

                    HomeIconData data = new HomeIconData(id, sdf.parse(createDateString), sdf2.parse(updateDateString));
                    data.name = name;
                    data.type = type;
                    data.icon = icon;
                    data.no = no;
                    data.facebookId = facebookId;
                    data.releativeId = releativeId;

                    dataArray.add(data);

                    c.moveToNext();
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }

                db.setTransactionSuccessful();
            } else {
                dataArray = null;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListWithType", th);
            dataArray = null;
        } finally {
            try {
                // The cursor is closed on every path, also after an early return or an error.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListWithType finally", e);
            }
        }

        return dataArray;
    }

    /**
     * HOMEの配置の管理データを取得。
     *
     * @param catagory
     * @param releativeId
     * @return array icons data.
     */
    public ArrayList<HomeIconData> getHomeIconLayoutListWithType(int catagory, int releativeId) {
        // Both conditions must hold: with catagory 2 and releativeId 5, only rows with type 2 and
        // releative_id 5 come back, ordered by home_no.
        SQLiteDatabase db = null;
        Cursor c = null;

        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        try {

            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The two arguments fill the two ? markers in order: type first, then
                // releative_id.
                c = db.query(HOME_ICON_LAYOUT_TABLE_NAME, null, "type = ? AND releative_id = ?", new String[]{"" + catagory, "" + releativeId}, null, null, "home_no");

                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    int icon = c.getInt(c.getColumnIndex("icon_no"));
                    int no = c.getInt(c.getColumnIndex("home_no"));
                    // The local is spelled releativeid so it does not clash with the parameter
                    // releativeId; it holds the row's stored value.
                    int releativeid = c.getInt(c.getColumnIndex("releative_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String facebookId = c.getString(c.getColumnIndex("facebook_account"));
                    String createDateString = c.getString(c.getColumnIndex("create_date"));
                    String updateDateString = c.getString(c.getColumnIndex("update_date"));

                    SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

                    HomeIconData data = new HomeIconData(id, sdf.parse(createDateString), sdf2.parse(updateDateString));
                    data.name = name;
                    data.type = type;
                    data.icon = icon;
                    data.no = no;
                    data.facebookId = facebookId;
                    data.releativeId = releativeid;
                    dataArray.add(data);

                    c.moveToNext();
                }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
                db.setTransactionSuccessful();
            } else {
                dataArray = null;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListWithType and releative", th);
            dataArray = null;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListWithType and releative finally", e);
            }
        }

        return dataArray;
    }

    /**
     * HOMEの配置の管理データを削除。
     *
     * @param deleteId
     * @return true/false
     */
    public boolean deleteHomeIconLayout(int deleteId) {
        // Deletes the icon whose id is deleteId. The false returns inside the try still run the
        // finally; the true at the end is reached only after the delete ran and the transaction
        // was marked.
        SQLiteDatabase db = null;

        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The count returned by delete is not read, so an id with no row still gives true.
                db.delete(HOME_ICON_LAYOUT_TABLE_NAME, "id=?", new String[]{"" + deleteId});
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteHomeIconLayout", th);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteHomeIconLayout finally", e);
            }
        }
        return true;
    }

    //Wifi masterの設定を保存する
    /**
     * Wifi masterの設定を保存する.
     *
     * @param remoconSettingData
     * @return true/false
     */
    public boolean insertRemoconSettingt(RemoconSettingData remoconSettingData) {
        // Stores one remote-control setting: the IP address in ipadress, the MAC address in
        // macadress, and type. getRemoconSetting later looks a setting up by type and returns only
        // the first matching row.
        SQLiteDatabase db = null;

        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                if (db.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put("ipadress", remoconSettingData.ipAddress);
                    values.put("macadress", remoconSettingData.macAddress);
                    values.put("type", remoconSettingData.type);

                    Date date = new Date();
                    SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                    String time1 = f.format(date);
                    values.put("create_date", time1);

                    Date date2 = new Date();
                    SimpleDateFormat f2 = new SimpleDateFormat(DATA_FORMAT);
                    String time2 = f2.format(date2);
                    values.put("update_date", time2);

                    long recordId = db.insert(REMOCON_SETTING_TABLE_NAME, null, values);
                    // insert returns -1 on failure, so any row id of 0 or more marks the
                    // transaction to commit.
                    if (recordId > (long) -1) {
                        // Record Id exists
                        db.setTransactionSuccessful();
                    } else {
                        LogUtils.e(mContext, DatabaseManager.class, "insertRemoconSettingt error occurred");
                        // Returning here skips setTransactionSuccessful, so the finally rolls the
                        // transaction back.
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "insertRemoconSettingt", th);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "insertRemoconSettingt finally", e);
            }
        }
        // Reached only when the insert succeeded; every failure path returned false earlier, after
        // the finally ran.
        return true;
    }

    /**
     * Wif masterの設定データを保存
     *
     * @param remoconSettingData
     * @return true/false
     */
    public boolean updateRemoconSetting(RemoconSettingData remoconSettingData) {
        // Rewrites ipadress, macadress and type of the row whose id is remoconSettingData.id and
        // restamps update_date; true means the statement ran, not that a row matched.
        SQLiteDatabase db = null;

        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("ipadress", remoconSettingData.ipAddress);
                values.put("macadress", remoconSettingData.macAddress);
                values.put("type", remoconSettingData.type);

                Date date = new Date();
                SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                String time = f.format(date);
                values.put("update_date", time);

                db.update(REMOCON_SETTING_TABLE_NAME, values, "id=?", new String[]{"" + remoconSettingData.id});

                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "updateRemoconSetting", th);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable e) {
                LogUtils.e(mContext, DatabaseManager.class, "updateRemoconSetting finally", e);
            }
        }
        return true;
    }

    /**
     * Get a list of remote control settings
     *
     * @return ArrayList<RemoconSettingData>
     */
    public ArrayList<RemoconSettingData> getRemoconSettingList() {
        // Returns every remote-control setting in SQLite's row order; an empty table gives an
        // empty list, an unopened database or an error gives null.
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<RemoconSettingData> list = new ArrayList<RemoconSettingData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {

                //SQL execution
                c = db.query(REMOCON_SETTING_TABLE_NAME, null, null, null, null, null, null);

                // Get value
                c.moveToFirst();
                // Each row is turned into a RemoconSettingData with id, type, both addresses and
                // the two parsed dates.
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));
                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
                    RemoconSettingData data = new RemoconSettingData(id, type, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    list.add(data);
                    c.moveToNext();
                }
            } else {
                // This return from inside the try still passes through the finally, which ends the
                // transaction and closes the database.
                return null;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Reached only after the loop has read every row and the cursor is closed.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconSettingList", t);
            list = null;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconSettingList finally", t);
            }
        }
        return list;
    }

    /**
     * type Get the remote control setting of the given type
     *
     * @return RemoconSettingData
     */
    public RemoconSettingData getRemoconSetting(int type) {
        // Returns the first setting whose type equals the argument, or null. On a match it returns
        // from inside the try before the cursor close and setTransactionSuccessful below; the
        // finally then ends the read transaction without a success mark, which discards nothing
        // because nothing was written.
        SQLiteDatabase db = null;
        Cursor c = null;
        RemoconSettingData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query(REMOCON_SETTING_TABLE_NAME, null, "type = ?", new String[]{"" + type}, null, null, null);

                // Get value
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    // The parameter is overwritten with the row's type, which equals the searched
                    // value because the query filtered on it.
                    type = c.getInt(c.getColumnIndex("type"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));
                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
                    data = new RemoconSettingData(id, type, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    return data;
                }


            } else {
                return null;
            }

            // Reached only when no row matched, so data is still null here and null is returned
            // after the transaction is marked.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconSetting", t);
            data = null;
        } finally {
            try {
                // The cursor is closed on every path, also after an early return or an error.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconSetting finally", t);
            }
        }
        return data;
    }

    /**
     * id Delete the remote control setting with the given id
     *
     * @return boolean
     */
    public boolean deleteRemoconSetting(int id) {
        // Deletes the setting whose id is id; true means the statement ran, whether or not that
        // row existed, and false comes only from an unopened database or a thrown error.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                //SQL execution
                db.delete(REMOCON_SETTING_TABLE_NAME, "id=?", new String[]{"" + id});
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconSetting", t);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconSetting finally", t);
            }
        }
        return true;
    }

	/**
	 * SmartRemoconSettingData Add a smart remote control setting
	 * @return boolean
	 */
	public boolean insertSmartRemoconSettingt(SmartRemoconSettingData settingData) {
		// Stores only ipadress and macadress with the two timestamps; unlike insertRemoconSettingt
		// it writes no type. deleteSmartRemoconSetting(String) later removes rows by this
		// macadress value.
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.beginTransaction();

			if (db.isOpen()) {
				if (db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("ipadress", settingData.ipAdress);
					cv.put("macadress", settingData.macAdress);

					Date d = new Date();
					SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
					String s = f.format(d);
					cv.put("create_date", s);
					Date dUpdate = new Date();
					SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
					String sUpdate = fUpdate.format(dUpdate);
					cv.put("update_date", sUpdate);
					// insert data
					long rowNum = db.insert(SMART_REMOCON_SETTING_TABLE_NAME, null, cv);
					// The false return skips setTransactionSuccessful below, so the finally rolls
					// the transaction back.
					if (rowNum <= -1) {
						LogUtils.e(mContext, DatabaseManager.class, "insertSmartRemoconSetting error occurred");
						return false;
					}
				} else {
					return false;
				}
				// Placed after the inner block, so it is reached only when the insert returned a
				// row id.
				db.setTransactionSuccessful();
			} else {
				return false;
			}
		} catch (Throwable t) {
			LogUtils.e(mContext, DatabaseManager.class, "insertSmartRemoconSetting", t);
			return false;
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Throwable t) {
				LogUtils.e(mContext, DatabaseManager.class, "insertSmartRemoconSetting finally", t);
			}
		}
		return true;
	}

    /**
     * SmartRemoconSettingData Update a smart remote control setting
     *
     * @return boolean
     */
    public boolean updateSmartRemoconSetting(SmartRemoconSettingData data) {
        // Rewrites ipadress and macadress of the row whose id is data.id and restamps update_date;
        // the count from update is not read, so true does not mean a row matched.
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("ipadress", data.ipAdress);
                cv.put("macadress", data.macAdress);

                Date dUpdate = new Date();
                SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
                String sUpdate = fUpdate.format(dUpdate);
                cv.put("update_date", sUpdate);
                // Data update
                db.update(SMART_REMOCON_SETTING_TABLE_NAME, cv, "id=?", new String[]{"" + data.id});
                // Marked only after update returned, so an exception from update leaves the
                // transaction unmarked and the method returns false.
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "updateSmartRemoconSetting", t);
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "updateSmartRemoconSetting finally", t);
            }
        }
        return true;
    }

    /**
     * Get a list of smart remote control settings
     *
     * @return ArrayList<SmartRemoconSettingData>
     */
    public ArrayList<SmartRemoconSettingData> getSmartRemoconSettingList() {
        // Returns every smart remote-control setting in SQLite's row order; an empty table gives
        // an empty list, an unopened database or an error gives null.
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<SmartRemoconSettingData> list = new ArrayList<SmartRemoconSettingData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query(SMART_REMOCON_SETTING_TABLE_NAME, null, null, null, null, null, null);

                // Get value
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));

                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
                    // The model gets id, both addresses and the two parsed dates; this table holds
                    // no type column.
                    SmartRemoconSettingData data = new SmartRemoconSettingData(id, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    list.add(data);
                    c.moveToNext();
                }
            } else {
                return null;
            }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getSmartRemoconSettingList", t);
            list = null;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "getSmartRemoconSettingList finally", t);
            }
        }
        return list;
    }

    /**
     * id Get the smart remote control setting with the given id
     *
     * @return SmartRemoconSettingData
     */
    public SmartRemoconSettingData getSmartRemoconSetting(int id) {
        // Returns the setting whose id is id, or null if there is none, the database is not open,
        // or an error occurs.
        SQLiteDatabase db = null;
        Cursor c = null;
        SmartRemoconSettingData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query(SMART_REMOCON_SETTING_TABLE_NAME, null, "id = ?", new String[]{"" + id}, null, null, null);

                // Get value
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    // The parameter is reused to hold the row's id, which equals the searched id
                    // because the query filtered on it.
                    id = c.getInt(c.getColumnIndex("id"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));

                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat fUpdate = new SimpleDateFormat(DATA_FORMAT);
                    data = new SmartRemoconSettingData(id, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                }
            } else {
                return null;
            }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
            // Marked even when no row matched; data is then still null and null is returned.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getSmartRemoconSetting", t);
            data = null;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "getSmartRemoconSetting finally", t);
            }
        }
        return data;
    }

    /**
     * ret becomes true only after the delete ran and the transaction was marked; otherwise the
     * method returns false, the value ret starts with.
     */
    public boolean deleteSmartRemoconSetting(int remoconId) {
        SQLiteDatabase database = null;
        boolean ret = false;
        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database != null && database.isOpen()) {
                // Deletes by the id column, bound as text with remoconId + "".
                database.delete(SMART_REMOCON_SETTING_TABLE_NAME,
                        "id=?", new String[]{remoconId + ""});
                database.setTransactionSuccessful();
                ret = true;
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteSmartRemoconSetting", e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteSmartRemoconSetting finally", e2);
            }
        }
        return ret;
    }

    /**
     * Removes every setting whose macadress equals mac, so one call can delete several rows when
     * several settings share that address.
     */
    public boolean deleteSmartRemoconSetting(String mac) {
        SQLiteDatabase database = null;
        boolean ret = false;

        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database != null && database.isOpen()) {
                // mac is passed to the bind arguments as it is, not built with + "" as the int
                // overloads do.
                database.delete(SMART_REMOCON_SETTING_TABLE_NAME, "macadress=?", new String[]{mac});
                database.setTransactionSuccessful();
                ret = true;
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteSmartRemoconSetting macAdress", e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "deleteSmartRemoconSetting macAdress finally", e2);
            }
        }
        return ret;
    }

    /**
     * Stores one remote-control group: type, name, icon, remocon_id and macadress. ret stays false
     * on every path except a committed insert; a thrown error leaves it false and is only logged.
     */
    public boolean insertRemoconGroup(RemoconGroupData data) {
        boolean ret = false;
        // Holds the row id returned by insert, and -1 if insert fails; it is only tested against
        // -1.
        long nDownLoadId = -1;
        SQLiteDatabase database = null;
        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database == null || database.isOpen() == false) {
                ret = false;
            } else if (database != null && database.isOpen()) {
                ContentValues contentValues = new ContentValues();

                contentValues.put("type", data.type);
                contentValues.put("name", data.name);
                contentValues.put("icon", data.icon);
                contentValues.put("remocon_id", data.remoconId);
                contentValues.put("macadress", data.macAdress);
                Date createDate = new Date();
                contentValues.put("create_date", new SimpleDateFormat(DATA_FORMAT).format(createDate));
                Date updateDate = new Date();
                contentValues.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                nDownLoadId = database.insert(REMOCON_GROUP_TABLE_NAME, null, contentValues);
                if (nDownLoadId <= -1) {
                    //エラー
                    LogUtils.e(mContext, DatabaseManager.class, "insertRemoconGroup error occurred");
                    ret = false;
                } else {
                    // Marked only when insert returned a row id, so a failed insert is rolled back
                    // by endTransaction in the finally.
                    database.setTransactionSuccessful();
                    ret = true;
                }
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertRemoconGroup", e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "insertRemoconGroup finally", e2);
            }
        }
        return ret;
    }

    /**
     * Rewrites type, name, icon, macadress and remocon_id of the group whose id is data.id and
     * restamps update_date; true does not mean a row matched.
     */
    public boolean updateRemoconGroup(RemoconGroupData data) {
        SQLiteDatabase database = null;
        boolean ret = false;
        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database != null && database.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("type", data.type);
                contentValues.put("name", data.name);
                contentValues.put("icon", data.icon);
                contentValues.put("macadress", data.macAdress);
                contentValues.put("remocon_id", data.remoconId);
                Date updateDate = new Date();
                contentValues.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                // The count of changed rows is not read, so ret becomes true even if data.id names
                // no group.
                database.update(REMOCON_GROUP_TABLE_NAME, contentValues,
                        "id=?", new String[]{data.id + ""});
                database.setTransactionSuccessful();
                ret = true;
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "updateRemoconGroup", e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "updateRemoconGroup finally", e2);
            }
        }

        return ret;
    }

    /**
     * Returns every remote-control group in SQLite's row order; an empty table gives an empty
     * list, an unopened database or an error gives null.
     */
    public ArrayList<RemoconGroupData> getRemoconGroupList() {
        SQLiteDatabase database = null;
        ArrayList<RemoconGroupData> arrayList =  new ArrayList<RemoconGroupData>();
        try {
            database =  mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (database == null || database.isOpen() == false) {
                arrayList = null;
            } else {
                Cursor cursor = database.query(REMOCON_GROUP_TABLE_NAME, null, null, null, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                    int remoconId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                    String strCreateDate = cursor.getString(cursor.getColumnIndex("create_date"));
                    String strUpdateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                    SimpleDateFormat date1 = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat date2 = new SimpleDateFormat(DATA_FORMAT);
                    // The constructor takes its arguments in the order id, type, MAC address,
                    // remocon id, name, icon and the two dates, not in the order the columns are
                    // read above.
                    RemoconGroupData data = new RemoconGroupData(id, type, macAdress, remoconId, name, icon, date1.parse(strCreateDate), date2.parse(strUpdateDate));
                    arrayList.add(data);
                    cursor.moveToNext();
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupList", e);
            // An unparseable date in any group row discards the rows already read and returns
            // null.
            arrayList = null;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupList finally", e2);
            }
        }
        return arrayList;
    }

    /**
     * Returns the groups whose type equals the argument; no match gives an empty list.
     */
    public ArrayList<RemoconGroupData> getRemoconGroupListWithType(int type) {
        SQLiteDatabase database = null;
        ArrayList<RemoconGroupData> arrayList =  new ArrayList<RemoconGroupData>();
        try {
            database =  mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (database == null || database.isOpen() == false) {
                arrayList = null;
            } else {
                Cursor cursor = database.query(REMOCON_GROUP_TABLE_NAME, null,
                        "type = ?" , new String[] { type + ""}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    // The row's type is kept in groupType, since a local named type would clash
                    // with the parameter; it equals the argument because the query filtered on it.
                    int groupType = cursor.getInt(cursor.getColumnIndex("type"));
                    String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                    int remoconId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                    String strCreateDate = cursor.getString(cursor.getColumnIndex("create_date"));
                    String strUpdateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                    SimpleDateFormat date1 = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat date2 = new SimpleDateFormat(DATA_FORMAT);
                    RemoconGroupData data = new RemoconGroupData(id, groupType, macAdress, remoconId, name, icon, date1.parse(strCreateDate), date2.parse(strUpdateDate));
                    arrayList.add(data);
                    cursor.moveToNext();
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupListWithType", e);
            arrayList = null;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupListWithType finally", e2);
            }
        }
        return arrayList;
    }

    /**
     * Both conditions must hold: a group stored with type 1 and a given macadress text is returned
     * only for a call with type 1 and that same text.
     */
    public ArrayList<RemoconGroupData> getRemoconGroupList(int type, String macAdress) {
        SQLiteDatabase database = null;
        ArrayList<RemoconGroupData> arrayList =  new ArrayList<RemoconGroupData>();
        try {
            database =  mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (database == null || database.isOpen() == false) {
                arrayList = null;
            } else {
                // The arguments fill the ? markers in order: the type as text first, then the MAC
                // address.
                Cursor cursor = database.query(REMOCON_GROUP_TABLE_NAME, null,
                        "type = ? AND macadress = ?" , new String[] { type + "",  macAdress}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int groupType = cursor.getInt(cursor.getColumnIndex("type"));
                    String groupMacAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                    int remoconId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                    String strCreateDate = cursor.getString(cursor.getColumnIndex("create_date"));
                    String strUpdateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                    SimpleDateFormat date1 = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat date2 = new SimpleDateFormat(DATA_FORMAT);
                    RemoconGroupData data = new RemoconGroupData(id, groupType, groupMacAdress, remoconId, name, icon, date1.parse(strCreateDate), date2.parse(strUpdateDate));
                    arrayList.add(data);
                    cursor.moveToNext();
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupList", e);
            arrayList = null;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Throwable e2) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupList finally", e2);
            }
        }
        return arrayList;

    }

    /**
     * (グループデータ)get remocon data
     */
    public RemoconGroupData getRemoconGroupData(int id) {

        // Returns the group whose id is id, or null for no match, an unopened database or an
        // error.
        RemoconGroupData data = null;

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            cursor = database.query(REMOCON_GROUP_TABLE_NAME, null, "id = ?", new String[]{ id  + "" }, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                // remocon_id is read into groupId and passed in the same slot that remoconId fills
                // in the list readers.
                int groupId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));

                // Dates are kept as text in the pattern DATA_FORMAT, the same one the
                // insert and update methods write. A stored value in any other shape makes parse
                // throw, and the catch turns that into a null result.
                SimpleDateFormat formatter = new SimpleDateFormat( DATA_FORMAT );
                SimpleDateFormat formatter2 = new SimpleDateFormat( DATA_FORMAT );

                data = new RemoconGroupData(_id, type, macAdress, groupId, name, icon, formatter.parse(createDate), formatter2.parse(updateDate));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Marked whether or not a row was found; with no row, data is still null and null is
            // returned.
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupData", e);
            data = null;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupData finally", e);
                }
            }
        }

        return data;
    }

    /**
     * (グループデータ)get latest remocon data
     */
    public RemoconGroupData getRemoconGroupLately() {

        // Sorts every group by id, highest first, and reads only the first row: with groups 2, 6
        // and 10 it returns group 10; an empty table gives null.
        RemoconGroupData data = null;

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            cursor = database.query(REMOCON_GROUP_TABLE_NAME, null, null, null, null, null, "id DESC");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                int groupId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));

                SimpleDateFormat formatter = new SimpleDateFormat( DATA_FORMAT );
                SimpleDateFormat formatter2 = new SimpleDateFormat( DATA_FORMAT );

                data = new RemoconGroupData(id, type, macAdress, groupId, name, icon, formatter.parse(createDate), formatter2.parse(updateDate));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupLately", e);
            // Any error, including an unparseable date in the newest row, gives null, the same
            // result as an empty table.
            data = null;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupLately finally", e);
                }
            }
        }

        return data;
    }

    /**
     * (グループデータ)delete remocon group
     */
    public boolean deleteRemoconGroup(int id) {

        // Removes only the group row; commands whose group_id points at it stay until
        // deleteRemoconCommandWithGroup runs for the same id.
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return false;
            }

            String whereClause = "id=?";
            String[] whereArgs = {id + ""};
            // The count returned by delete is not read, so an id with no group still gives true.
            database.delete(REMOCON_GROUP_TABLE_NAME, whereClause, whereArgs);

            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconGroup", e);
            return false;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconGroup finally", e);
                }
            }
        }

        return true;
    }

    /**
     * (コマンドデータ)insert command
     */
    public boolean insertRemoconCommand(RemoconCommandData command) {

        // Stores one command: layout_no, type, group_id, name, command and macadress. The readers
        // by group and by MAC address sort by layout_no, so layoutNo decides the command's place
        // in those lists.
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return false;
            }

            if (database.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("layout_no", command.layoutNo);
                values.put("type", command.type);
                values.put("group_id", command.groupId);
                values.put("name", command.name);
                values.put("command", command.command);
                values.put("macadress", command.macAdress);
                Date nowDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_FORMAT);
                String time=dateFormat.format(nowDate);

                values.put("create_date", time);

                // update_date gets a fresh Date and formatter, so it can differ from create_date
                // only when the clock passes a second boundary in between.
                nowDate = new Date();
                dateFormat = new SimpleDateFormat(DATA_FORMAT);
                time=dateFormat.format(nowDate);

                values.put("update_date", time);

                long result = database.insert(REMOCON_COMMAND_TABLE_NAME, null, values);

                if (result <= -1) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertRemoconCommand error occurred");
                    return false;
                }
            }

            // Reached only when insert returned a row id; the -1 path has already returned false.
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertRemoconCommand", e);
            return false;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertRemoconCommand finally", e);
                }
            }
        }

        return true;
    }

    /**
     * (コマンドデータ)update command
     */
    public boolean updateRemoconCommand(RemoconCommandData command) {

        // Rewrites all six command columns of the row whose id is command.id and restamps
        // update_date; true means the statement ran, not that a row matched.
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("layout_no", command.layoutNo);
            values.put("type", command.type);
            values.put("group_id", command.groupId);
            values.put("name", command.name);
            values.put("command", command.command);
            values.put("macadress", command.macAdress);

            Date nowDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_FORMAT);
            String time=dateFormat.format(nowDate);

            values.put("update_date", time);

            // The id is bound as text, command.id + "", so id 15 becomes the argument "15".
            database.update(REMOCON_COMMAND_TABLE_NAME, values, "id=?", new String[]{command.id + ""});

            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "updateRemoconCommand", e);
            return false;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "updateRemoconCommand finally", e);
                }
            }
        }

        return true;
    }

    /**
     * (コマンドデータ)get all command
     */
    public ArrayList<RemoconCommandData> getRemoconCommandList() {

        // Returns every command in SQLite's row order; an empty table gives an empty list, an
        // unopened database or an error gives null.
        ArrayList<RemoconCommandData> dataList = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            cursor = database.query(REMOCON_COMMAND_TABLE_NAME, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int layoutNo = cursor.getInt(cursor.getColumnIndex("layout_no"));
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // command is read as an int, the form in which the model receives it.
                int command = cursor.getInt(cursor.getColumnIndex("command"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));

                SimpleDateFormat formatter = new SimpleDateFormat( DATA_FORMAT );
                SimpleDateFormat formatter2 = new SimpleDateFormat( DATA_FORMAT );

                RemoconCommandData data
                        = new RemoconCommandData(id, type, layoutNo, groupId, macAdress, name, command, formatter.parse(createDate), formatter2.parse(updateDate));

                dataList.add(data);

                cursor.moveToNext();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandList", e);
            // An unparseable date in any command row discards the rows already read and returns
            // null.
            dataList = null;

        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                    database.close();
                } catch (Throwable e) {
                    LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandList finally", e);
                }
            }
        }

        return dataList;
    }

    /**
     * Returns the commands whose type equals aType; no match gives an empty list, while an
     * unopened database and any error both give null.
     */
    public ArrayList<RemoconCommandData> getRemoconCommandListWithType(int aType) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor c = null;
        ArrayList<RemoconCommandData> remoconCommandDataArrayList = new ArrayList<RemoconCommandData>();
        try {
            sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            if (!sqLiteDatabase.isOpen()) {
                return null;
            }

            String where = "type = ?";

            // No order by, so commands of one type come back in SQLite's row order rather than by
            // layout_no.
            c = sqLiteDatabase.query(
                    REMOCON_COMMAND_TABLE_NAME, null, where, new String[]{aType + ""},
                    null, null, null);

            // The for header moves to the first row and steps one row per pass; on an empty result
            // isAfterLast is true at once and no row is read.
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

                SimpleDateFormat sdf1 = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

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
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconCommandListWithType", e);
            return null;
        } finally {
            try {
                // The cursor is closed on every path, also after an early return or an error.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (sqLiteDatabase != null) {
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
     * Returns the command whose id is aId, or null for no match, an unopened database or an error.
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
                    REMOCON_COMMAND_TABLE_NAME, null, where, new String[]{aId + ""},
                    null, null, null);

            // 一意のためループしない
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

                SimpleDateFormat sdf1 = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

                // The constructor order puts macAdress before name, although name is read first
                // above.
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
     * Returns the commands of one group sorted by layout_no: commands with layout numbers 3, 0 and
     * 1 come back as 0, 1, 3. A group with no commands gives an empty list.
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
                    REMOCON_COMMAND_TABLE_NAME, null, where, new String[]{aGroupId + ""},
                    null, null, "layout_no");

            // Each pass builds one RemoconCommandData and appends it, so the list keeps the
            // cursor's layout_no order.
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

                SimpleDateFormat sdf1 = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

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
     * Returns the commands whose macadress equals aAdress, sorted by layout_no; no match gives an
     * empty list.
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

            // aAdress + "" turns a null address into the text "null", so a null argument matches
            // rows whose macadress is literally that text.
            Cursor c = sqLiteDatabase.query(
                    REMOCON_COMMAND_TABLE_NAME, null, where, new String[]{aAdress + ""},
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

                SimpleDateFormat sdf1 = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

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
     * Reads one command, the one with the highest id within aGroupId: with commands 4 and 9 in
     * group 2 and command 12 in group 3, aGroupId 2 gives command 9. A group with no commands
     * gives null.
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

            // Filters on group_id and sorts by id, highest first, so the first row is the group's
            // newest command as long as ids grow with each insert.
            Cursor c = sqLiteDatabase.query(
                    REMOCON_COMMAND_TABLE_NAME, null, where, new String[]{aGroupId + ""},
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

                SimpleDateFormat sdf1 = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdf2 = new SimpleDateFormat(DATA_FORMAT);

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
     * Removes one command by id; macro links pointing at it through command_id stay unless
     * deleteMacroCommandWithRemoconCommand runs for the same id.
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

            // The count returned by delete is not read, so an id with no command still gives true.
            sqLiteDatabase.delete(REMOCON_COMMAND_TABLE_NAME, where, whereArgs);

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
        return true;
    }

	/*!
	 コマンドグループに含まれるコマンドデータを全て削除する
     @method
     @param groupId   ： コマンドグループID
     @result boolean    ： true..成功 false..失敗
	 */
	public boolean deleteRemoconCommandWithGroup(int groupId)
	{
		// Removes every command whose group_id equals groupId in one transaction, so all of them
		// go or none do; a group with no commands also gives true.
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();

			if (database.isOpen()) {

				database.delete(REMOCON_COMMAND_TABLE_NAME, "group_id=?", new String[] {"" + groupId});

				database.setTransactionSuccessful();
			} else {

				return false;
			}
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconCommandWithGroup", e);
			return false;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconCommandWithGroup finally", e);
				}
			}
		}
		return true;
	}

	/*!
	 マクログループを追加する
     @method
     @param macroGroupData： マクログループデータ
     @result boolean    ： true..成功 false..失敗
	 */
	public boolean insertMacroGroup(MacroGroupData macroGroupData)
	{
		// Writes only name plus the two timestamps. One formatter, local to this call, formats
		// both dates, so no other call shares it.
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if(!database.isOpen()) {				
				return false;
			}			
			if (database.isOpen()) {
				ContentValues contentValues = new ContentValues();

				contentValues.put("name", macroGroupData.name);
								
				Date currentDate = new Date();

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
				String currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("create_date", currentDateText);

				currentDate = new Date();
				currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("update_date", currentDateText);
				// insert returns -1 on failure; returning here skips setTransactionSuccessful, and
				// the finally rolls the transaction back.
				if(database.insert(MACRO_GROUP_TABLE_NAME, null, contentValues) <= -1) {
					LogUtils.e(mContext, DatabaseManager.class, "insertMacroGroup error occurred");
					return false;
				}
				database.setTransactionSuccessful();
			} else {
				return false;
			}
		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "insertMacroGroup", e);
			return false;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "insertMacroGroup finally", e);
				}
			}
		}
		return true;
	}

	/*!
	 マクログループを更新する
     @method
     @param macroGroupData： マクログループデータ
     @result boolean    ： true..成功 false..失敗
	 */
	public boolean updateMacroGroup(MacroGroupData macroGroupData)
	{
		// Rewrites only name for macroGroupData.id and restamps update_date; true means the
		// statement ran, whether or not a group had that id.
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();

			if (database.isOpen()) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("name", macroGroupData.name);
				Date currentDate = new Date();
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
				String currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("update_date", currentDateText);

				database.update(MACRO_GROUP_TABLE_NAME, contentValues, "id=?",
						new String[] {"" + macroGroupData.id});
				
				database.setTransactionSuccessful();
			} else {
				return false;
			}
		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "updateMacroGroup", e);
			return false;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "updateMacroGroup finally", e);
				}
			}
		}
		return true;
	}

	/*!
	 全てマクログループを取得する
     @method
     @result    ArrayList  ：   マクログループデータ
	 */
	public ArrayList<MacroGroupData> getMacroGroupList()
	{
		// Returns every macro group in SQLite's row order; an empty table gives an empty list, an
		// unopened database or an error gives null.
		SQLiteDatabase database = null;
		ArrayList<MacroGroupData> macroGroups = new ArrayList<MacroGroupData>();
		MacroGroupData macroGroup = null;

		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			if(!database.isOpen()) {
				return null;
			}
			Cursor cursor = database.query(MACRO_GROUP_TABLE_NAME, null, null, null, null, null, null);

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DATA_FORMAT);
				// macroGroup is reassigned on each row and the previous object is already in the
				// list, so each entry is a separate MacroGroupData.
				macroGroup = new MacroGroupData(id, name, simpleDateFormat.parse(createDate), simpleDateFormat2.parse(updateData));

				macroGroups.add(macroGroup);
				cursor.moveToNext();
			}

			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			database.setTransactionSuccessful();

		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupList", e);
			// Returning null from the catch still runs the finally, which ends the transaction
			// without a success mark and closes the database.
			return null;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupList finally", e);
				}
			}
		}
		return macroGroups;
	}

	/*!
	 マクログループを取得する
     @method
     @param searchId       id
     @result MacroGroupData      マクログループデータ
	 */
	public MacroGroupData getMacroGroupData(int searchId)
	{
		// Returns the macro group whose id is searchId, or null for no match, an unopened database
		// or an error.
		SQLiteDatabase database = null;
		MacroGroupData macroGroup = null;

		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			if(!database.isOpen()) {
				// macroGroup is still null here, so this early return gives null.
				return macroGroup;
			}
			Cursor cursor = database.query(MACRO_GROUP_TABLE_NAME, null, "id = ?", new String[] {"" + searchId  }, null, null, null, null);

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				int tempId = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DATA_FORMAT);
				macroGroup = new MacroGroupData(tempId, name, simpleDateFormat.parse(createDate), simpleDateFormat2.parse(updateData));
			}

			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			database.setTransactionSuccessful();

		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupData", e);
			macroGroup = null;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupData finally", e);
				}
			}
		}
		return macroGroup;
	}

	/*!
	 最後に作成されたマクログループを取得する
     @method
     @result MacroGroupData      マクログループデータ
	 */
	public MacroGroupData getMacroGroupLately()
	{
		// Sorts every macro group by id, highest first, and reads only the first row: with groups
		// 1, 4 and 8 it returns group 8; an empty table gives null.
		SQLiteDatabase database = null;
		MacroGroupData macroGroup = null;

		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			if(!database.isOpen()) {
				return macroGroup;
			}

			Cursor cursor = database.query(MACRO_GROUP_TABLE_NAME, null, null, null, null, null, "id DESC");

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				int tempId = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATA_FORMAT);
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(DATA_FORMAT);
				macroGroup = new MacroGroupData(tempId, name, simpleDateFormat.parse(createDate), simpleDateFormat2.parse(updateData));
			}

			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			database.setTransactionSuccessful();

		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupLately", e);
			macroGroup = null;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "getMacroGroupLately finally", e);
				}
			}
		}
		return macroGroup;
	}

	/*!
	 マクログループを削除する
     @method
     @param id             ： マクログループID
     @result boolean          ： true..成功 false..失敗

	 */
	public boolean deleteMacroGroup(int id)
	{
		// Removes only the group row; macro command rows with this group_id stay unless
		// deleteMacroCommandWithGroup runs for the same id.
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();

			if (database.isOpen()) {

				// The count returned by delete is not read, so an id with no group still gives
				// true.
				database.delete(MACRO_GROUP_TABLE_NAME, "id=?", new String[] {"" + id});

				database.setTransactionSuccessful();
			} else {
				return false;
			}
		} catch (Throwable e) {

			LogUtils.e(mContext, DatabaseManager.class, "deleteMacroGroup", e);
			return false;
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
					database.close();
				} catch (Throwable e) {
					LogUtils.e(mContext, DatabaseManager.class, "deleteMacroGroup finally", e);
				}
			}
		}
		return true;
	}

    /**
     * Stores one link between a macro group and a remote-control command: group_id and command_id.
     * Each row is a single link, so a group linked to three commands takes three inserts and three
     * transactions.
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
            cv.put("create_date", new SimpleDateFormat(DATA_FORMAT).format(date));
            Date date2 = new Date();
            cv.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(date2));

            // The -1 start is replaced at once by insert's result, which is -1 only on failure.
            long rtn = -1;
            rtn = db.insert(MACRO_COMMAND_TABLE_NAME, null, cv);
            if (rtn <= -1) {
                LogUtils.e(mContext, DatabaseManager.class, "insertMacroCommand error occurred");
                result = false;
                return result;
            }

            // Reached only when insert returned a row id; every failure path has set result to
            // false before returning.
            db.setTransactionSuccessful();

        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "insertMacroCommand", t);
            result = false;
        } finally {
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
     * Rewrites group_id and command_id of the link whose id is macroCommandData.id and restamps
     * update_date; true means the statement ran, not that a row matched.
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
            cv.put("update_date", new SimpleDateFormat(DATA_FORMAT).format(date));
            db.update(MACRO_COMMAND_TABLE_NAME, cv, "id=?",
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
     * Returns every macro link in SQLite's row order; an empty table gives an empty list, an
     * unopened database or an error gives null.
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

            // This overload of query takes a limit as its last argument; passing null sets no
            // limit.
            c = db.query(MACRO_COMMAND_TABLE_NAME, null, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                int id = c.getInt(c.getColumnIndex("id"));
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int commandId = c.getInt(c.getColumnIndex("command_id"));
                String createDateStr = c.getString(c.getColumnIndex("create_date"));
                String updateDateStr = c.getString(c.getColumnIndex("update_date"));
                SimpleDateFormat sdfCreate = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdfUpdate = new SimpleDateFormat(DATA_FORMAT);
                Date createDate = sdfCreate.parse(createDateStr);
                Date updateDate = sdfUpdate.parse(updateDateStr);

                // Each link becomes a MacroCommandData holding id, group id, command id and the
                // two parsed dates.
                MacroCommandData macroCommandData = new MacroCommandData(id, groupId, commandId, createDate, updateDate);
                macroCommandList.add(macroCommandData);

                c.moveToNext();
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }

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
     * Returns the links of one macro group in SQLite's row order, with no sort; a group with no
     * links gives an empty list.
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

            c = db.query(MACRO_COMMAND_TABLE_NAME, null, "group_id = ?",
                    new String[]{""+groupId}, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {

                int id = c.getInt(c.getColumnIndex("id"));
                // The row's group_id is kept in macroId, since a local named groupId would clash
                // with the parameter; it equals the argument because the query filtered on it.
                int macroId = c.getInt(c.getColumnIndex("group_id"));
                int commandId = c.getInt(c.getColumnIndex("command_id"));
                String createDateStr = c.getString(c.getColumnIndex("create_date"));
                String updateDateStr = c.getString(c.getColumnIndex("update_date"));
                SimpleDateFormat sdfCreate = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat sdfUpdate = new SimpleDateFormat(DATA_FORMAT);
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
     * Reads the link with the highest id across all macro groups, not within one group: with links
     * 5 in group 1 and 9 in group 2 it returns link 9. An empty table gives null.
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

            cursor = db.query(MACRO_COMMAND_TABLE_NAME, null, null, null, null, null, "id DESC");

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int macroId = cursor.getInt(cursor.getColumnIndex("group_id"));
                int commandId = cursor.getInt(cursor.getColumnIndex("command_id"));
                String createDateStr = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDateStr = cursor.getString(cursor.getColumnIndex("update_date"));
                SimpleDateFormat createFormat = new SimpleDateFormat(DATA_FORMAT);
                SimpleDateFormat updateFormat = new SimpleDateFormat(DATA_FORMAT);
                Date createDate = createFormat.parse(createDateStr);
                Date updateDate = updateFormat.parse(updateDateStr);

                macroCommandData = new MacroCommandData(id, macroId, commandId, createDate, updateDate);
            } else {
                // With no row the transaction is still marked and null is returned, the same value
                // an error produces.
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
     * Removes one link by its own id; the macro group and the command it pointed to stay in their
     * tables.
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

            // The count returned by delete is not read, so an id with no link still gives true.
            db.delete(MACRO_COMMAND_TABLE_NAME,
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
     * Removes every link whose group_id equals groupId in one transaction, clearing the group's
     * commands while leaving the group row itself.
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

            db.delete(MACRO_COMMAND_TABLE_NAME,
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
     * Removes every link to the given remote-control command, whatever macro group it is in: with
     * links (group 1, command 7) and (group 4, command 7), remoconCommandId 7 deletes both rows.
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

            // Matches on command_id, not on the link's own id, so one call can remove links from
            // several groups at once.
            db.delete(MACRO_COMMAND_TABLE_NAME,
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
