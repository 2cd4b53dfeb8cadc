/*
 * Extends SettingScanData, which keeps the switch type, with the timing values and flags of the
 * automatic scan.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [自動スイッチ設定モデル]
 *
 */
public class SettingAutoScanData extends SettingScanData{
	/** 待ち時間①(ms) */
	public int intervalTime;
	/** 自動うしろ待ち時間(ms) */
	public int backscanCount;
	/** 選択自動動作フラグ */
	public boolean autoback;
	/** 効果音フラグ */
	public boolean soundEffect;
	/** バイブ位置通知フラグ */
	public boolean invokePosition;
	/** 自動停止フラグ */
	public boolean stopAuto;
	
	/**
	 * super(type) runs first, so the inherited type is set before the automatic scan fields.
	 * Arguments are positional, so the four booleans must be passed in declared order: autoback,
	 * soundEffect, invokePosition, stopAuto.
	 */
	public SettingAutoScanData(int type , int intervalTime, int backscanCount, boolean autoback,boolean soundEffect,boolean invokePosition,boolean stopAuto) {
		super(type);
		this.intervalTime = intervalTime;
		this.backscanCount = backscanCount;
        this.autoback = autoback;
        this.soundEffect = soundEffect;
        this.invokePosition = invokePosition;
        this.stopAuto = stopAuto;
    }

}
