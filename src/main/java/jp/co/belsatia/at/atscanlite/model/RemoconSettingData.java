/*
 * Holds one remote controller setting: a type, IP and MAC addresses as strings, and timestamps.
 * Each is assigned from the matching constructor argument.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [スマートリモコン設定用モデル]<br>
 *
 */
public class RemoconSettingData {
	public int id;
	public int type;
	public String ipAddress;
	public String macAddress;
	public Date createDate;
	public Date updateDate;
	public RemoconSettingData(int id, int type,String ipAddress, String macAddress, Date createDate, Date updateDate) {
		this.id = id;
		this.type = type;
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
