/*
 * Sequential integer codes 0 through 9, one per setting entry from SET_TOP_LAYOUT to
 * NETIVE_SETTING, each value distinct.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class SettingState {

    public static final int SET_TOP_LAYOUT = 0;

    public static final int SET_MESSAGE = 1;

    public static final int SET_MEMO = 2;

    public static final int SET_REMOTE_CONTROLLER = 3;

    public static final int SET_SWITCH = 4;

    public static final int SET_SCAN = 5;

    public static final int SET_GENERAL = 6;

    public static final int ABOUT_APP = 7;

    public static final int CONTACT = 8;

    public static final int NETIVE_SETTING = 9;

}
