/*
 * Holds the table names and column names that DatabaseHelper imports statically to build its
 * CREATE and DROP statements. Each table has a name constant at class level and a nested interface
 * listing its column strings. Every interface extends BaseColumns, so it also inherits _ID and
 * _COUNT beside its own constants. Changing a string here affects only tables created afterwards,
 * because existing tables are kept by IF NOT EXISTS.
 */
package jp.co.belsatia.at.atscanlite.databases;

import android.provider.BaseColumns;

public class DatabeseTables {

	/**
	 * These names are used both to create and to drop tables. If a name is changed, both
	 * operations use the new name, and a table stored under the old name stays in existing files.
	 */
	public static final String ERROR_LOG_TABLE_NAME = "error_log_table";
	public static final String MEMO_TABLE_NAME = "memo_table";
	public static final String MEMO_GROUP_TABLE_NAME = "memo_group_table";
	public static final String FACEBOOK_TOKEN_TABLE_NAME = "facebook_token_table";
	public static final String FACEBOOK_FRIEND_TABLE_NAME = "facebook_friend_table";
	public static final String HOME_ICON_LAYOUT_TABLE_NAME = "home_icon_layout_table";
	public static final String REMOCON_SETTING_TABLE_NAME = "remocon_setting_table";
	public static final String SMART_REMOCON_SETTING_TABLE_NAME = "smart_remocon_setting_table";
	public static final String REMOCON_GROUP_TABLE_NAME = "remocon_group_table";
	public static final String REMOCON_COMMAND_TABLE_NAME = "remocon_command_table";
	public static final String MACRO_GROUP_TABLE_NAME = "macro_group_table";
	public static final String MACRO_COMMAND_TABLE_NAME = "macro_command_table";

	/** エラーログテーブルの各定義情報 */
	public interface ERROR_LOG_TABLE extends BaseColumns {
		/**
		 * The created tables use ID, the string "id", as their key column; the inherited
		 * BaseColumns._ID, the string "_id", is not a column in them.
		 */
		public static final String ID = "id";
		public static final String CLASS_NAME = "class_name";
		public static final String MESSAGE = "message";
		public static final String EXCEPTION = "exception";
		/**
		 * CREATE_DATE and UPDATE_DATE hold the same strings in every interface, so a query joining
		 * two tables must qualify them with the table name, or SQLite reports an ambiguous column.
		 */
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	/** メモテーブルの各定義情報 */
	public interface MEMO_TABLE extends BaseColumns {
		public static final String ID = "id";
		/**
		 * Same string as the GROUP_ID constants of the remocon command and macro command
		 * interfaces, so joins on it need table qualifiers as well.
		 */
		public static final String GROUP_ID = "group_id";
		public static final String TITLE = "title";
		public static final String DETAIL = "detail";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	/** メモグループテーブルの各定義情報 */
	public interface MEMO_GROUP_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		/**
		 * Stored as INTEGER by the memo group builder.
		 */
		public static final String ICON_ID = "icon_id";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	/** FACEBOOKトークンテーブルの各定義情報 */
	public interface FACEBOOK_TOKEN_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ACCOUNT = "account";
		/**
		 * AUTH_TOKEN and EXPIRED_DATE are both created as TEXT columns.
		 */
		public static final String AUTH_TOKEN = "auth_token";
		public static final String EXPIRED_DATE = "expired_date";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	/** FACEBOOKフレンド参照テーブルの各定義情報 */
	public interface FACEBOOK_FRIEND_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String FRIEND_ACCOUNT = "friend_account";
		public static final String NAME = "name";
		public static final String IMAGE = "image";
		public static final String MESSAGE = "message";
		public static final String TITLE = "title";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	/** ホーム画面テーブルの各定義情報 */
	public interface HOME_ICON_LAYOUT_TABLE extends BaseColumns {
		public static final String ID = "id";
		/**
		 * TYPE, ICON_NO, HOME_NO and RELEATIVE_ID are created as INTEGER; NAME and
		 * FACEBOOK_ACCOUNT as TEXT.
		 */
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String ICON_NO = "icon_no";
		public static final String HOME_NO = "home_no";
		public static final String FACEBOOK_ACCOUNT = "facebook_account";
		public static final String RELEATIVE_ID = "releative_id";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}

	/** リモコン設定テーブルの各定義情報 */
	public interface REMOCON_SETTING_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String TYPE = "type";
		/**
		 * MACADRESS appears with the same string in four interfaces, and IPADRESS in the two
		 * setting interfaces.
		 */
		public static final String MACADRESS = "macadress";
		public static final String IPADRESS = "ipadress";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}

	/** スマートフォンリモコン設定テーブル用の各定義情報 */
	public interface SMART_REMOCON_SETTING_TABLE extends BaseColumns {
		/**
		 * Same columns as REMOCON_SETTING_TABLE without TYPE.
		 */
		public static final String ID = "id";
		public static final String MACADRESS = "macadress";
		public static final String IPADRESS = "ipadress";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	

	/** リモコングループテーブルの各定義情報 */
	public interface REMOCON_GROUP_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String MACADRESS = "macadress";
		/**
		 * Created as INTEGER beside the TEXT column MACADRESS.
		 */
		public static final String REMOCON_ID = "remocon_id";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String ICON = "icon";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
	
	
	/** リモコンコマンドテーブルの各定義情報 */
	public interface REMOCON_COMMAND_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String MACADRESS = "macadress";
		/**
		 * LAYOUT_NO, GROUP_ID and COMMAND are created as INTEGER columns.
		 */
		public static final String LAYOUT_NO = "layout_no";
		public static final String GROUP_ID = "group_id";
		public static final String NAME = "name";
		public static final String COMMAND = "command";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}

	
	/** マクログループテーブルの各定義情報 */
	public interface MACRO_GROUP_TABLE extends BaseColumns {
		/**
		 * Only a name and the two date columns besides ID.
		 */
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}

	
	/** マクロコマンドテーブルの各定義情報 */
	public interface MACRO_COMMAND_TABLE extends BaseColumns {
		public static final String ID = "id";
		public static final String GROUP_ID = "group_id";
		/**
		 * Created as an INTEGER column with no constraint, like GROUP_ID.
		 */
		public static final String COMMAND_ID = "command_id";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_DATE = "update_date";
	}
}
