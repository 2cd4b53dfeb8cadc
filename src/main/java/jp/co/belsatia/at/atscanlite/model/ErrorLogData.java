/*
 * Holds one error log record in public fields. The constructor takes every value in field order,
 * and callers read or overwrite the fields directly afterwards.
 */
package jp.co.belsatia.at.atscanlite.model;

import java.util.Date;

/**
 *
 * [ログモデル]<br>
 *
 */
public class ErrorLogData {
	public int id;
	public String className;
	public String message;
	public String exception;
	public Date createDate;
	public Date updateDate;

	public ErrorLogData(int id, String className, String message,String exception, Date createDate, Date updateDate) {
		this.id = id;
		this.className = className;
		this.message = message;
		this.exception = exception;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}
}
