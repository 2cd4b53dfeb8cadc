/*
 * Wraps one public int, type, which the constructor sets.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [スイッチ設定共通モデル]<br>
 *
 */
public class SettingSwitchData {
	public int type;

	public SettingSwitchData(int type) {
		this.type = type;
    }
}
