package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each method opens its own database from the helper, runs in a transaction and closes it in
 * finally, so nothing stays open between calls. No exception escapes: every failure turns into
 * false or null after logging.
 */
public class DatabaseManager {

    // //////////////////////
    // //projectVariables////
    // //////////////////////

    private DatabaseHelper mDatabaseHelper; // DBヘルパー
    /**
     * Static, so it is shared by every instance; here it is used only as the context passed to
     * logging.
     */
    private static Context mContext; // コンテキスト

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
        SQLiteDatabase db = null;
        try {
            // A null helper throws here, is caught below and reported as false like any other
            // failure.
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // Returns true even when no row has this id, because the count of deleted rows is
                // not checked.
                db.delete("memo_table", "id=?",
                        new String[]{id + ""});
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteMemo", th); // ログ
        } finally {
            if (db != null) {
                try {
                    // endTransaction commits only when setTransactionSuccessful ran earlier;
                    // otherwise the work is rolled back. It has to come before close. A failure
                    // here is only logged, so a result already returned from the try block still
                    // stands.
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // Removes every memo whose group_id matches; no matches still gives true.
                // deleteMemoGroup removes only the group row, so the memos of a group go only
                // through this method.
                db.delete("memo_table", "group_id=?",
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen() && db.isOpen()) {
                ContentValues cv = new ContentValues();

                cv.put("name", memoGroupData.name);
                cv.put("icon_id", memoGroupData.iconNo);
                Date date = new Date();
                // The stored text must use exactly the pattern the getters parse with, or parse
                // throws and the reads return null.
                cv.put("create_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date));
                date = new Date();
                cv.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date));

                long memoId = db.insert("memo_group_table", null, cv);

                // SQLiteDatabase.insert returns -1 on failure; only then is the transaction left
                // uncommitted and false returned.
                if (memoId > -1) {
                    db.setTransactionSuccessful();
                    return true;
                } else {
                    LogUtils.e(mContext, DatabaseManager.class, "insertMemoGropu error occurred");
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
                // create_date is left as stored; only name, icon_id and update_date change.
                cv.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(date));

                // Returns true even when no row has this id, because the count of updated rows is
                // not checked.
                db.update("memo_group_table", /* table */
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
        SQLiteDatabase db = null;

        ArrayList<MemoGroupData> memoList = new ArrayList<MemoGroupData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                Cursor c = db.query("memo_group_table", /* table */
                        null, /* columns *///全てのカラム
                        null, /* selection */
                        null, /* selection args */
                        null, /* group by */
                        null, /* having */
                        null /* order by */
                );

                c.moveToFirst();
                // With no rows moveToFirst leaves the cursor after the last row, so an empty table
                // yields an empty list, not null.
                while (c.isAfterLast() == false) {
                    //メモグループデータ生成
                    MemoGroupData memoGroupData;
                    // getColumnIndex is looked up by name, so renaming a column in the table
                    // breaks all three readers.
                    int id = c.getInt(c.getColumnIndex("id"));
                    int iconNo = c.getInt(c.getColumnIndex("icon_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String createDate = c.getString(c.getColumnIndex("create_date"));
                    String updateDate = c.getString(c.getColumnIndex("update_date"));
                    // A new formatter is created for each row, since SimpleDateFormat keeps state
                    // while parsing.
                    SimpleDateFormat createSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //更新日をDate型に変換


                    // One row whose date text does not match the pattern makes parse throw, so the
                    // whole list comes back null, not a shorter list.
                    memoGroupData = new MemoGroupData(id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));
                    memoList.add(memoGroupData);
                    c.moveToNext();

                }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
                db.setTransactionSuccessful();
            } else {
                // null means the read did not happen, which callers can tell apart from an empty
                // list.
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                Cursor c = db.query("memo_group_table", /* table */
                        null, /* columns *///全てのカラム
                        "id = ?", /* selection */
                        new String[]{id + ""}, /* selection args */
                        null, /* group by */
                        null, /* having */
                        null /* order by */
                );

                c.moveToFirst();
                // A missing id falls through and returns null, the same value as an error, so
                // callers cannot tell the two apart.
                if (c.isAfterLast() == false) {
                    //メモグループデータ生成
                    MemoGroupData memoGroupData;
                    int _id = c.getInt(c.getColumnIndex("id"));
                    int iconNo = c.getInt(c.getColumnIndex("icon_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String createDate = c.getString(c.getColumnIndex("create_date"));
                    String updateDate = c.getString(c.getColumnIndex("update_date"));
                    SimpleDateFormat createSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //更新日をDate型に変換

                    memoGroupData = new MemoGroupData(_id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));

                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.setTransactionSuccessful();

                    return memoGroupData;
                } else {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // Ordering by id descending puts the highest id first, and that row is taken as
                // the latest group.
                Cursor c = db.query("memo_group_table", /* table */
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
                    SimpleDateFormat createSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //作成日をDate型に変換
                    SimpleDateFormat updateSdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss"); //更新日をDate型に変換

                    memoGroupData = new MemoGroupData(id, iconNo, name, createSdf.parse(createDate), updateSdf.parse(updateDate));

                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.setTransactionSuccessful();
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // Deletes only the group row; memos that point at this group stay unless
                // deleteMemoWithGroup is called too.
                db.delete("memo_group_table", "id=?",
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
}
