/*
 * Base class for the scan setting models, holding the shared switch type.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [スイッチ親モデル]<br>
 *
 */
public class SettingScanData {
	public int type;

	public SettingScanData(int type) {
        this.type = type;
    }
}
