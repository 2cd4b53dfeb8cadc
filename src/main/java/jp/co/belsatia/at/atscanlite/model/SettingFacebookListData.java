/*
 * Holds one row of a Facebook settings list.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [Facebookリスト表示用モデル]<br>
 *
 */
public class SettingFacebookListData {
	public int id;
	public String title;
	public String detail;
	public String account;

	/**
	 * id is not a parameter, so it stays 0 unless assigned later.
	 */
	public SettingFacebookListData(String title, String detail,String account) {
        this.title = title;
        this.detail = detail;
        this.account = account;
    }
}
