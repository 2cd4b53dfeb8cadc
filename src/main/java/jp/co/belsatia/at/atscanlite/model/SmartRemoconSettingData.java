/*
 * Holds a smart remote's IP and MAC addresses as strings, with an id and timestamps. Each is set
 * from the matching constructor argument.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [スマートリモコン設定用モデル]<br>
 *
 */
public class SmartRemoconSettingData {
	public int id;
	public String ipAdress;
	public String macAdress;
	public Date createDate;
	public Date updateDate;
	public SmartRemoconSettingData(int id, String ipAdress,String macAdress, Date createDate, Date updateDate) {
		this.id = id;
		this.ipAdress = ipAdress;
		this.macAdress = macAdress;
		this.createDate = createDate;
        this.updateDate = updateDate;
    }
}
