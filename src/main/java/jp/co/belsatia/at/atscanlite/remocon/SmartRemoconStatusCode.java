/*
 * Names the status strings a smart remote reports and sorts them into success or failure.
 */
package jp.co.belsatia.at.atscanlite.remocon;

/**
 * SmartRemoconステータスコードクラス
 */
public class SmartRemoconStatusCode {
	
	/** 外部信号の受信成功 */
	public static final String OK = "Button Success";
	/** 認証ミス */
	public static final String NG_PASS = "Account Fail";
	/** パケットのタイムアウトエラー */
	public static final String NG_TIME_OUT = "Timeout";
	/** Smart Remotとの接続が取れない */
	public static final String NG_NOT_CONNECT_CHILD = "Node Fail";
	/** 外部信号バインド登録なし */
	public static final String NG_NO_STUDY = "Button Fail";
	
	/**
	 * Only the four NG strings count as failure; OK, any other text and null all return true.
	 */
	public static boolean isSearchSuccess(String code) {
		if (NG_PASS.equals(code) ||
				NG_TIME_OUT.equals(code) ||
				NG_NOT_CONNECT_CHILD.equals(code) ||
				NG_NO_STUDY.equals(code)) {
			return false;
		}
		return true;
	}
}
