/*
 * Holds one infrared remote group with its type, MAC address, remote id, name, icon number and
 * timestamps.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [赤外線リモコングループデータモデル]<br>
 *
 */
public class RemoconGroupData {
	public int id;
	public int type;
	public String macAdress;
	public int remoconId;
	public String name;
	public int icon;
	public Date createDate;
	public Date updateDate;
	/** コマンド数 */
	public int commandCount;
	/** 削除チェック */
	public boolean deleteCheck;
	/**
	 * commandCount and deleteCheck are not constructor parameters, so every new instance starts
	 * with 0 and false.
	 */
	public RemoconGroupData(int id, int type, String macAdress, int remoconId, String name, int icon,
			Date createDate, Date updateDate) {
		this.id = id;
		this.type = type;
		this.macAdress = macAdress;
		this.remoconId = remoconId;
		this.name = name;
		this.icon = icon;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
