/*
 * Holds one stored access token record with its owner's name and account, an expiry date and
 * timestamps.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [Facebook基本情報用モデル]<br>
 *
 */
public class FacebookTokenData {
	public int id;
	public String name;
	public String account;
	public String authToken;
	public Date expriedDate;
	public Date createDate;
	public Date updateDate;


	/**
	 * Parameter order differs from field order: token comes second and is stored in authToken,
	 * ahead of name and account.
	 */
	public FacebookTokenData(int id, String token, String name, String account, Date expried, Date createDate, Date updateDate) {
		this.id = id;
		this.name = name;
		this.account = account;
		this.authToken = token;
		this.expriedDate = expried;
		this.createDate = createDate;
        this.updateDate = updateDate;
    }
}
