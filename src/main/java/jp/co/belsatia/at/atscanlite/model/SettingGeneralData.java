/*
 * Holds the general settings flags and the automatic return time in minutes. getTopBackTimeMillsec
 * converts that time for callers.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [一般設定モデル]<br>
 *
 */
public class SettingGeneralData {
	/** 省電力設定 */
	public boolean autoSleep;
	/** 効果音設定 */
	public boolean soundEffect;
    /** 文字列ロード設定 */
	public boolean speechTxt;
	/** 自動トップの戻り時間(分) 指定なしの場合は0 */
	public int topBackTime;


	public SettingGeneralData(boolean autoSleep, boolean soundEffect,
			boolean speechTxt, int topBackTime) {
		super();
		this.autoSleep = autoSleep;
		this.soundEffect = soundEffect;
		this.speechTxt = speechTxt;
		this.topBackTime = topBackTime;
	}

	/**
	 * topバック時間をミリ秒で返す 0の場合は-1とする
	 */
	public int getTopBackTimeMillsec(){
		// Minutes become milliseconds by multiplying by 60 and 1000, so 5 gives 300000. A value of
		// 0 means no return time and maps to -1.
		return (topBackTime == 0)? -1 : topBackTime * 1000 * 60;
	}
}
