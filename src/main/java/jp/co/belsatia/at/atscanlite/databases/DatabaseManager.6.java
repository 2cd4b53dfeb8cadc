package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each method opens its own database, runs its work inside a transaction and ends that transaction
 * and closes the database in finally. Errors raised inside are logged and reported to the caller
 * as null or false.
 */
public class DatabaseManager {

    private DatabaseHelper mDatabaseHelper;

	private static Context mContext;


    /**
     * Get a list of remote control settings
     *
     * @return ArrayList<RemoconSettingData>
     */
    public ArrayList<RemoconSettingData> getRemoconSettingList() {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<RemoconSettingData> list = new ArrayList<RemoconSettingData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {

                //SQL execution
                c = db.query("remocon_setting_table", null, null, null, null, null, null);

                // Get value
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));
                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    // This pattern must match the one used when create_date and update_date are
                    // written in insertSmartRemoconSettingt and updateSmartRemoconSetting. If the
                    // two sides differ, stored rows stop parsing.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    // If any row's date does not parse, the ParseException is caught below, so the
                    // caller gets null rather than a list holding only the rows read so far.
                    RemoconSettingData data = new RemoconSettingData(id, type, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    list.add(data);
                    c.moveToNext();
                }
            } else {
                // A null result means the database was not open or an error occurred. No matching
                // rows gives an empty list instead.
                return null;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconSettingList", t);
            list = null;
        } finally {
            try {
                // Ending the transaction before closing lets it commit only if
                // setTransactionSuccessful was reached and roll back otherwise. Failures here are
                // only logged, so the value already chosen is still returned.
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
        SQLiteDatabase db = null;
        Cursor c = null;
        RemoconSettingData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query("remocon_setting_table", null, "type = ?", new String[]{"" + type}, null, null, null);

                // Get value
                c.moveToFirst();
                // Only the first row with this type is used. Any later rows with the same type are
                // ignored.
                if (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    // The parameter is overwritten with the value stored in the row.
                    type = c.getInt(c.getColumnIndex("type"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));
                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    data = new RemoconSettingData(id, type, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    // Returning here skips setTransactionSuccessful, but the finally block still
                    // ends the transaction and closes the database first.
                    return data;
                }


            } else {
                return null;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconSetting", t);
            data = null;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Throwable t) {
                LogUtils.e(mContext, DatabaseManager.class, "getRemoconSetting finally", t);
            }
        }
        // This is null when no row has this type, when the database was not open, or when reading
        // failed.
        return data;
    }

    /**
     * id Delete the remote control setting with the given id
     *
     * @return boolean
     */
    public boolean deleteRemoconSetting(int id) {
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            if (db.isOpen()) {
                //SQL execution
                db.delete("remocon_setting_table", "id=?", new String[]{"" + id});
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
        // Reached only when the delete ran without an exception.
        return true;
    }

	/**
	 * SmartRemoconSettingData Add a smart remote control setting
	 * @return boolean
	 */
	public boolean insertSmartRemoconSettingt(SmartRemoconSettingData settingData) {
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.beginTransaction();

			if (db.isOpen()) {
				// This repeats the check above, so its else branch is only taken if the database
				// closes between the two checks.
				if (db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("ipadress", settingData.ipAdress);
					cv.put("macadress", settingData.macAdress);

					// The create and update timestamps come from two separate Date objects, both
					// taken at the time of the insert.
					Date d = new Date();
					SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
					String s = f.format(d);
					cv.put("create_date", s);
					Date dUpdate = new Date();
					SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
					String sUpdate = fUpdate.format(dUpdate);
					cv.put("update_date", sUpdate);
					// insert data
					long rowNum = db.insert("smart_remocon_setting_table", null, cv);
					if (rowNum <= -1) {
						LogUtils.e(mContext, DatabaseManager.class, "insertSmartRemoconSetting error occurred");
						return false;
					}
				} else {
					return false;
				}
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
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The work runs in a transaction so that a failure before setTransactionSuccessful
            // leaves the table unchanged.
            db.beginTransaction();

            if (db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("ipadress", data.ipAdress);
                cv.put("macadress", data.macAdress);

                // Only update_date is refreshed. create_date keeps the value written at insert
                // time.
                Date dUpdate = new Date();
                SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                String sUpdate = fUpdate.format(dUpdate);
                cv.put("update_date", sUpdate);
                // Data update
                db.update("smart_remocon_setting_table", cv, "id=?", new String[]{"" + data.id});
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
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<SmartRemoconSettingData> list = new ArrayList<SmartRemoconSettingData>();
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query("smart_remocon_setting_table", null, null, null, null, null, null);

                // Get value
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));

                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SmartRemoconSettingData data = new SmartRemoconSettingData(id, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                    list.add(data);
                    c.moveToNext();
                }
            } else {
                return null;
            }

                // Reached only after every row has been read and converted.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            LogUtils.e(mContext, DatabaseManager.class, "getSmartRemoconSettingList", t);
            // Any failure while reading discards the rows already collected.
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
        SQLiteDatabase db = null;
        Cursor c = null;
        SmartRemoconSettingData data = null;
        try {
            db = mDatabaseHelper.getReadableDatabase();
            db.beginTransaction();

            if (db.isOpen()) {
                //SQL execution
                c = db.query("smart_remocon_setting_table", null, "id = ?", new String[]{"" + id}, null, null, null);

                // Get value
                c.moveToFirst();
                // When no row has this id, data stays null and the transaction is still marked
                // successful.
                if (!c.isAfterLast()) {
                    // The parameter is replaced with the id read from the row.
                    id = c.getInt(c.getColumnIndex("id"));
                    String ipAdress = c.getString(c.getColumnIndex("ipadress"));
                    String macAdress = c.getString(c.getColumnIndex("macadress"));

                    String stringCreateDate = c.getString(c.getColumnIndex("create_date"));
                    String stringUpdateDate = c.getString(c.getColumnIndex("update_date"));


                    SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    SimpleDateFormat fUpdate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                    data = new SmartRemoconSettingData(id, ipAdress, macAdress, f.parse(stringCreateDate), fUpdate.parse(stringUpdateDate));
                }
            } else {
                return null;
            }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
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
        // This is null when no row matches, when the database was not open, or when reading
        // failed.
        return data;
    }
}
