/*
 * Holds one memo group's icon number, name and timestamps.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [メモグループモデル]<br>
 *
 */
public class MemoGroupData {
	public int id;
	public int iconNo;
	public String name;
	public Date createDate;
	public Date updateDate;
	/**
	 * The constructor does not set this, so it reads 0 until a caller fills it in.
	 */
	public int memoCount;
	public MemoGroupData(int id, int iconNo, String name, Date createDate, Date updateDate) {
		this.id = id;
		this.iconNo = iconNo;
		this.name = name;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
