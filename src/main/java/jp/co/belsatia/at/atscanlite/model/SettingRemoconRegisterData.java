/*
 * Wraps one public int, type, which the constructor sets.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [リモコン登録画面遷移用モデル]<br>
 *
 */
public class SettingRemoconRegisterData {
	public int type;

	public SettingRemoconRegisterData(int type) {
        this.type = type;
    }
}
