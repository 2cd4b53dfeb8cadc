/*
 * Adds nothing to SettingScanData; it only passes the type up.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [スイッチ無しモデル]<br>
 *
 */
public class SettingNoneScanData extends SettingScanData{

	public SettingNoneScanData(int type) {
		super(type);
    }
}
