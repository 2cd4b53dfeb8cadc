/*
 * Wraps one public boolean, invisibleCheck, which the constructor sets.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [ガイド表示有無モデル]<br>
 *
 */
public class GuideData {
	public boolean invisibleCheck;

	public GuideData(boolean invisibleCheck) {
        this.invisibleCheck = invisibleCheck;
    }
}
