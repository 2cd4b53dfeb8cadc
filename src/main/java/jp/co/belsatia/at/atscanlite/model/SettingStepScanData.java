/*
 * Extends SettingScanData with the step scan's commit and backscan times in milliseconds and its
 * sound and position vibration flags.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [ステップスイッチ設定モデル]
 *
 */
public class SettingStepScanData extends SettingScanData{
	/** 待ち時間②(ms) */
	public int commitTime;
	/** 自動うしろ待ち時間(ms) */
	public int backscanCount;
	/** 効果音フラグ */
	public boolean soundEffect;
	/** 位置バイブ通知フラグ */
	public boolean invokePosition;


	/**
	 * The type goes to the parent constructor first, and the remaining arguments fill this class's
	 * fields in order.
	 */
	public SettingStepScanData(int type,int commitTime,int backscanCount,boolean soundEffect,boolean invokePosition) {
		super(type);
        this.commitTime = commitTime;
        this.backscanCount = backscanCount;
        this.soundEffect = soundEffect;
        this.invokePosition = invokePosition;
    }
}
