package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.belsatia.at.atscanlite.model.ErrorLogData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each call opens the database, runs one operation in its own transaction, then closes it again.
 * Failure shows up as a false or null result, never as a thrown exception.
 */
public class DatabaseManager {
    /**
     * Every writer and reader here uses this one pattern, so changing it makes rows already stored
     * unparseable, and the readers then return null. hh is the 12-hour field and the pattern has
     * no AM/PM marker, so 14:05:09 is stored as 02:05:09.
     */
    private static final String DATA_FORMAT = "yyyy/MM/dd/ hh:mm:ss";

    private static DatabaseManager mInstance;
    /**
     * mContext is only used as the logging context for LogUtils, and it is overwritten on every
     * getInstance call.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static Context mContext;
    private DatabaseHelper mDatabaseHelper;

    private DatabaseManager(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the one shared instance. Synchronized so that two concurrent first calls cannot each
     * build their own helper.
     */
    public static synchronized DatabaseManager
    getInstance(Context context) {
        // Every call replaces the context used for logging. The helper keeps the context of the
        // first call, because the instance is built only once.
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
        // The error-log methods report failure only through the return value and never call
        // LogUtils.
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
                    values.put("class_name", data.className);
                    values.put("message", data.message);
                    values.put("exception", data.exception);
                    // create_date and update_date come from two separate Date objects, so they can
                    // differ when the clock passes a second boundary between the calls.
                    Date createDate = new Date();
                    values.put("create_date",
                            new SimpleDateFormat(DATA_FORMAT).format(createDate));
                    Date updateDate = new Date();
                    values.put("update_date",
                            new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                    long result = database.insert("error_log_table", null, values);
                    // insert returns the new row id, or -1 on failure, so only a stored row
                    // commits the transaction.
                    if (result > -1) {
                        database.setTransactionSuccessful();
                    } else {
                        insertCheck = false;
                    }
                }
            }
        } catch (Throwable throwable) {
            insertCheck = false;
        } finally {
            if (database != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful ran first, so any
                    // early exit or exception rolls the work back before the close.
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
        ArrayList<ErrorLogData> dataList = new ArrayList<ErrorLogData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            // A transaction is begun for reads too, so the finally block always has one to end.
            database.beginTransaction();
            if (!database.isOpen()) {
                // Callers get null here or after any exception, but an empty list when the table
                // simply has no rows.
                dataList = null;
            } else {
                Cursor cursor = database.query("error_log_table",
                        null, null, null, null, null, null);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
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

                    SimpleDateFormat createDateFormat = new SimpleDateFormat(DATA_FORMAT);
                    SimpleDateFormat updateDateFormat = new SimpleDateFormat(DATA_FORMAT);

                    // A stored date that does not match DATA_FORMAT makes parse throw, which drops
                    // the rows already collected and turns the whole result into null.
                    ErrorLogData data = new ErrorLogData(id, className, message, exception,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                    dataList.add(data);
                    cursor.moveToNext();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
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
        boolean deleteCheck = true;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                deleteCheck = false;
            } else {
                database.delete("error_log_table", "id=?",
                        new String[] {
                                id + ""
                        });

                // The count of deleted rows is ignored, so an id that matches nothing still
                // returns true.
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
                    values.put("group_id", data.groupId);
                    values.put("title", data.title);
                    values.put("detail", data.detail);
                    Date createDate = new Date();
                    values.put("create_date",
                            new SimpleDateFormat(DATA_FORMAT).format(createDate));
                    Date updateDate = new Date();
                    values.put("update_date",
                            new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                    long result = database.insert("memo_table", null, values);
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
        boolean updateCheck = true;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                updateCheck = false;
            } else {
                ContentValues values = new ContentValues();
                values.put("group_id", data.groupId);
                values.put("title", data.title);
                values.put("detail", data.detail);
                Date updateDate = new Date();
                values.put("update_date",
                        new SimpleDateFormat(DATA_FORMAT).format(updateDate));
                // Only update_date is refreshed here, and create_date keeps its inserted value.
                // The affected-row count is ignored, so an id that matches nothing still returns
                // true.
                database.update("memo_table", values, "id=?",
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
        // This list stays empty when no memos exist. It becomes null only when the database is
        // closed or a read or parse fails.
        ArrayList<MemoData> longList = new ArrayList<MemoData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                longList = null;
            } else {
                Cursor cursor = database.query("memo_table",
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

                    MemoData data = new MemoData(id, groupId, title, detail,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                    longList.add(data);
                    cursor.moveToNext();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            longList = null;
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
        return longList;
    }

    // グループID
    public ArrayList<MemoData> getMemoList(int searchGroupId) {
        ArrayList<MemoData> longList = new ArrayList<MemoData>();
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            if (!database.isOpen()) {
                longList = null;
            } else {
                // The group id goes into the debug log before the query, so it is recorded even
                // when the query then fails.
                LogUtils.d(mContext, DatabaseManager.class, "getMemoList : searchGroupId = "
                        + searchGroupId);
                // update_date is stored as text, so this descending sort follows the character
                // order of DATA_FORMAT strings.
                Cursor cursor = database.query("memo_table",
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
                    longList.add(data);
                    cursor.moveToNext();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            longList = null;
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
        return longList;
    }

    // メモID
    public MemoData getMemo(int searchId) {
        MemoData data = null;
        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();
            // A closed database leaves data null without logging anything, so callers cannot tell
            // this case from a missing id.
            if (!database.isOpen()) {
            } else {
                Cursor cursor = database.query("memo_table",
                        null,
                        "id = ?",
                        new String[] {
                                searchId + ""
                        },
                        null,
                        null, null, null);
                cursor.moveToFirst();
                // Only the first matching row is read. Null comes back both when no row has this
                // id and when the read fails.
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

                    data = new MemoData(id, groupId, title, detail,
                            createDateFormat.parse(createDate), updateDateFormat.parse(updateDate));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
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

}
