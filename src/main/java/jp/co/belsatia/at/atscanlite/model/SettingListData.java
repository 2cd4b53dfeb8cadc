/*
 * Holds one settings list row with a title, a detail, a nullable check flag and an arbitrary
 * attached object.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [設定用リスト表示用モデル]<br>
 *
 */
public class SettingListData {
	public String title;
	public String detail;
	public Boolean check;
	//汎用データ
	public Object obj;

	public SettingListData(String title, String detail,Boolean check, Object obj) {
		this.title = title;
		this.detail = detail;
		this.check = check;
		this.obj = obj;
	}

	/**
	 * Delegates with obj set to null, for rows that carry no extra data.
	 */
	public SettingListData(String title, String detail,Boolean check) {
        this(title, detail, check,null);
    }
}
