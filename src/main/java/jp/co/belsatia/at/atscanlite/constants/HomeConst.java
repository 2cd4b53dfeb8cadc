/*
 * Shared integers: ONE_PAGE_ITEM, two page limits, and type codes TYPE_MEMO through
 * TYPE_REMOCON_MACRO numbered 0 to 6.
 */
package jp.co.belsatia.at.atscanlite.constants;

public class HomeConst {

    public static final int ONE_PAGE_ITEM = 8;

    public static final int MAX_PAGE_CHARGE = 8;

    public static final int MAX_PAGE_FREE = 1;

    public static final int TYPE_MEMO = 0;

    public static final int TYPE_MEMO_GROUP = 1;

    public static final int TYPE_FACEBOOK = 2;

    public static final int TYPE_FACEBOOK_DIRECT = 3;

    public static final int TYPE_REMOCON = 4;

    public static final int TYPE_REMOCON_GROUP = 5;

    public static final int TYPE_REMOCON_MACRO = 6;

    /**
     * TYPE_MAX is one past the last type code, so it equals the count of codes 0 through 6.
     */
    public static final int TYPE_MAX = 7;

}
