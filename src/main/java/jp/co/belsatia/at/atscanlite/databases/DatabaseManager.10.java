package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * Each method opens its own connection from mDatabaseHelper, wraps the work in one transaction,
 * and closes the connection before returning.
 */
public class DatabaseManager
{
	private DatabaseHelper mDatabaseHelper;
	private static Context mContext;
	
	/*!
	 コマンドグループに含まれるコマンドデータを全て削除する
     @method
     @param groupId   ： コマンドグループID
     @result boolean    ： true..成功 false..失敗
	 */
	public boolean deleteRemoconCommandWithGroup(int groupId)
	{
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			// The transaction commits only if setTransactionSuccessful runs before endTransaction
			// in finally. Every early return or exception rolls it back.
			database.beginTransaction();

			if (database.isOpen()) {

				// Returns true even when no row has this group_id.
				database.delete("remocon_command_table", "group_id=?", new String[] {"" + groupId});

				database.setTransactionSuccessful();
			} else {

				return false;
			}
		} catch (Throwable e) {
			LogUtils.e(mContext, DatabaseManager.class, "deleteRemoconCommandWithGroup", e);
			return false;
		} finally {
			// The finally block also runs after the early returns inside try, so the connection is
			// closed on every path. Errors while closing are only logged and do not change the
			// result.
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

				// This pattern must stay identical to the one the getters use to parse. A stored
				// text that fails to parse makes those getters return null.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				String currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("create_date", currentDateText);

				// A second Date is read, so update_date can be later than create_date by the time
				// between the two calls.
				currentDate = new Date();
				currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("update_date", currentDateText);
				// insert reports failure as -1 rather than throwing. Returning here skips
				// setTransactionSuccessful, so nothing is committed.
				if(database.insert("macro_group_table", null, contentValues) <= -1) {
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
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();

			if (database.isOpen()) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("name", macroGroupData.name);
				Date currentDate = new Date();
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				String currentDateText = simpleDateFormat.format(currentDate);
				contentValues.put("update_date", currentDateText);

				// Only name and update_date change, and create_date is kept. The result is true
				// even when no row has this id.
				database.update("macro_group_table", contentValues, "id=?",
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
		SQLiteDatabase database = null;
		ArrayList<MacroGroupData> macroGroups = new ArrayList<MacroGroupData>();
		MacroGroupData macroGroup = null;

		try {
			// The read methods still open a transaction so they follow the same commit and close
			// pattern as the writers.
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			// A null result means failure. An empty table gives an empty list instead.
			if(!database.isOpen()) {
				return null;
			}
			Cursor cursor = database.query("macro_group_table", null, null, null, null, null, null);

			cursor.moveToFirst();

			// If any row has a date that does not parse, the whole call returns null rather than a
			// partial list.
			while (cursor.isAfterLast() == false) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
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
		SQLiteDatabase database = null;
		MacroGroupData macroGroup = null;

		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			if(!database.isOpen()) {
				return macroGroup;
			}
			// id is matched as a bound string argument. Only the first matching row is read.
			Cursor cursor = database.query("macro_group_table", null, "id = ?", new String[] {"" + searchId  }, null, null, null, null);

			cursor.moveToFirst();

			// Stays null when no row matches. Any error, including a date parse failure, also
			// gives null.
			if (cursor.isAfterLast() == false) {
				int tempId = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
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
		SQLiteDatabase database = null;
		MacroGroupData macroGroup = null;

		try {
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			if(!database.isOpen()) {
				return macroGroup;
			}

			// The highest id is taken as the most recently created group. This holds only while
			// ids keep increasing on insert.
			Cursor cursor = database.query("macro_group_table", null, null, null, null, null, "id DESC");

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				int tempId = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateData = cursor.getString(cursor.getColumnIndex("update_date"));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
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
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();

			if (database.isOpen()) {

				// Only macro_group_table is touched. The result is true even when no row has this
				// id.
				database.delete("macro_group_table", "id=?", new String[] {"" + id});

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
	
}
