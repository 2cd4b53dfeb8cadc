/*
 * Integer codes 0 to 3 for switch kinds, with NOTHING as 0.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class SwitchState {

    public static final int NOTHING = 0;

    public static final int MIC_TERMINAL = 1;

    public static final int AT_SWITCH = 2;

    public static final int WIRELESS_SWITCH_BOX = 3;

}
