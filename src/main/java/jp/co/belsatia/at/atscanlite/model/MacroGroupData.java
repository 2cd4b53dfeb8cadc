/*
 * Plain holder for one macro group: its id, its name, its creation and update dates, and the macro
 * count that the group list adapter shows as detail.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [マクログループモデル]<br>
 *
 */
public class MacroGroupData {
	public int id;
	public String name;
	public Date createDate;
	public Date updateDate;
	public int macroCount;
	/**
	 * macroCount is not set here and stays 0 until assigned.
	 */
	public MacroGroupData(int id, String name, Date createDate, Date updateDate) {
		this.id = id;
		this.name = name;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
