/*
 * Fixed integers: command maxima for each kind, an icon count, a default icon, and kind codes 0
 * and 1.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class RemoconConst {

    public static final int IREMOCON_MAX_COMMAND = 1500;

    public static final int SMART_REMOCON_MAX_COMMAND = 12;

    public static final int REMOCON_ICON_MAX = 16;

    public static final int REMOCON_ICON_DEFALUT = 0;

    public static final int IREMOCON = 0;

    public static final int SMART_REMOCON = 1;
}
