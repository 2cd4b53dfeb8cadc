/*
 * Holds one memo with its group id, title, detail and timestamps. Each is set from the constructor
 * argument of the same name.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [メモモデル]<br>
 *
 */
public class MemoData {
	public int id;
	public int groupId;
	public String title;
	public String detail;
	public Date createDate;
	public Date updateDate;
	public MemoData(int id, int groupId, String title, String detail, Date createDate, Date updateDate) {
		this.id = id;
		this.groupId = groupId;
		this.title = title;
		this.detail = detail;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
