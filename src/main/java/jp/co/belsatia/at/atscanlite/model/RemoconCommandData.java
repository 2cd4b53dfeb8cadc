/*
 * Holds one infrared remote command: its type, device MAC address, layout number, group, name,
 * command code and timestamps, all as public fields.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [赤外線リモコンデータモデル]<br>
 *
 */
public class RemoconCommandData {
	public int id;
	public int type;
	public String macAdress;
	public int layoutNo;
	public int groupId;
	public String name;
	public int command;
	public Date createDate;
	public Date updateDate;
	/**
	 * Arguments go by position, and macAdress comes fifth here, after layoutNo and groupId, unlike
	 * the field order.
	 */
	public RemoconCommandData(int id, int type, int layoutNo, int groupId,String macAdress, String name, int command,
			Date createDate, Date updateDate) {
		this.id = id;
		this.type = type;
		this.macAdress = macAdress;
		this.layoutNo = layoutNo;
		this.groupId = groupId;
		this.name = name;
		this.command = command;
		this.createDate = createDate;
        this.updateDate = updateDate;
    }
}
