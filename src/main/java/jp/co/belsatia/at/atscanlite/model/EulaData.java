/*
 * Wraps one public boolean flag, initCheck, which the constructor sets.
 */
package jp.co.belsatia.at.atscanlite.model;

/**
 *
 * [ユーザ規約表示有無モデル]<br>
 *
 */
public class EulaData {
	public boolean initCheck;
	public EulaData(boolean initCheck) {
        this.initCheck = initCheck;
    }
}
