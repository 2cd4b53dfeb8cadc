/*
 * Pairs a GraphUser from the Facebook SDK with a check flag, both public and set by the
 * constructor.
 */
package jp.co.belsatia.at.atscanlite.model;

import com.facebook.model.GraphUser;

/**
 *
 * [Facebook友達リスト詳細用モデル]<br>
 *
 */
public class FacebookFriendDetailData {
	public GraphUser user;
	public boolean check;

	public FacebookFriendDetailData(GraphUser user , boolean check) {
		this.user = user;
		this.check = check;
	}
}
