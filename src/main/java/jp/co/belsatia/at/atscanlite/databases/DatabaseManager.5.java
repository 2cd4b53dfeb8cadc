package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * SQLiteManager
 * This class provides access to SQLite DB.
 */
public class DatabaseManager {
    /**
     * Only passed to LogUtils for error reports. It is static, so every instance shares it.
     */
    private static Context mContext = null;
    /**
     * Every method opens the database through this helper and closes it in its finally block, so
     * no connection outlives a single call. If the helper is null, the resulting exception is
     * caught and the method reports failure.
     */
    private DatabaseHelper mDatabaseHelper = null;

    // HOMEの配置の管理データを取得。
    /**
     * HOMEの配置の管理データを取得。
     *
     * @return array
     */
    public ArrayList<HomeIconData> getHomeIconLayoutListAllData() {
        // Callers must tell the two outcomes apart. An empty list means there were no rows, while
        // null means the database was not open or reading failed part way.
        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mDatabaseHelper.getReadableDatabase();
            // The transaction is begun before the open check, so the finally block can call
            // endTransaction on any non-null db, including on the closed-database path.
            db.beginTransaction();
            if (db.isOpen()) {
                // Rows come back sorted by home_no ascending, and the returned list keeps that
                // order.
                c = db.query("home_icon_layout_table", null, null, null, null, null, "home_no");

                c.moveToFirst();
                // The loop is bounded by getCount with one moveToNext per pass. Zero rows skips
                // it, and the cursor is never read past its end.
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

                    // This pattern must be identical to the one insert and update use when writing
                    // dates. Text that does not match makes parse throw, and the whole list is
                    // dropped as null rather than skipping the bad row.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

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

                // Reached only when every row parsed. Any exception jumps to catch and then
                // finally without this mark.
                db.setTransactionSuccessful();
            } else {
                dataArray = null;
            }
        } catch (Throwable th) {
            LogUtils.e(mContext, DatabaseManager.class, "getHomeIconLayoutListAllData", th);
            dataArray = null;
        } finally {
            try {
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
        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The int is turned into a string bind argument, so category 3 becomes "3", which
                // SQLite compares against the type column.
                c = db.query("home_icon_layout_table", null, "type = ?", new String[]{"" + catagory}, null, null, "home_no");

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

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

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
        SQLiteDatabase db = null;
        Cursor c = null;

        ArrayList<HomeIconData> dataArray = new ArrayList<>();
        try {

            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // A row is returned only when its type and its releative_id both match the
                // arguments.
                c = db.query("home_icon_layout_table", null, "type = ? AND releative_id = ?", new String[]{"" + catagory, "" + releativeId}, null, null, "home_no");

                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    int icon = c.getInt(c.getColumnIndex("icon_no"));
                    int no = c.getInt(c.getColumnIndex("home_no"));
                    int releativeid = c.getInt(c.getColumnIndex("releative_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String facebookId = c.getString(c.getColumnIndex("facebook_account"));
                    String createDateString = c.getString(c.getColumnIndex("create_date"));
                    String updateDateString = c.getString(c.getColumnIndex("update_date"));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");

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
        SQLiteDatabase db = null;

        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                // The count of deleted rows is not checked, so an id with no matching row still
                // ends in true.
                db.delete("home_icon_layout_table", "id=?", new String[]{"" + deleteId});
                db.setTransactionSuccessful();
            } else {
                // Returning here still runs finally, which ends the transaction and closes the
                // database.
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

                    // Each timestamp is taken and formatted separately, so create_date and
                    // update_date can differ when a second boundary falls between them.
                    Date date = new Date();
                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    String time1 = f.format(date);
                    values.put("create_date", time1);

                    Date date2 = new Date();
                    SimpleDateFormat f2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    String time2 = f2.format(date2);
                    values.put("update_date", time2);

                    long recordId = db.insert("remocon_setting_table", null, values);
                    // SQLiteDatabase.insert returns -1 on failure. Only a real row id marks the
                    // transaction successful.
                    if (recordId > (long) -1) {
                        // Record Id exists
                        db.setTransactionSuccessful();
                    } else {
                        LogUtils.e(mContext, DatabaseManager.class, "insertRemoconSettingt error occurred");
                        // The finally block then ends the transaction without the success mark, so
                        // nothing from this call is kept.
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
        return true;
    }

    /**
     * Wif masterの設定データを保存
     *
     * @param remoconSettingData
     * @return true/false
     */
    public boolean updateRemoconSetting(RemoconSettingData remoconSettingData) {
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
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                String time = f.format(date);
                // Only update_date is refreshed here. create_date keeps the value written at
                // insert.
                values.put("update_date", time);

                // The row is matched by id alone, and the number of updated rows is not checked,
                // so an unknown id still returns true.
                db.update("remocon_setting_table", values, "id=?", new String[]{"" + remoconSettingData.id});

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
}
