package jp.co.belsatia.at.atscanlite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

public class DatabaseManager {

	private static Context mContext;

	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Facebookフレンドテーブルからデータを1件取得する
	 */
	public FacebookFriendData getFacebookFriend(final int searchId) {
		SQLiteDatabase database = null;
		FacebookFriendData facebookFrienddata = null;
		try {
			database = mDatabaseHelper.getReadableDatabase();
			// The transaction starts before the isOpen check. An early return still reaches
			// finally, which ends the transaction as failed and closes the database.
			database.beginTransaction();
			
			if (!database.isOpen()) return null;
			
			String selection = "id = ?";
			String[] selectionArgs = {"" + searchId};
			Cursor cursor = database.query("facebook_friend_table", null, selection, selectionArgs, null, null, null);
			cursor.moveToFirst();
			
			if (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String friendAccount = cursor.getString(cursor.getColumnIndex("friend_account"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
				String message = cursor.getString(cursor.getColumnIndex("message"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
				String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
				// Stored dates must match this exact pattern. If one fails to parse, the catch
				// below makes the whole call return null, the same result as when no row has the
				// id.
				SimpleDateFormat formatCreateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				facebookFrienddata = new FacebookFriendData(
						id, friendAccount, name, image, message, title,
						formatCreateDate.parse(createDate), formatUpdateDate.parse(updateDate)
						);
			} else {
				facebookFrienddata = null;
			}
			// This close is skipped if a read above throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();		
			}
			database.setTransactionSuccessful();
			
		} catch (Throwable e) {
			// Any Throwable, including one from a missing column or a bad date, turns into a null
			// result rather than propagating.
			LogUtils.e(mContext, DatabaseManager.class, "getFacebookFriend", e);
			facebookFrienddata = null;
		} finally {
			try {
				if (database != null) {
					// endTransaction must run before close, because the transaction was begun on
					// this connection. Without a prior setTransactionSuccessful, such as after the
					// isOpen early return or an exception, it rolls back. Errors here are only
					// logged, so the value already chosen is still returned.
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
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			
			// A null where clause removes every row of the table.
			database.delete("facebook_friend_table", null, null);

			// トランザクション
			database.setTransactionSuccessful();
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
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			
			String whereClouse = "id=?";
			String[] strs = {"" + id};
			// Returns true even when no row has this id, because the deleted count is not checked.
			database.delete("facebook_friend_table", whereClouse, strs);

			// トランザクション
			database.setTransactionSuccessful();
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
		boolean result = false;
		SQLiteDatabase database = null;
		try {
			database = mDatabaseHelper.getWritableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return result;
			if (!database.isOpen()) return result;
			
			// データの登録
			ContentValues values = new ContentValues();
			// Any Throwable, including a null data, is caught below and reported as false.
			values.put("name", data.name);
			values.put("type", data.type);
			values.put("icon_no", data.icon);
			values.put("home_no", data.no);
			values.put("facebook_account", data.facebookId);
			values.put("releative_id", data.releativeId);
			
			// create_date and update_date are both set to the insert time, using the same pattern
			// the readers parse.
			Date createDate = new Date();
			SimpleDateFormat formatCreateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
			values.put("create_date", formatCreateDate.format(createDate));
			
			Date updateDate = new Date();
			SimpleDateFormat formatUpdateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
			values.put("update_date", formatUpdateDate.format(updateDate));
			
			// insert returns -1 on failure. In that case the transaction is not marked successful,
			// so nothing is kept and false is returned.
			if (database.insert("home_icon_layout_table", null, values) > -1) {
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
			
			// Only update_date is refreshed on update; create_date keeps its inserted value.
			Date updateDate = new Date();
			SimpleDateFormat formatUpdateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
			values.put("update_date", formatUpdateDate.format(updateDate));
			
			String where = "id=?";
			String[] strs = {"" + data.id};
			// The affected row count is not checked. If no row has data.id, this still returns
			// true.
			database.update("home_icon_layout_table", values, where, strs);
			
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
		SQLiteDatabase database = null;
		// No matching rows yield an empty list. Only a failure yields null, so callers can tell
		// the two apart.
		ArrayList<HomeIconData> list = new ArrayList<HomeIconData>();
		try{
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return null;
		
			// Rows with a negative home_no are excluded. The rest are returned in ascending
			// home_no order.
			String selection = "home_no >= ?";
			String[] selectionArgs = {"0"};
			Cursor cursor = database.query(
											"home_icon_layout_table",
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
				
				SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				// One unparseable create_date or update_date discards the whole list, and null is
				// returned.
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
		SQLiteDatabase database = null;
		HomeIconData data = null;
		
		try{
			database = mDatabaseHelper.getReadableDatabase();
			database.beginTransaction();
			
			if (!database.isOpen()) return null;
			
			Cursor cursor = database.query(
											"home_icon_layout_table",
											null,
											null,
											null,
											null,
											null,
											"id DESC"
										  );
			
			cursor.moveToFirst();
			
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
				
				SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				SimpleDateFormat formatUpdateDate = new SimpleDateFormat("yyyy/MM/dd/ hh:mm:ss");
				
				// As with the list reader, a bad date in this row makes the call return null.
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
}
