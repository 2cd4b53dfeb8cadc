/*
 * Holds a short volume border and a long interval used to ignore double reactions.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [効果音閾値設定モデル]
 *
 */
public class SettingSoundThresholdData{
	public short mVolumeBorder;
	/** 二重反応回避間隔 */
	public long mInterval;


	public SettingSoundThresholdData(short mVolumeBorder, long mInterval) {
		this.mVolumeBorder = mVolumeBorder;
        this.mInterval = mInterval;
    }
}
