/*
 * Holds one macro entry that links a group id to a command id, with timestamps.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [マクロコマンドモデル]<br>
 *
 */
public class MacroCommandData {
	public int id;
	public int groupId;
	public String groupName;
	public int commandId;
	public int command;
	public String commandName;
	public Date createDate;
	public Date updateDate;
	/**
	 * groupName, command and commandName are not parameters, so they stay null or 0 until
	 * assigned.
	 */
	public MacroCommandData(int id, int groupId, int commandId, Date createDate, Date updateDate) {
		this.id = id;
		this.groupId = groupId;
		this.commandId = commandId;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
