package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Manages the application's SQLite data.
 * The remocon group and remocon command accessors read, insert, update and delete rows,
 * each wrapped in a transaction with logged error handling.
 */
public class DatabaseManager {

    /**
     * Used in the code shown only as the context passed to LogUtils when errors are logged.
     */
    private static Context mContext;
    private DatabaseHelper mDatabaseHelper;

    /**
     * (グループデータ)get remocon data
     */
    public RemoconGroupData getRemoconGroupData(int id) {

        RemoconGroupData data = null;

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            // The transaction is begun before the isOpen check. An early return still runs
            // finally, which ends the transaction and closes the database.
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            cursor = database.query("remocon_group_table", null, "id = ?", new String[]{ id  + "" }, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                int groupId = cursor.getInt(cursor.getColumnIndex("remocon_id"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));

                // Dates are kept as text in the pattern "yyyy/MM/dd/ hh:mm:ss", the same one the
                // insert and update methods write. A stored value in any other shape makes parse
                // throw, and the catch turns that into a null result.
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );
                SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );

                data = new RemoconGroupData(_id, type, macAdress, groupId, name, icon, formatter.parse(createDate), formatter2.parse(updateDate));
            }

            // The cursor is closed before finally closes the database it reads from.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // For a read, committing or rolling back changes nothing. The call just lets
            // endTransaction finish without a rollback.
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupData", e);
            data = null;

        } finally {
            // The transaction is ended before the database is closed. Errors here are only logged,
            // so they never replace the value the method returns.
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

        RemoconGroupData data = null;

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            // Descending id order puts the highest id first, so "latest" here means the largest
            // id, not the newest create_date.
            cursor = database.query("remocon_group_table", null, null, null, null, null, "id DESC");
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

                SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );
                SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );

                data = new RemoconGroupData(id, type, macAdress, groupId, name, icon, formatter.parse(createDate), formatter2.parse(updateDate));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            database.setTransactionSuccessful();

        } catch (Throwable e) {
            LogUtils.e(mContext, DatabaseManager.class, "getRemoconGroupLately", e);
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

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getWritableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return false;
            }

            String whereClause = "id=?";
            String[] whereArgs = {id + ""};
            // The number of deleted rows is ignored, so an id that matches no row still returns
            // true.
            database.delete("remocon_group_table", whereClause, whereArgs);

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
                // create_date and update_date come from two separate Date objects, so the two
                // stamps can differ by a second if a second boundary passes between them.
                Date nowDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                String time=dateFormat.format(nowDate);

                values.put("create_date", time);

                nowDate = new Date();
                dateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
                time=dateFormat.format(nowDate);

                values.put("update_date", time);

                long result = database.insert("remocon_command_table", null, values);

                // insert returns -1 on failure. Returning false before setTransactionSuccessful
                // makes endTransaction in finally roll the transaction back.
                if (result <= -1) {
                    LogUtils.e(mContext, DatabaseManager.class, "insertRemoconCommand error occurred");
                    return false;
                }
            }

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
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
            String time=dateFormat.format(nowDate);

            // Only update_date is refreshed; create_date is left as it was stored at insert.
            values.put("update_date", time);

            // The row is chosen by command.id. If no row has that id, nothing changes and the
            // method still returns true.
            database.update("remocon_command_table", values, "id=?", new String[]{command.id + ""});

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

        // An empty table yields an empty list. Null is returned only when the database is not open
        // or an error occurs, and then any rows already read are dropped.
        ArrayList<RemoconCommandData> dataList = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            database.beginTransaction();

            if (!database.isOpen()) {
                return null;
            }

            Cursor cursor = null;
            cursor = database.query("remocon_command_table", null, null, null, null, null, null);
            cursor.moveToFirst();
            // Each row is built and added before moveToNext. A parse error on any row abandons the
            // whole list.
            while (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int layoutNo = cursor.getInt(cursor.getColumnIndex("layout_no"));
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                String macAdress = cursor.getString(cursor.getColumnIndex("macadress"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int command = cursor.getInt(cursor.getColumnIndex("command"));
                String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));

                SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );
                SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy/MM/dd/ hh:mm:ss" );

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
}
