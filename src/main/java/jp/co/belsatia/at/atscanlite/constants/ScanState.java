/*
 * Integer scan-mode codes: NONE_SCAN is 0, and STEP, AUTO and CURSOR are 1 to 3.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class ScanState {

    public static final int NONE_SCAN = 0;

    public static final int STEP_SCAN = 1;

    public static final int AUTO_SCAN = 2;

    public static final int CURSOR_SCAN = 3;

}
