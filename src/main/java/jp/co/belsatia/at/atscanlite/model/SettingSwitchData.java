package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [スイッチ設定共通モデル]<br>
 *
 */
public class SettingSwitchData {
	public int mType;
	/**
	 * The value is stored in mType, not in a field named type.
	 */
	public SettingSwitchData(int type) {
		mType = type;
    }
}
