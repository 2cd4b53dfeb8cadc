/*
 * Default values for step, auto and cursor scanning: two commit values, an interval, and a back
 * count of 3 for step and auto.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class ScanConst {

    public static final int STEP_SCAN_DEFAULT_COMMIT = 2000;

    public static final int AUTO_SCAN_DEFAULT_INTERVAL = 1000;

    public static final int CURSOR_SCAN_DEFAULT_COMMIT = 1000;

    public static final int STEP_SCAN_DEFAULT_BACKCOUNT = 3;

    public static final int AUTO_SCAN_DEFAULT_BACKCOUNT = 3;

}
