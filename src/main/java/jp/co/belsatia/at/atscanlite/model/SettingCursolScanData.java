/*
 * Extends SettingScanData with the cursor scan's commit time in milliseconds and its sound and
 * vibration flags.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [カーソルスイッチ設定モデル]
 *
 */
public class SettingCursolScanData  extends SettingScanData{
    /** 選択時間(ms) */
	public int commitTime ;
	/** 効果音フラグ */
	public boolean soundEffect;
	/** バイブ位置通知フラグ */
	public boolean invokePosition;


	/**
	 * The type goes to the parent constructor, and the rest fill this class's own fields.
	 */
	public SettingCursolScanData(int type,int commitTime,boolean soundEffect,boolean invokePosition) {
		super(type);
		this.commitTime = commitTime;
		this.soundEffect = soundEffect;
        this.invokePosition = invokePosition;
    }

}
