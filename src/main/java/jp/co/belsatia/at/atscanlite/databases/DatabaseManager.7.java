package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each public method opens its own database from the helper, runs its work inside one transaction
 * and closes the database again before returning. Errors are logged and never thrown: writers
 * report them as false, readers as null.
 */
public class DatabaseManager {

    /**
     * Used here only as the context passed to LogUtils.
     */
    private static Context mContext;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Returns true once the delete statement has run, even when no row had this id, so true does
     * not mean a row was removed.
     */
    public boolean deleteSmartRemoconSetting(int remoconId) {
        SQLiteDatabase database = null;
        boolean ret = false;
        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database != null && database.isOpen()) {
                database.delete("smart_remocon_setting_table",
                        "id=?", new String[]{remoconId + ""});
                database.setTransactionSuccessful();
                ret = true;
            }
        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "deleteSmartRemoconSetting", e);
        } finally {
            try {
                if (database != null) {
                    // endTransaction commits only if setTransactionSuccessful was reached; after
                    // any exception the work is rolled back before the close.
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
     * Removes every row whose macadress equals mac, which may be several rows. As with the id
     * overload, true only means the statement ran.
     */
    public boolean deleteSmartRemoconSetting(String mac) {
        SQLiteDatabase database = null;
        boolean ret = false;

        try {
            database =  mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (database != null && database.isOpen()) {
                database.delete("smart_remocon_setting_table", "macadress=?", new String[]{mac});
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
     * Stamps create_date and update_date with the current time. Returns false, leaving nothing
     * inserted, when the insert fails or throws.
     */
    public boolean insertRemoconGroup(RemoconGroupData data) {
        boolean ret = false;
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
                // This pattern must stay identical to the one the list readers parse with. If they
                // differ, every read of this row fails and the whole list comes back null.
                contentValues.put("create_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(createDate));
                // This is a second clock read, so update_date can be one second later than
                // create_date when a second boundary passes between the two reads.
                Date updateDate = new Date();
                contentValues.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(updateDate));
                nDownLoadId = database.insert("remocon_group_table", null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure. Skipping setTransactionSuccessful
                // here makes the endTransaction in finally roll the insert back.
                if (nDownLoadId <= -1) {
                    //エラー
                    LogUtils.e(mContext, DatabaseManager.class, "insertRemoconGroup error occurred");
                    ret = false;
                } else {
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
     * Rewrites every column but create_date for the row whose id is data.id. True is returned even
     * when no row has that id.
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
                contentValues.put("update_date", new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss").format(updateDate));
                database.update("remocon_group_table", contentValues,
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
     * Returns an empty list for an empty table, and null on any failure. Callers must tell these
     * two cases apart.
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
                Cursor cursor = database.query("remocon_group_table", null, null, null, null, null, null);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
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
                    // These are local formatters, one per row, so no SimpleDateFormat instance is
                    // ever shared between calls.
                    SimpleDateFormat date1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat date2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    // The constructor takes its arguments in a different order from the column
                    // reads above: id, type, macadress, remocon_id, name, icon, then the two
                    // dates. A date that does not match the pattern throws here, and the whole
                    // list becomes null.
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
            // A single bad row discards the rows already read, so the result is all rows or null,
            // never part of the list.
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
     * Filters on the type column. An empty list means no row has that type, and null means the
     * read failed.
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
                Cursor cursor = database.query("remocon_group_table", null,
                        "type = ?" , new String[] { type + ""}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int type_ = cursor.getInt(cursor.getColumnIndex("type"));
                    String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                    int remoconId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                    String strCreateDate = cursor.getString(cursor.getColumnIndex("create_date"));
                    String strUpdateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                    SimpleDateFormat date1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat date2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    RemoconGroupData data = new RemoconGroupData(id, type_, macAdress, remoconId, name, icon, date1.parse(strCreateDate), date2.parse(strUpdateDate));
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
     * Matches rows on both type and macadress. The failure log uses the same tag as the unfiltered
     * getRemoconGroupList.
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
                Cursor cursor = database.query("remocon_group_table", null,
                        "type = ? AND macadress = ?" , new String[] { type + "",  macAdress}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int type_ = cursor.getInt(cursor.getColumnIndex("type"));
                    String macAdress_ = cursor.getString(cursor.getColumnIndex("macadress"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                    int remoconId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                    String strCreateDate = cursor.getString(cursor.getColumnIndex("create_date"));
                    String strUpdateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                    SimpleDateFormat date1 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat date2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    RemoconGroupData data = new RemoconGroupData(id, type_, macAdress_, remoconId, name, icon, date1.parse(strCreateDate), date2.parse(strUpdateDate));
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
}
