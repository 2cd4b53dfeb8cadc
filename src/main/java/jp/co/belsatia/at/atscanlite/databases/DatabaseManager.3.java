package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.FacebookTokenData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Wraps the token and friend tables. Each method opens its own handle, works inside one
 * transaction and ends and closes it in finally, so no handle outlives a call. Failures are logged
 * and reported as false or null, never thrown.
 */
public class DatabaseManager {
    private DatabaseHelper mDatabaseHelper;
    private static Context mContext;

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

            ContentValues values = new ContentValues();
            values.put("auth_token", data.authToken);
            values.put("name", data.name);
            values.put("account", data.account);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            Date date = new Date();
            // Dates are stored as text in this pattern, and the read methods parse them back with
            // the same pattern. A change here must be matched there.
            values.put("expired_date", simpleDateFormat1.format(data.expriedDate));
            // Both columns use the same Date, so create_date and update_date hold the same
            // instant.
            values.put("create_date", simpleDateFormat1.format(date));
            values.put("update_date", simpleDateFormat2.format(date));
            long ret = db.insert("facebook_token_table", null, values);
            if (ret <= -1) {
                LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken error occurred");
                return false;
            }
            // endTransaction commits only after this call. Every early return above it rolls the
            // insert back.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "insertFacebookToken", e);
            return false;
        } finally {
            try {
                if (null != db) {
                    // The transaction must end before close. Without the success mark set, ending
                    // it rolls back.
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
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            Date date = new Date();
            values.put("expired_date", simpleDateFormat1.format(data.expriedDate));
            // create_date is rewritten with the current time as well, so after an update it equals
            // update_date.
            values.put("create_date", simpleDateFormat1.format(date));
            values.put("update_date", simpleDateFormat2.format(date));
            // The row is matched by data.id alone.
            String whereClause = "id = " + data.id;
            long ret = db.update("facebook_token_table", values, whereClause, null);
            // update returns the number of rows changed. Zero means no row has this id, which
            // counts as failure, so the transaction is not committed.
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

    public FacebookTokenData getFacebookToken() {
        SQLiteDatabase db = null;
        FacebookTokenData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            // Reads also run inside a transaction. It is marked successful at the end, and finally
            // ends it.
            db.beginTransaction();
            if(!db.isOpen()) {
                return null;
            }

            Cursor cursor = db.query("facebook_token_table", null, null, null, null, null, null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and data stays null.
            cursor.moveToFirst();
            // Only the first row is read
            while(!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String authToken = cursor.getString(cursor.getColumnIndex("auth_token"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat exprieFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                String createDateStr = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDateStr = cursor.getString(cursor.getColumnIndex("update_date"));
                String expiredDate = cursor.getString(cursor.getColumnIndex("expired_date"));
                // A stored date that does not match the pattern makes parse throw. The catch below
                // then returns null rather than a half-filled object.
                Date exprie = exprieFormat.parse(expiredDate);
                Date createDate = createDateFormat.parse(createDateStr);
                Date updateDate = updateDateFormat.parse(updateDateStr);
                data = new FacebookTokenData(id, authToken, name, account, exprie, createDate, updateDate);
                break;
            }
            // The cursor is closed only on this path. When an exception is thrown above, this line
            // is skipped.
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
        // Null when the table is empty or when reading failed.
        return data;
    }

    public boolean deleteFacebookToken() {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if(!db.isOpen()) {
                return false;
            }

            // A null where clause removes every row. The method returns true even when the table
            // was already empty.
            db.delete("facebook_token_table", null, null);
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
            SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            values.put("create_date", createDateFormat.format(createDate));
            // This Date is taken separately from createDate. Since both are formatted to whole
            // seconds, the two strings usually match.
            Date updateDate = new Date();
            SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            values.put("update_date", updateDateFormat.format(updateDate));
            long ret = db.insert("facebook_friend_table", null, values);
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
            SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            values.put("update_date", updateDateFormat.format(updateDate));
            // The changed-row count is ignored here, so an id with no matching row still returns
            // true.
            db.update("facebook_friend_table", values, "id=?", new String[]{""+friendData.id});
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
     * Returns an empty list when the table has no rows and null on any error, so callers must tell
     * the two apart.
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

            Cursor cursor = db.query("facebook_friend_table", null, null, null, null, null, null);
            cursor.moveToFirst();
            // With no rows this loop never runs and the empty list is returned.
            while(!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String account = cursor.getString(cursor.getColumnIndex("friend_account"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                // One row with an unparsable date discards the whole list, and the method returns
                // null.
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

}
