/*
 * Holds one stored friend record: account, name, picture bytes, message, title and timestamps.
 * Each is assigned from the constructor argument of the same name.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [Facebook友達情報用モデル]<br>
 *
 */
public class FacebookFriendData {
	public int id;
	public String account;
	public String name;
	public byte[] image;
	public String message;
	public String title;
	public Date createDate;
	public Date updateDate;
	public FacebookFriendData(int id, String account, String name, byte[] image,
			String message, String title, Date createDate, Date updateDate) {
		this.id = id;
		this.account = account;
		this.name = name;
		// Keeps the caller's array reference, so later edits to that array show here.
		this.image = image;
		this.message = message;
		this.title = title;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
