/*
 * Defines the SQLite schema for the app's local store and lets SQLiteOpenHelper create it. The
 * framework calls onCreate the first time the file is opened. onCreate runs one private builder
 * per table, and each builder joins a CREATE TABLE IF NOT EXISTS statement from the name and
 * column constants in DatabeseTables, then executes it. onUpgrade reruns the same builders, so
 * existing tables are left as they are and only missing ones are added. The public drop methods
 * remove tables by feature group, and nothing in this class calls them.
 */
package jp.co.belsatia.at.atscanlite.databases;

import static jp.co.belsatia.at.atscanlite.databases.DatabeseTables.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name used by the single-argument constructor; SQLiteOpenHelper places it in the app's
	 * default database directory.
	 */
	public static final String DB_FILE_NAME = "atscan.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on
	 * an existing file whose stored version is lower. Lowering it below the stored version makes
	 * opening fail, because onDowngrade is not overridden here.
	 */
	private static final int VERSION = 1;
	
	
	/**
	 * Lets the caller pick the file name, cursor factory and version instead of the defaults;
	 * onCreate and onUpgrade below then apply to that file in the same way.
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens DB_FILE_NAME at VERSION with the default cursor factory (null).
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_FILE_NAME, null, VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet, inside a transaction it
	 * opens itself, so an exception from any builder rolls back every table created before it. No
	 * statement declares a foreign key, so SQLite does not depend on the order of these calls.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// エラーテーブル作成
		createErrorLogTable(db);
		
		// メモテーブル作成
		createMemoTable(db);
		// メモグループ作成
		createMemoGroupTable(db);
		
		// Facebookトークンテーブル作成
		createFacebookTokenTable(db);
		// Facebook経由のフレンド参照テーブル作成
		createFacebookFriendTable(db);

		// ホームアイコンレイアウトテーブル作成
		createHomeIconLayoutTable(db);
		
		// リモコン設定テーブル作成
		createRemoconSettingTable(db);
		// スマートフォンリモコン設定テーブル作成
		createSmartRemoconSettingTable(db);
		
		// リモコングループテーブル作成
		createRemoconGroupTable(db);
		// リモコンコマンド情報テーブル作成
		createRemoconCommandTable(db);

		// マクログループテーブル作成
		createMacroGroupTable(db);
		// マクロコマンドテーブル作成
		createMacroCommandTable(db);
	}

	/**
	 * Any version change lands here and simply reruns onCreate; oldVersion and newVersion are
	 * ignored. Because every builder uses IF NOT EXISTS, a table already in the file keeps its old
	 * columns and rows. A column added to an existing builder therefore reaches only files where
	 * that table is missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
	/**
	 * エラーログテーブル初期化
	 * @param db{@link SQLiteDatabase}
	 */
	public void dropErrorLogTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + ERROR_LOG_TABLE_NAME);
	}
	
	/**
	 * メモテーブル初期化
	 * @param db{@link SQLiteDatabase}
	 */
	public void dropMemoTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + MEMO_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MEMO_GROUP_TABLE_NAME);
	}
	
	/**
	 * Facebookテーブル初期化
	 * @param db{@link SQLiteDatabase}
	 */
	public void dropFacebookTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + FACEBOOK_TOKEN_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + FACEBOOK_FRIEND_TABLE_NAME);
	}

	/**
	 * ホーム画面テーブル初期化
	 * @param db{@link SQLiteDatabase}
	 */
	public void dropHomeIconLayout(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + HOME_ICON_LAYOUT_TABLE_NAME);
	}
	
	/**
	 * リモコン・マクロ関連のテーブルを初期化
	 * @param db{@link SQLiteDatabase}
	 */
	public void dropRemocon(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + MACRO_COMMAND_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MACRO_GROUP_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + REMOCON_COMMAND_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + REMOCON_GROUP_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + REMOCON_SETTING_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SMART_REMOCON_SETTING_TABLE_NAME);
	}
	
	/**
	 * ERRORメッセージテーブル作成.
	 * @param database{@link SQLiteDatabase}
	 */
	private void createErrorLogTable(SQLiteDatabase database) {
		// Every column fragment except the last ends with a comma, and ")" follows the last one. A
		// new column must keep that pattern or the statement is malformed SQL.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + ERROR_LOG_TABLE_NAME + "(");
		// An INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert that omits it gets
		// the next free key, for example 1 in an empty table.
		sb.append(ERROR_LOG_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(ERROR_LOG_TABLE.CLASS_NAME + " TEXT,");
		sb.append(ERROR_LOG_TABLE.MESSAGE + " TEXT,");
		sb.append(ERROR_LOG_TABLE.EXCEPTION + " TEXT,");
		// Dates are plain TEXT and SQLite checks no format, so sorting on them is string order of
		// whatever writers store.
		sb.append(ERROR_LOG_TABLE.CREATE_DATE + " TEXT,");
		sb.append(ERROR_LOG_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}
	
	/**
	 * メモテーブル新規作成.
	 * @param database{@link SQLiteDatabase}
	 */
	private void createMemoTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + MEMO_TABLE_NAME + "(");
		sb.append(MEMO_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		// Group id is a bare INTEGER with no REFERENCES clause, so SQLite neither checks that the
		// group exists nor touches memos when a group row is deleted.
		sb.append(MEMO_TABLE.GROUP_ID + " INTEGER,");
		sb.append(MEMO_TABLE.TITLE + " TEXT,");
		sb.append(MEMO_TABLE.DETAIL + " TEXT,");
		sb.append(MEMO_TABLE.CREATE_DATE + " TEXT,");
		sb.append(MEMO_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}


	/**
	 * メモグループテーブル新規作成.
	 * @param database{@link SQLiteDatabase}
	 */
	private void createMemoGroupTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + MEMO_GROUP_TABLE_NAME + "(");
		sb.append(MEMO_GROUP_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(MEMO_GROUP_TABLE.NAME + " TEXT,");
		sb.append(MEMO_GROUP_TABLE.ICON_ID + " INTEGER,");
		sb.append(MEMO_GROUP_TABLE.CREATE_DATE + " TEXT,");
		sb.append(MEMO_GROUP_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}


	/**
	 * FACEBOOKトークンテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createFacebookTokenTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + FACEBOOK_TOKEN_TABLE_NAME + "(");
		sb.append(FACEBOOK_TOKEN_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(FACEBOOK_TOKEN_TABLE.NAME + " TEXT,");
		sb.append(FACEBOOK_TOKEN_TABLE.ACCOUNT + " TEXT,");
		sb.append(FACEBOOK_TOKEN_TABLE.AUTH_TOKEN + " TEXT,");
		// Expiry is stored as TEXT like the other dates, and SQLite does not compare it to the
		// current time.
		sb.append(FACEBOOK_TOKEN_TABLE.EXPIRED_DATE + " TEXT,");
		sb.append(FACEBOOK_TOKEN_TABLE.CREATE_DATE + " TEXT,");
		sb.append(FACEBOOK_TOKEN_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	/**
	 * Facebookフレンド参照テーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createFacebookFriendTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + FACEBOOK_FRIEND_TABLE_NAME + "(");
		sb.append(FACEBOOK_FRIEND_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(FACEBOOK_FRIEND_TABLE.FRIEND_ACCOUNT + " TEXT,");
		sb.append(FACEBOOK_FRIEND_TABLE.NAME + " TEXT,");
		sb.append(FACEBOOK_FRIEND_TABLE.IMAGE + " BLOG,");
		sb.append(FACEBOOK_FRIEND_TABLE.MESSAGE + " TEXT,");
		sb.append(FACEBOOK_FRIEND_TABLE.TITLE + " TEXT,");
		sb.append(FACEBOOK_FRIEND_TABLE.CREATE_DATE + " TEXT,");
		sb.append(FACEBOOK_FRIEND_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
		
	}

	/**
	 * ホームアイコンレイアウトテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createHomeIconLayoutTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + HOME_ICON_LAYOUT_TABLE_NAME + "(");
		sb.append(HOME_ICON_LAYOUT_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		// TYPE, ICON_NO and HOME_NO are unconstrained INTEGER columns, so any value, including
		// duplicates across rows, is accepted.
		sb.append(HOME_ICON_LAYOUT_TABLE.TYPE + " INTEGER,");
		sb.append(HOME_ICON_LAYOUT_TABLE.NAME + " TEXT,");
		sb.append(HOME_ICON_LAYOUT_TABLE.ICON_NO+ " INTEGER,");
		sb.append(HOME_ICON_LAYOUT_TABLE.HOME_NO+ " INTEGER,");
		sb.append(HOME_ICON_LAYOUT_TABLE.FACEBOOK_ACCOUNT + " TEXT,");
		sb.append(HOME_ICON_LAYOUT_TABLE.RELEATIVE_ID + " INTEGER,");
		sb.append(HOME_ICON_LAYOUT_TABLE.CREATE_DATE + " TEXT,");
		sb.append(HOME_ICON_LAYOUT_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}


	/**
	 * リモコン設定テーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createRemoconSettingTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + REMOCON_SETTING_TABLE_NAME + "(");
		sb.append(REMOCON_SETTING_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(REMOCON_SETTING_TABLE.TYPE + " INTEGER,");
		sb.append(REMOCON_SETTING_TABLE.MACADRESS + " TEXT,");
		sb.append(REMOCON_SETTING_TABLE.IPADRESS + " TEXT,");
		sb.append(REMOCON_SETTING_TABLE.CREATE_DATE + " TEXT,");
		sb.append(REMOCON_SETTING_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	/**
	 * スマートフォンリモコン設定テーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createSmartRemoconSettingTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		// Same columns as the remocon setting table except TYPE.
		sb.append("CREATE TABLE IF NOT EXISTS " + SMART_REMOCON_SETTING_TABLE_NAME + "(");
		sb.append(SMART_REMOCON_SETTING_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(SMART_REMOCON_SETTING_TABLE.MACADRESS + " TEXT,");
		sb.append(SMART_REMOCON_SETTING_TABLE.IPADRESS + " TEXT,");
		sb.append(SMART_REMOCON_SETTING_TABLE.CREATE_DATE + " TEXT,");
		sb.append(SMART_REMOCON_SETTING_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	/**
	 * リモコングループテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createRemoconGroupTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + REMOCON_GROUP_TABLE_NAME + "(");
		sb.append(REMOCON_GROUP_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(REMOCON_GROUP_TABLE.MACADRESS + " TEXT,");
		// REMOCON_ID and TYPE are unconstrained INTEGER values, and MACADRESS is free TEXT.
		sb.append(REMOCON_GROUP_TABLE.REMOCON_ID + " INTEGER,");
		sb.append(REMOCON_GROUP_TABLE.TYPE + " INTEGER,");
		sb.append(REMOCON_GROUP_TABLE.NAME + " TEXT,");
		sb.append(REMOCON_GROUP_TABLE.ICON + " INTEGER,");
		sb.append(REMOCON_GROUP_TABLE.CREATE_DATE + " TEXT,");
		sb.append(REMOCON_GROUP_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	/**
	 * リモコンコマンドテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createRemoconCommandTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + REMOCON_COMMAND_TABLE_NAME + "(");
		sb.append(REMOCON_COMMAND_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(REMOCON_COMMAND_TABLE.TYPE + " INTEGER,");
		sb.append(REMOCON_COMMAND_TABLE.MACADRESS + " TEXT,");
		sb.append(REMOCON_COMMAND_TABLE.LAYOUT_NO + " INTEGER,");
		// GROUP_ID is not declared as a reference, so a command row can outlive the group row it
		// names.
		sb.append(REMOCON_COMMAND_TABLE.GROUP_ID + " INTEGER,");
		sb.append(REMOCON_COMMAND_TABLE.NAME + " TEXT,");
		sb.append(REMOCON_COMMAND_TABLE.COMMAND + " INTEGER,");
		sb.append(REMOCON_COMMAND_TABLE.CREATE_DATE + " TEXT,");
		sb.append(REMOCON_COMMAND_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	/**
	 * マクログループテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createMacroGroupTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + MACRO_GROUP_TABLE_NAME + "(");
		sb.append(MACRO_GROUP_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		sb.append(MACRO_GROUP_TABLE.NAME + " TEXT,");
		sb.append(MACRO_GROUP_TABLE.CREATE_DATE + " TEXT,");
		sb.append(MACRO_GROUP_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}
	
	/**
	 * マクロコマンドテーブル作成
	 * @param database{@link SQLiteDatabase}
	 */
	private void createMacroCommandTable(SQLiteDatabase database) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + MACRO_COMMAND_TABLE_NAME + "(");
		sb.append(MACRO_COMMAND_TABLE.ID + " INTEGER PRIMARY KEY NOT NULL,");
		// GROUP_ID and COMMAND_ID are plain INTEGER columns without constraints, so duplicate
		// pairs and ids of deleted rows are stored as given.
		sb.append(MACRO_COMMAND_TABLE.GROUP_ID + " INTEGER,");
		sb.append(MACRO_COMMAND_TABLE.COMMAND_ID + " INTEGER,");
		sb.append(MACRO_COMMAND_TABLE.CREATE_DATE + " TEXT,");
		sb.append(MACRO_COMMAND_TABLE.UPDATE_DATE + " TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}
}
