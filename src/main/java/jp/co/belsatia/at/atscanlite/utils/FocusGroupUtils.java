/*
 * Builds the nested view tree that steps focus over a grid of ContentsItemView cells, and answers
 * navigation queries on that tree. A public createFocusGroups* call walks a fixed nested id array
 * together with a matching orientation array. It wraps each cell in an id-tagged item layout, then
 * groups these level by level into FocusLayout, FocusComplexLayout or FocusBypassLayout containers
 * weighted by item count. The resulting root may be wrapped by page buttons and a title bar, and
 * setNextFocus then links the up, down, left and right focus ids of every cell as a wrapping grid,
 * relying on each cell's view id equalling its index. getFocusLayoutChildren, getFocusLayoutParent
 * and getFocusLayoutIndex read the finished tree through the parent links set while building,
 * skipping complex containers and, under the single-item flag, intermediate rows.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;
import jp.co.belsatia.at.atscanlite.view.FocusBypassLayout;
import jp.co.belsatia.at.atscanlite.view.FocusComplexLayout;
import jp.co.belsatia.at.atscanlite.view.FocusLayout;

public class FocusGroupUtils {

    //Layout Type
    private static final int LAYOUT_TYPE_ROOT = 0;
    /**
     * CHILD layouts get a zero size along the parent's axis plus a weight, so siblings split space
     * by item count; ROOT fills the parent, and the other types size to their content along at
     * least one axis, as set in setupLayout.
     */
    private static final int LAYOUT_TYPE_CHILD = 1;
    private static final int LAYOUT_TYPE_KEYBOARD = 2;
    private static final int LAYOUT_TYPE_EXTENSION_KEYBOARD = 3;
    private static final int LAYOUT_TYPE_PAGE_CHANGE = 4;
    private static final int LAYOUT_TYPE_OPTION_ITEM = 5;

    //Item IDs
    public static final int ITEM_1 = 0;
    /**
     * Grid item ids equal their index into the contents array and are set as view ids by
     * createItemFocusLayout, so setNextFocus can find cell (x, y) with findViewById(y * columns +
     * x); the largest grid uses 0 to 65.
     */
    public static final int ITEM_2 = 1;
    public static final int ITEM_3 = 2;
    public static final int ITEM_4 = 3;
    public static final int ITEM_5 = 4;
    public static final int ITEM_6 = 5;
    public static final int ITEM_7 = 6;
    public static final int ITEM_8 = 7;
    public static final int ITEM_9 = 8;
    public static final int ITEM_10 = 9;
    public static final int ITEM_11 = 10;
    public static final int ITEM_12 = 11;
    public static final int ITEM_13 = 12;
    public static final int ITEM_14 = 13;
    public static final int ITEM_15 = 14;
    public static final int ITEM_16 = 15;
    public static final int ITEM_17 = 16;
    public static final int ITEM_18 = 17;
    public static final int ITEM_19 = 18;
    public static final int ITEM_20 = 19;
    public static final int ITEM_21 = 20;
    public static final int ITEM_22 = 21;
    public static final int ITEM_23 = 22;
    public static final int ITEM_24 = 23;
    public static final int ITEM_25 = 24;
    public static final int ITEM_26 = 25;
    public static final int ITEM_27 = 26;
    public static final int ITEM_28 = 27;
    public static final int ITEM_29 = 28;
    public static final int ITEM_30 = 29;
    public static final int ITEM_31 = 30;
    public static final int ITEM_32 = 31;
    public static final int ITEM_33 = 32;
    public static final int ITEM_34 = 33;
    public static final int ITEM_35 = 34;
    public static final int ITEM_36 = 35;
    public static final int ITEM_37 = 36;
    public static final int ITEM_38 = 37;
    public static final int ITEM_39 = 38;
    public static final int ITEM_40 = 39;
    public static final int ITEM_41 = 40;
    public static final int ITEM_42 = 41;
    public static final int ITEM_43 = 42;
    public static final int ITEM_44 = 43;
    public static final int ITEM_45 = 44;
    public static final int ITEM_46 = 45;
    public static final int ITEM_47 = 46;
    public static final int ITEM_48 = 47;
    public static final int ITEM_49 = 48;
    public static final int ITEM_50 = 49;
    public static final int ITEM_51 = 50;
    public static final int ITEM_52 = 51;
    public static final int ITEM_53 = 52;
    public static final int ITEM_54 = 53;
    public static final int ITEM_55 = 54;
    public static final int ITEM_56 = 55;
    public static final int ITEM_57 = 56;
    public static final int ITEM_58 = 57;
    public static final int ITEM_59 = 58;
    public static final int ITEM_60 = 59;
    public static final int ITEM_61 = 60;
    public static final int ITEM_62 = 61;
    public static final int ITEM_63 = 62;
    public static final int ITEM_64 = 63;
    public static final int ITEM_65 = 64;
    public static final int ITEM_66 = 65;
    /**
     * Option ids start at 1000, outside the 0 to 65 grid range, so findViewById on the shared root
     * does not confuse them with cells; only four exist, which caps the title bar's option items.
     */
    public static final int ITEM_OPTION_1 = 1000;
    public static final int ITEM_OPTION_2 = 1001;
    public static final int ITEM_OPTION_3 = 1002;
    public static final int ITEM_OPTION_4 = 1003;
    /**
     * Page button ids also sit outside the grid range; setPageChangeNextFocus and
     * setTitleBarNextFocus find the two buttons by these values.
     */
    public static final int ITEM_PREVIOUS_PAGE = 2000;
    public static final int ITEM_NEXT_PAGE = 2001;

    //Orientations
    private static final int[] ITEM_GROUP_ORIENTATION_1 = {LinearLayout.HORIZONTAL};
    /**
     * Index 0 is the orientation of the root, which lays out the top-level groups; each further
     * index is the orientation inside the next nesting level, so an orientation array needs as
     * many entries as its group list has array dimensions, or createChildFocusGroups reads past
     * its end.
     */
    private static final int[] ITEM_GROUP_ORIENTATION_2 = {LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_4 = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_6 = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_8 = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_8_STEP = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_12 = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_12_STEP = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_16 = {LinearLayout.VERTICAL, LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
    private static final int[] ITEM_GROUP_ORIENTATION_16_STEP = {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL};
    /**
     * With a horizontal root over vertical groups, this layout forms two columns, each stacking
     * four cells from top to bottom.
     */
    private static final int[] ITEM_GROUP_ORIENTATION_FACEBOOK = {LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, LinearLayout.VERTICAL};
    private static final int[] ITEM_GROUP_ORIENTATION_FACEBOOK_STEP = {LinearLayout.HORIZONTAL, LinearLayout.VERTICAL};
    private static final int[] ITEM_GROUP_ORIENTATION_KEYBOARD = {LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, LinearLayout.VERTICAL};
    private static final int[] ITEM_GROUP_ORIENTATION_KEYBOARD_STEP = {LinearLayout.HORIZONTAL, LinearLayout.VERTICAL};

    //Group Lists
    private static final int[] ITEM_GROUP_LIST_1 = {ITEM_1};
    /**
     * Innermost arrays become groups of single cells and every outer level becomes one container,
     * so the nesting depth of a list sets how many levels lie between the root and a cell.
     */
    private static final int[] ITEM_GROUP_LIST_2 = {ITEM_1, ITEM_2};
    private static final int[][] ITEM_GROUP_LIST_4 = {{ITEM_1, ITEM_2}, {ITEM_3, ITEM_4}};
    private static final int[][] ITEM_GROUP_LIST_6 = {{ITEM_1, ITEM_2, ITEM_3}, {ITEM_4, ITEM_5, ITEM_6}};
    /**
     * Two rows, each of two groups of two cells; with orientations vertical, horizontal,
     * horizontal this gives a 4 by 2 grid whose first row is cells 0 to 3, matching setNextFocus
     * with 4 columns and 2 rows.
     */
    private static final int[][][] ITEM_GROUP_LIST_8 = {{{ITEM_1, ITEM_2}, {ITEM_3, ITEM_4}}, {{ITEM_5, ITEM_6}, {ITEM_7, ITEM_8}}};
    /**
     * Step variants drop the middle level, so each row holds its cells directly.
     */
    private static final int[][] ITEM_GROUP_LIST_8_STEP = {{ITEM_1, ITEM_2, ITEM_3, ITEM_4}, {ITEM_5, ITEM_6, ITEM_7, ITEM_8}};
    private static final int[][][] ITEM_GROUP_LIST_12 = {{{ITEM_1, ITEM_2}, {ITEM_3, ITEM_4}}, {{ITEM_5, ITEM_6}, {ITEM_7, ITEM_8}}, {{ITEM_9, ITEM_10}, {ITEM_11, ITEM_12}}};
    private static final int[][] ITEM_GROUP_LIST_12_STEP = {{ITEM_1, ITEM_2, ITEM_3, ITEM_4}, {ITEM_5, ITEM_6, ITEM_7, ITEM_8}, {ITEM_9, ITEM_10, ITEM_11, ITEM_12}};
    private static final int[][][][] ITEM_GROUP_LIST_16 = {{{{ITEM_1, ITEM_2}, {ITEM_3, ITEM_4}}, {{ITEM_5, ITEM_6}, {ITEM_7, ITEM_8}}}, {{{ITEM_9, ITEM_10}, {ITEM_11, ITEM_12}}, {{ITEM_13, ITEM_14}, {ITEM_15, ITEM_16}}}};
    private static final int[][] ITEM_GROUP_LIST_16_STEP = {{ITEM_1, ITEM_2, ITEM_3, ITEM_4}, {ITEM_5, ITEM_6, ITEM_7, ITEM_8}, {ITEM_9, ITEM_10, ITEM_11, ITEM_12}, {ITEM_13, ITEM_14, ITEM_15, ITEM_16}};
    /**
     * Cells are listed by column, so column 0 holds ids 0, 2, 4 and 6 and the y * 2 + x numbering
     * of setNextFocus still matches a 2 by 4 grid.
     */
    private static final int[][][] ITEM_GROUP_LIST_FACEBOOK = {{{ITEM_1, ITEM_3}, {ITEM_5, ITEM_7}}, {{ITEM_2, ITEM_4}, {ITEM_6, ITEM_8}}};
    private static final int[][] ITEM_GROUP_LIST_FACEBOOK_STEP = {{ITEM_1, ITEM_3, ITEM_5, ITEM_7}, {ITEM_2, ITEM_4, ITEM_6, ITEM_8}};
    /**
     * Each innermost pair of triples is one column of six cells with ids x, x+11 up to x+55;
     * columns 0 to 4 and 5 to 10 form the two top-level halves, giving the 11 by 6 grid passed to
     * setNextFocus.
     */
    private static final int[][][][][] ITEM_GROUP_LIST_KEYBOARD = {{{{{ITEM_1, ITEM_12, ITEM_23}, {ITEM_34, ITEM_45, ITEM_56}}, {{ITEM_2, ITEM_13, ITEM_24}, {ITEM_35, ITEM_46, ITEM_57}}}, {{{ITEM_3, ITEM_14, ITEM_25}, {ITEM_36, ITEM_47, ITEM_58}}, {{ITEM_4, ITEM_15, ITEM_26}, {ITEM_37, ITEM_48, ITEM_59}}, {{ITEM_5, ITEM_16, ITEM_27}, {ITEM_38, ITEM_49, ITEM_60}}}}, {{{{ITEM_6, ITEM_17, ITEM_28}, {ITEM_39, ITEM_50, ITEM_61}}, {{ITEM_7, ITEM_18, ITEM_29}, {ITEM_40, ITEM_51, ITEM_62}}, {{ITEM_8, ITEM_19, ITEM_30}, {ITEM_41, ITEM_52, ITEM_63}}}, {{{ITEM_9, ITEM_20, ITEM_31}, {ITEM_42, ITEM_53, ITEM_64}}, {{ITEM_10, ITEM_21, ITEM_32}, {ITEM_43, ITEM_54, ITEM_65}}, {{ITEM_11, ITEM_22, ITEM_33}, {ITEM_44, ITEM_55, ITEM_66}}}}};
    /**
     * The step keyboard keeps the same eleven columns of six cells but puts them straight under
     * the root.
     */
    private static final int[][] ITEM_GROUP_LIST_KEYBOARD_STEP = {{ITEM_1, ITEM_12, ITEM_23, ITEM_34, ITEM_45, ITEM_56}, {ITEM_2, ITEM_13, ITEM_24, ITEM_35, ITEM_46, ITEM_57}, {ITEM_3, ITEM_14, ITEM_25, ITEM_36, ITEM_47, ITEM_58}, {ITEM_4, ITEM_15, ITEM_26, ITEM_37, ITEM_48, ITEM_59}, {ITEM_5, ITEM_16, ITEM_27, ITEM_38, ITEM_49, ITEM_60}, {ITEM_6, ITEM_17, ITEM_28, ITEM_39, ITEM_50, ITEM_61}, {ITEM_7, ITEM_18, ITEM_29, ITEM_40, ITEM_51, ITEM_62}, {ITEM_8, ITEM_19, ITEM_30, ITEM_41, ITEM_52, ITEM_63}, {ITEM_9, ITEM_20, ITEM_31, ITEM_42, ITEM_53, ITEM_64}, {ITEM_10, ITEM_21, ITEM_32, ITEM_43, ITEM_54, ITEM_65}, {ITEM_11, ITEM_22, ITEM_33, ITEM_44, ITEM_55, ITEM_66}};
    /**
     * Only the first contents.length entries are used, so an extension keyboard holds at most ten
     * cells.
     */
    private static final int[] ITEM_GROUP_LIST_EXTENSION_KEYBOARD = {ITEM_1, ITEM_2, ITEM_3, ITEM_4, ITEM_5, ITEM_6, ITEM_7, ITEM_8, ITEM_9, ITEM_10};
    private static final int[] ITEM_GROUP_LIST_OPTION = {ITEM_OPTION_1, ITEM_OPTION_2, ITEM_OPTION_3, ITEM_OPTION_4};

    public static BaseFocusLayout createFocusGroups1(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        // One or two cells sit directly under the root as horizontal item layouts with weight 1,
        // with no group level between.
        List<BaseFocusLayout> children = createItemFocusGroups(context, ITEM_GROUP_LIST_1, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_1[0], 1f);
        // x and y are the grid's column and row counts for setNextFocus; with 1 by 1 the single
        // cell links to itself in all four directions.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_1[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 1, 1);
    }

    public static BaseFocusLayout createFocusGroups2(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createItemFocusGroups(context, ITEM_GROUP_LIST_2, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_2[0], 1f);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_2[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 2, 1);
    }

    public static BaseFocusLayout createFocusGroups4(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        // For four cells the root is vertical and holds two horizontal rows, each of weight 2
        // holding two cells of weight 1, matching the 2 columns by 2 rows passed below.
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_4, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_4, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_4[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 2, 2);
    }

    public static BaseFocusLayout createFocusGroups4ForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_4, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_4, 1);
        // Same tree as createFocusGroups4 but with the single-item flag set on the root, so when
        // both rows hold a cell getFocusLayoutChildren lists the four cells of the root instead of
        // its two rows.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_4[0], true, titleBar, titleItems, pageChange, pageChangeClickListener, 2, 2);
    }

    public static BaseFocusLayout createFocusGroups6(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_6, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_6, 1);
        // Two rows of three cells, passed as 3 columns by 2 rows.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_6[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 3, 2);
    }

    public static BaseFocusLayout createFocusGroups6ForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_6, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_6, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_6[0], true, titleBar, titleItems, pageChange, pageChangeClickListener, 3, 2);
    }

    public static BaseFocusLayout createFocusGroups8(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_8, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_8, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_8[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 2);
    }

    public static BaseFocusLayout createFocusGroups8ForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        // The eight-cell step variant uses the flat two-row list and also sets the single-item
        // flag.
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_8_STEP, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_8_STEP, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_8_STEP[0], true, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 2);
    }

    public static BaseFocusLayout createFocusGroups12(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_12, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_12, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_12[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 3);
    }

    public static BaseFocusLayout createFocusGroups12ForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_12_STEP, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_12_STEP, 1);
        // The 12 and 16 step variants use the flat row lists but pass false for the single-item
        // flag, so getFocusLayoutChildren on their root returns the rows.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_12_STEP[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 3);
    }

    public static BaseFocusLayout createFocusGroups16(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_16, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_16, 1);
        // The 16-cell tree has two vertical halves, each holding two horizontal rows of two pairs,
        // four container levels in all.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_16[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 4);
    }

    public static BaseFocusLayout createFocusGroups16ForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_16_STEP, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_16_STEP, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_16_STEP[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 4, 4);
    }

    public static int getMaxContentsCountInFitLayout(int itemCount) {
        // Rounds a cell count up to the next size createFocusGroups handles: 5 gives 6, 9 gives
        // 12, anything at or below 1 including 0 and negatives gives 1, and counts above 16 are
        // capped at 16.
        return (itemCount <= 1) ? 1 : ((itemCount <= 2) ? 2 : ((itemCount <= 4) ? 4 : ((itemCount <= 6) ? 6 : ((itemCount <= 8) ? 8 : ((itemCount <= 12) ? 12 : 16)))));
    }

    /**
     * Only lengths 1, 2, 4, 6, 8, 12 and 16 are handled; any other length returns null. Null
     * entries inside contents are allowed; they become FocusBypassLayout placeholders that keep
     * their grid slot and id. Step scan selects its own variant, which exists only from 4
     * items up.
     */
    public static BaseFocusLayout createFocusGroups(Context context, int layoutMode, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        BaseFocusLayout result = null;
        // A null contents array throws NullPointerException here.
        switch (contents.length) {
            case 1:
                result = createFocusGroups1(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 2:
                result = createFocusGroups2(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 4:
                result = (layoutMode == ScanState.STEP_SCAN) ? createFocusGroups4ForStepScan(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener) : createFocusGroups4(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 6:
                result = (layoutMode == ScanState.STEP_SCAN) ? createFocusGroups6ForStepScan(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener) : createFocusGroups6(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 8:
                result = (layoutMode == ScanState.STEP_SCAN) ? createFocusGroups8ForStepScan(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener) : createFocusGroups8(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 12:
                result = (layoutMode == ScanState.STEP_SCAN) ? createFocusGroups12ForStepScan(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener) : createFocusGroups12(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
            case 16:
                result = (layoutMode == ScanState.STEP_SCAN) ? createFocusGroups16ForStepScan(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener) : createFocusGroups16(context, contents, titleBar, titleItems, pageChange, pageChangeClickListener);
                break;
        }
        return result;
    }

    public static BaseFocusLayout createFocusGroupsFacebook(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        // Two columns of four cells: the root is horizontal and each column vertical, passed as 2
        // columns by 4 rows.
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_FACEBOOK, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_FACEBOOK, 1);
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_FACEBOOK[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 2, 4);
    }

    public static BaseFocusLayout createFocusGroupsFacebookForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_FACEBOOK_STEP, contents, LAYOUT_TYPE_CHILD, ITEM_GROUP_ORIENTATION_FACEBOOK_STEP, 1);
        // The Facebook and keyboard step variants use flat column lists with the single-item flag
        // off.
        return createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_FACEBOOK_STEP[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 2, 4);
    }

    public static BaseFocusLayout createFocusGroupsKeyboard(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        // Keyboard containers and cells use LAYOUT_TYPE_KEYBOARD, so they wrap their content
        // instead of sharing space by weight.
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_KEYBOARD, contents, LAYOUT_TYPE_KEYBOARD, ITEM_GROUP_ORIENTATION_KEYBOARD, 1);
        BaseFocusLayout self = createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_KEYBOARD[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 11, 6);
        setLayerTypeToSoftwareIsNeed(self);
        return self;
    }

    public static BaseFocusLayout createFocusGroupsKeyboardForStepScan(Context context, ContentsItemView[] contents, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener) {
        List<BaseFocusLayout> children = createChildFocusGroups(context, ITEM_GROUP_LIST_KEYBOARD_STEP, contents, LAYOUT_TYPE_KEYBOARD, ITEM_GROUP_ORIENTATION_KEYBOARD_STEP, 1);
        BaseFocusLayout self = createRootFocusGroup(context, children, ITEM_GROUP_ORIENTATION_KEYBOARD_STEP[0], false, titleBar, titleItems, pageChange, pageChangeClickListener, 11, 6);
        setLayerTypeToSoftwareIsNeed(self);
        return self;
    }

    private static void setLayerTypeToSoftwareIsNeed(BaseFocusLayout rootLayout) {
        // The root is drawn into an offscreen software layer together with its children, with no
        // custom Paint.
        rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static BaseFocusLayout createFocusGroupsExtensionKeyBoard(Context context, ContentsItemView[] contents) {
        // A contents array longer than ten throws ArrayIndexOutOfBoundsException in the copy
        // below, since only ten extension ids exist; null cells become placeholders as in the grid
        // layouts.
        int size = contents.length;
        int[] itemArray = new int[size];
        for (int i = 0; i < itemArray.length; i++) {
            itemArray[i] = ITEM_GROUP_LIST_EXTENSION_KEYBOARD[i];
        }

        // Orientation and weight are null because setupLayout never reads them for the extension
        // keyboard type; each cell fills the width and wraps its height.
        List<BaseFocusLayout> children = createItemFocusGroups(context, itemArray, contents, LAYOUT_TYPE_EXTENSION_KEYBOARD, null, null);
        // A single vertical column without page buttons or title bar: setNextFocus with 1 column
        // and size rows wraps up and down, while left and right point back at the same cell; size
        // 0 sets no links.
        return createRootFocusGroup(context, children, LinearLayout.VERTICAL, false, false, null, false, null, 1, size);
    }

    private static List<BaseFocusLayout> createChildFocusGroups(Context context, int[][][][][] list, ContentsItemView[] contents, int layoutType, int[] orientations, int position) {
        List<BaseFocusLayout> children = new ArrayList<>();
        // Each overload peels one array dimension: position is the depth of this level,
        // orientations[position - 1] is the orientation of the container these groups sit in and
        // decides their weight axis, and orientations[position] is how they lay out their own
        // children; the call recurses with position + 1.
        int currentOrientation = orientations[position - 1];
        int nextOrientation = orientations[position];
        for (int i = 0; i < list.length; i++) {
            List<BaseFocusLayout> focus = createChildFocusGroups(context, list[i], contents, layoutType, orientations, position + 1);
            // Every entry becomes one container, even when it holds a single subgroup.
            children.add(createFocusGroup(context, focus, layoutType, currentOrientation, nextOrientation));
        }
        return children;
    }

    /**
     * Same step as the five-dimension overload, one level shallower.
     */
    private static List<BaseFocusLayout> createChildFocusGroups(Context context, int[][][][] list, ContentsItemView[] contents, int layoutType, int[] orientations, int position) {
        List<BaseFocusLayout> children = new ArrayList<>();
        int currentOrientation = orientations[position - 1];
        int nextOrientation = orientations[position];
        for (int i = 0; i < list.length; i++) {
            List<BaseFocusLayout> focus = createChildFocusGroups(context, list[i], contents, layoutType, orientations, position + 1);
            children.add(createFocusGroup(context, focus, layoutType, currentOrientation, nextOrientation));
        }
        return children;
    }

    private static List<BaseFocusLayout> createChildFocusGroups(Context context, int[][][] list, ContentsItemView[] contents, int layoutType, int[] orientations, int position) {
        List<BaseFocusLayout> children = new ArrayList<>();
        int currentOrientation = orientations[position - 1];
        int nextOrientation = orientations[position];
        for (int i = 0; i < list.length; i++) {
            List<BaseFocusLayout> focus = createChildFocusGroups(context, list[i], contents, layoutType, orientations, position + 1);
            children.add(createFocusGroup(context, focus, layoutType, currentOrientation, nextOrientation));
        }
        return children;
    }

    /**
     * The last group level, reached with int[][], hands its rows to createItemFocusGroups instead
     * of recursing.
     */
    private static List<BaseFocusLayout> createChildFocusGroups(Context context, int[][] list, ContentsItemView[] contents, int layoutType, int[] orientations, int position) {
        List<BaseFocusLayout> children = new ArrayList<>();
        int currentOrientation = orientations[position - 1];
        int nextOrientation = orientations[position];
        for (int i = 0; i < list.length; i++) {
            // Cells get the group's own orientation as their parent orientation and weight 1, so
            // they split the group evenly along that axis.
            List<BaseFocusLayout> focus = createItemFocusGroups(context, list[i], contents, layoutType, nextOrientation, 1f);
            children.add(createFocusGroup(context, focus, layoutType, currentOrientation, nextOrientation));
        }
        return children;
    }

    private static List<BaseFocusLayout> createItemFocusGroups(Context context, int[] list, ContentsItemView[] contents, int layoutType, Integer orientation, Float weight) {
        List<BaseFocusLayout> children = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            int item = list[i];
            // Each id in the list is also the index into contents, so an id at or past
            // contents.length throws; a null entry is passed on and becomes a placeholder.
            ContentsItemView itemView = contents[item];
            children.add(createItemFocusLayout(context, itemView, item, layoutType, orientation, weight));
        }
        return children;
    }

    private static BaseFocusLayout createItemFocusLayout(Context context, ContentsItemView itemView, int item, int layoutType, Integer orientation, Float weight) {
        BaseFocusLayout self = null;
        // A missing cell still gets a FocusBypassLayout with the same id and params, so the grid
        // keeps its shape and setNextFocus still finds a view at every id.
        if (itemView == null) {
            self = createFocusBypassLayout(context, layoutType, orientation, weight, LinearLayout.HORIZONTAL);
        } else {
            self = createFocusLayout(context, layoutType, orientation, weight, LinearLayout.HORIZONTAL);
            self.addView(itemView);
            // The cell gets a back link to its item layout, the same parent link the navigation
            // helpers follow.
            itemView.setParentLayout((FocusLayout) self);
        }

        // The view id is the grid or special id that the focus-linking helpers look up; the item
        // count of 1 feeds the weight sums of the enclosing groups.
        self.setId(item);
        self.setItemCount(1);
        // Color 0 is fully transparent.
        self.setBackgroundColor(0);
        return self;
    }

    private static BaseFocusLayout createRootFocusGroup(Context context, List<BaseFocusLayout> list, int orientation, boolean singleItem, boolean titleBar, ContentsItemView[] titleItems, boolean pageChange, View.OnClickListener pageChangeClickListener, int x, int y) {
        // The root's container type is ROOT, so it fills its parent, and the null parent
        // orientation is never read for that type.
        BaseFocusLayout self = createFocusGroup(context, list, LAYOUT_TYPE_ROOT, null, orientation);
        if (singleItem) {
            self.setFocusSingleItem(true);
        }
        // Page buttons are wrapped around the grid first and the title bar around that, so the
        // title bar spans above the buttons too; self then refers to the outermost layout while
        // the single-item flag stays on the inner grid root.
        if (pageChange) {
            self = addPageChangeLayout(context, self, pageChangeClickListener);
        }
        if (titleBar) {
            self = addTitleBarLayout(context, self, titleItems);
        }
        // Clearing the parent link marks the outermost layout, for which getFocusLayoutParent
        // returns null.
        self.setParentLayout(null);
        // Focus links are set only after all wrapping, because findViewById on the outermost
        // layout must reach the page buttons and option items as well as the cells.
        setNextFocus(x, y, self, pageChange, titleBar, (titleItems != null) ? titleItems.length : 0);
        return self;
    }

    private static BaseFocusLayout createFocusGroup(Context context, List<BaseFocusLayout> children, int layoutType, Integer parentOrientation, int nextOrientation) {
        // noFocus counts placeholder children and count sums the cells below, which becomes the
        // group's weight, so a group of four takes twice the space of a group of two along the
        // parent axis.
        int noFocus = 0, count = 0;
        for (BaseFocusLayout layout : children) {
            noFocus += layout instanceof FocusBypassLayout ? 1 : 0;
            count += layout.getItemCount();
        }

        BaseFocusLayout self = null;
        // All focusable gives a FocusLayout, a mix gives a FocusComplexLayout whose focusable run
        // is regrouped, and all placeholders give a FocusBypassLayout that the next level up
        // counts as a placeholder in turn; an empty child list counts as all focusable and yields
        // a FocusLayout of weight 0.
        if (noFocus == 0) {
            self = createFocusLayout(context, layoutType, parentOrientation, (float) count, nextOrientation);
        } else if (noFocus < children.size()) {
            self = createFocusComplexLayout(context, layoutType, parentOrientation, (float) count, nextOrientation);
            // Regrouping has to come before the children are added below, since some of them are
            // added to the new wrapper and a view can have only one parent.
            children = createComplexChildren(context, children, nextOrientation);
        } else {
            self = createFocusBypassLayout(context, layoutType, parentOrientation, (float) count, nextOrientation);
        }

        self.setItemCount(count);
        // Adding and linking run in the same pass, so each child's parent link names the container
        // it was added to.
        for (BaseFocusLayout child : children) {
            self.addView(child);
            child.setParentLayout(self);
        }

        self.setBackgroundColor(0);
        return self;
    }

    // Wraps the children from the first to the last focusable one into a single FocusLayout.
    private static List<BaseFocusLayout> createComplexChildren(Context context, List<BaseFocusLayout> children, int nextOrientation) {
        // start and end are the first and last focusable positions; start stays -1 only when none
        // is focusable, which createFocusGroup never passes here.
        int size = children.size();
        int start = -1, end = -1;

        for (int i = 0; i < size; i++) {
            if ((children.get(i) instanceof FocusBypassLayout)) {
                continue;
            }
            start = i;
            break;
        }

        for (int i = size - 1; i >= 0; i--) {
            if ((children.get(i) instanceof FocusBypassLayout)) {
                continue;
            }
            end = i;
            break;
        }

        List<BaseFocusLayout> result = null;
        // With a single focusable child start equals end and the list is returned unchanged.
        // Example: placeholder, cell, placeholder, cell, placeholder gives start 1 and end 3, and
        // the result is placeholder, wrapper of (cell, placeholder, cell), placeholder.
        if ((end - start != 0) && (start != -1)) {
            int count = 0;
            for (int i = start; i <= end; i++) {
                count += children.get(i).getItemCount();
            }

            // The wrapper uses the complex group's own orientation both as its weight axis and for
            // its contents, and its weight counts every cell in the span, placeholders included.
            FocusLayout layout = createFocusLayout(context, LAYOUT_TYPE_CHILD, nextOrientation, (float) count, nextOrientation);
            for (int i = start; i <= end; i++) {
                BaseFocusLayout child = children.get(i);
                layout.addView(child);
                child.setParentLayout(layout);
            }
            result = new ArrayList<>();

            // Children outside the span keep their place, while the span collapses to the wrapper
            // at the position of its first member.
            for (int i = 0; i < size; i++) {
                if ((i < start) || (end < i)) {
                    result.add(children.get(i));
                } else if (i == start) {
                    result.add(layout);
                }
            }

        } else {
            result = children;
        }

        return result;
    }

    private static FocusLayout createFocusLayout(Context context, int layoutType, Integer orientation, Float weight, int nextOrientation) {
        FocusLayout self = new FocusLayout(context);
        self = (FocusLayout) setupLayout(context, self, layoutType, orientation, weight, nextOrientation);
        return self;
    }

    private static FocusBypassLayout createFocusBypassLayout(Context context, int layoutType, Integer orientation, Float weight, int nextOrientation) {
        FocusBypassLayout self = new FocusBypassLayout(context);
        self = (FocusBypassLayout) setupLayout(context, self, layoutType, orientation, weight, nextOrientation);
        return self;
    }

    private static FocusComplexLayout createFocusComplexLayout(Context context, int layoutType, Integer orientation, Float weight, int nextOrientation) {
        FocusComplexLayout self = new FocusComplexLayout(context);
        self = (FocusComplexLayout) setupLayout(context, self, layoutType, orientation, weight, nextOrientation);
        return self;
    }

    private static BaseFocusLayout setupLayout(Context context, BaseFocusLayout self, int layoutType, Integer orientation, Float weight, int nextOrientation) {
        if (layoutType == LAYOUT_TYPE_ROOT) {
            self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (layoutType == LAYOUT_TYPE_CHILD) {
            // A CHILD layout is sized 0 along its parent's axis and takes its weight there; a null
            // orientation would throw on unboxing, and every CHILD call in this class passes one.
            if (orientation == LinearLayout.HORIZONTAL) {
                self.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
            } else if (orientation == LinearLayout.VERTICAL) {
                self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
            }
        } else if (layoutType == LAYOUT_TYPE_KEYBOARD) {
            self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (layoutType == LAYOUT_TYPE_EXTENSION_KEYBOARD) {
            self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (layoutType == LAYOUT_TYPE_PAGE_CHANGE) {
            self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (layoutType == LAYOUT_TYPE_OPTION_ITEM) {
            self.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // nextOrientation is how this layout arranges its own children, separate from the parent
        // orientation used for sizing.
        self.setOrientation(nextOrientation);
        // Containers are non-focusable in both touch and non-touch mode, so standard focus
        // handling does not stop on them.
        self.setFocusable(false);
        self.setFocusableInTouchMode(false);
        return self;
    }

    private static FocusLayout addPageChangeLayout(Context context, BaseFocusLayout rootLayout, View.OnClickListener pageChangeClickListener) {
        // The new root is horizontal: previous button, then the grid with width 0 and weight 1 so
        // it takes all space the buttons leave, then the next button.
        FocusLayout newRoot = createFocusLayout(context, LAYOUT_TYPE_ROOT, null, null, LinearLayout.HORIZONTAL);
        newRoot.addView(rootLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        rootLayout.setParentLayout(newRoot);

        ContentsItemView prevItem = new ContentsItemView(context);
        prevItem.setupView(R.layout.view_item_image, R.drawable.background_block_paging, -1, -1, pageChangeClickListener);
        prevItem.setImage(R.drawable.icon_btn_page_prev);
        // Going through createItemFocusLayout gives each button its page id, an item count of 1
        // and wrap-content width.
        BaseFocusLayout prev = createItemFocusLayout(context, prevItem, ITEM_PREVIOUS_PAGE, LAYOUT_TYPE_PAGE_CHANGE, null, null);
        prev.setParentLayout(newRoot);
        // Index 0 puts the previous button before the grid.
        newRoot.addView(prev, 0);

        ContentsItemView nextItem = new ContentsItemView(context);
        nextItem.setupView(R.layout.view_item_image, R.drawable.background_block_paging, -1, -1, pageChangeClickListener);
        nextItem.setImage(R.drawable.icon_btn_page_next);
        BaseFocusLayout next = createItemFocusLayout(context, nextItem, ITEM_NEXT_PAGE, LAYOUT_TYPE_PAGE_CHANGE, null, null);
        next.setParentLayout(newRoot);
        newRoot.addView(next);
        return newRoot;
    }

    private static FocusLayout addTitleBarLayout(Context context, BaseFocusLayout rootLayout, ContentsItemView[] items) {
        // Vertical new root: the title bar at a fixed height on top, then the wrapped content with
        // height 0 and weight 1 filling the rest.
        FocusLayout newRoot = createFocusLayout(context, LAYOUT_TYPE_ROOT, null, null, LinearLayout.VERTICAL);
        newRoot.addView(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        rootLayout.setParentLayout(newRoot);

        // A non-empty option array picks the title bar that has an option container; null or empty
        // picks the plain one.
        int layoutId = (items != null && items.length > 0) ? R.layout.view_title_bar_with_option_item : R.layout.view_title_bar;
        // The inflated root must be a FocusComplexLayout or the cast throws; inflating with no
        // parent drops its own layout params, hence the explicit params when it is added.
        FocusComplexLayout titleLayout = (FocusComplexLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        int height = (int) context.getResources().getDimension(R.dimen.title_bar_height);
        newRoot.addView(titleLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        titleLayout.setParentLayout(newRoot);

        if (layoutId == R.layout.view_title_bar_with_option_item) {
            // findViewById runs after the title bar is added, since it searches newRoot's subtree;
            // the option container is linked to the title layout rather than to newRoot.
            FocusLayout itemLayout = (FocusLayout) newRoot.findViewById(R.id.focusLayout_option_item);
            itemLayout.setParentLayout(titleLayout);
            int length = items.length;
            for (int i = 0; i < length; i++) {
                // More than four items throws, since only four option ids exist; each option
                // becomes a wrap-content item layout with id 1000 + i.
                BaseFocusLayout layout = createItemFocusLayout(context, items[i], ITEM_GROUP_LIST_OPTION[i], LAYOUT_TYPE_OPTION_ITEM, null, null);
                itemLayout.addView(layout);
                layout.setParentLayout(itemLayout);
            }
        }
        return newRoot;
    }

    private static void setNextFocus(int columnNum, int rowNum, BaseFocusLayout rootLayout, boolean pageChange, boolean titleBar, int itemOptionCount) {
        for (int x = 0; x < columnNum; x++) {
            for (int y = 0; y < rowNum; y++) {
                // Cells are numbered row by row, so y * columnNum + x must match how the group
                // lists place cells.
                int id = y * columnNum + x;
                // Every id from 0 to columnNum * rowNum - 1 must exist in the tree, or
                // findViewById returns null and the next call throws; placeholders keep this true
                // for null cells.
                View current = rootLayout.findViewById(id);

                // All four directions wrap within the grid: for 4 columns and 2 rows, cell 0 goes
                // up and down to 4, left to 3 and right to 1, and cell 7 goes up and down to 3,
                // left to 6 and right to 4.
                int upId = x + ((y == 0) ? (rowNum - 1) * columnNum : (y - 1) * columnNum);
                current.setNextFocusUpId(upId);

                int downId = x + ((y == rowNum - 1) ? 0 : (y + 1) * columnNum);
                current.setNextFocusDownId(downId);

                int leftId = (x == 0) ? (columnNum - 1) + y * columnNum : (x - 1) + y * columnNum;
                current.setNextFocusLeftId(leftId);

                int rightId = (x == columnNum - 1) ? y * columnNum : (x + 1) + y * columnNum;
                current.setNextFocusRightId(rightId);
            }
        }

        // Page and title links run after the grid pass because they overwrite some of its edge
        // links.
        if (pageChange) {
            setPageChangeNextFocus(columnNum, rowNum, rootLayout);
        }

        if (titleBar && itemOptionCount > 0) {
            setTitleBarNextFocus(columnNum, rowNum, rootLayout, pageChange, itemOptionCount);
        }
    }

    private static void setPageChangeNextFocus(int columnNum, int rowNum, BaseFocusLayout rootLayout) {
        View previous = rootLayout.findViewById(ITEM_PREVIOUS_PAGE);
        // Up and down on a page button stay on it; left and right cycle through previous, the grid
        // and next, with previous going right to cell 0 and left to next, and next going left to
        // cell columnNum - 1 and right to previous.
        previous.setNextFocusUpId(ITEM_PREVIOUS_PAGE);
        previous.setNextFocusDownId(ITEM_PREVIOUS_PAGE);
        previous.setNextFocusLeftId(ITEM_NEXT_PAGE);
        previous.setNextFocusRightId(0);

        View next = rootLayout.findViewById(ITEM_NEXT_PAGE);
        next.setNextFocusUpId(ITEM_NEXT_PAGE);
        next.setNextFocusDownId(ITEM_NEXT_PAGE);
        next.setNextFocusLeftId(columnNum - 1);
        next.setNextFocusRightId(ITEM_PREVIOUS_PAGE);

        // Each row's left edge now points to the previous button and its right edge to the next
        // button, replacing the grid's row wrap; with one column both links land on the same cell.
        for (int y = 0; y < rowNum; y++) {
            int id = y * columnNum + 0;
            View item = rootLayout.findViewById(id);
            item.setNextFocusLeftId(ITEM_PREVIOUS_PAGE);

            int rightId = (columnNum - 1) + y * columnNum;
            item = rootLayout.findViewById(rightId);
            item.setNextFocusRightId(ITEM_NEXT_PAGE);
        }
    }

    private static void setTitleBarNextFocus(int columnNum, int rowNum, BaseFocusLayout rootLayout, boolean pageChange, int itemOptionCount) {
        for (int i = 0; i < itemOptionCount; i++) {
            View optionItem = rootLayout.findViewById(ITEM_GROUP_LIST_OPTION[i]);

            // Up from an option goes to the last cell and down to cell 0, as if the options sat
            // between the bottom and top rows.
            optionItem.setNextFocusUpId(columnNum * rowNum - 1);
            optionItem.setNextFocusDownId(0);

            // Options wrap left and right among themselves; a lone option points to itself, and
            // with two options both directions reach the other one.
            if (itemOptionCount == 1) {
                optionItem.setNextFocusLeftId(ITEM_GROUP_LIST_OPTION[0]);
                optionItem.setNextFocusRightId(ITEM_GROUP_LIST_OPTION[0]);
            } else if (i == 0) {
                optionItem.setNextFocusLeftId(ITEM_GROUP_LIST_OPTION[itemOptionCount - 1]);
                optionItem.setNextFocusRightId(ITEM_GROUP_LIST_OPTION[i + 1]);
            } else if (i == itemOptionCount - 1) {
                optionItem.setNextFocusLeftId(ITEM_GROUP_LIST_OPTION[i - 1]);
                optionItem.setNextFocusRightId(ITEM_GROUP_LIST_OPTION[0]);
            } else {
                optionItem.setNextFocusLeftId(ITEM_GROUP_LIST_OPTION[i - 1]);
                optionItem.setNextFocusRightId(ITEM_GROUP_LIST_OPTION[i + 1]);
            }
        }

        // Page buttons now go up to the first option and down to the last, replacing their self
        // links.
        if (pageChange) {
            View prevItem = rootLayout.findViewById(ITEM_PREVIOUS_PAGE);
            View nextItem = rootLayout.findViewById(ITEM_NEXT_PAGE);
            prevItem.setNextFocusUpId(ITEM_GROUP_LIST_OPTION[0]);
            nextItem.setNextFocusUpId(ITEM_GROUP_LIST_OPTION[0]);
            prevItem.setNextFocusDownId(ITEM_GROUP_LIST_OPTION[itemOptionCount - 1]);
            nextItem.setNextFocusDownId(ITEM_GROUP_LIST_OPTION[itemOptionCount - 1]);
        }

        // Top-row cells go up to the first option and bottom-row cells down to the last, replacing
        // the grid's column wrap; with one row the same cell gets both.
        for (int x = 0; x < columnNum; x++) {
            int id = x + 0;
            View item = rootLayout.findViewById(id);
            item.setNextFocusUpId(ITEM_GROUP_LIST_OPTION[0]);

            id = x + ((rowNum - 1) * columnNum);
            item = rootLayout.findViewById(id);
            item.setNextFocusDownId(ITEM_GROUP_LIST_OPTION[itemOptionCount - 1]);
        }
    }

    public static List<FocusLayout> getFocusLayoutChildren(BaseFocusLayout parentLayout) {
        // A lone child that wraps a group rather than a cell is descended into, repeatedly, so a
        // level holding one focusable group is passed through; an empty list or a single item
        // layout is returned as is.
        List<FocusLayout> children = getFocusLayoutChildrenNoCheckOnlyItem(parentLayout);

        int size = children.size();
        if (size == 1) {
            FocusLayout layout = children.get(0);
            if (!(layout.getChildAt(0) instanceof ContentsItemView)) {
                children = getFocusLayoutChildren(layout);
            }
        }

        return children;
    }

    private static List<FocusLayout> getFocusLayoutChildrenNoCheckOnlyItem(BaseFocusLayout parentLayout) {
        List<FocusLayout> children = new ArrayList<>();
        int length = parentLayout.getChildCount();

        // With the single-item flag set and at least two non-placeholder children, the level below
        // is merged in, so the list holds the children's own entries rather than the children.
        if (parentLayout.getFocusSingleItem()) {
            int focusLayoutCount = 0;
            for (int i = 0; i < length; i++) {
                if (!(parentLayout.getChildAt(i) instanceof FocusBypassLayout)) {
                    focusLayoutCount += 1;
                }
            }

            if (focusLayoutCount >= 2) {
                children.addAll(getFocusLayoutChildrenForSingleItem(parentLayout));
                return children;
            }
        }

        // Otherwise FocusLayout children are listed as they are, complex children are replaced by
        // their own entries, and a level that directly holds a ContentsItemView yields itself, the
        // item layout.
        for (int i = 0; i < length; i++) {
            View view = parentLayout.getChildAt(i);
            if (view == null) {
                continue;
            } else if (view instanceof FocusLayout) {
                children.add((FocusLayout) view);
            } else if (view instanceof FocusComplexLayout) {
                children.addAll(getFocusLayoutChildrenNoCheckOnlyItem((BaseFocusLayout) (FocusComplexLayout) view));
            } else if (view instanceof ContentsItemView) {
                children.add((FocusLayout) parentLayout);
            }
        }

        return children;
    }

    private static List<FocusLayout> getFocusLayoutChildrenForSingleItem(BaseFocusLayout parentLayout) {
        List<FocusLayout> children = new ArrayList<>();
        int length = parentLayout.getChildCount();

        // Each FocusLayout child contributes its own children, read with that child's own flag,
        // and complex children are searched further with this same merging.
        for (int i = 0; i < length; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof FocusLayout) {
                children.addAll(getFocusLayoutChildrenNoCheckOnlyItem((FocusLayout) view));
            } else if (view instanceof FocusComplexLayout) {
                children.addAll(getFocusLayoutChildrenForSingleItem((BaseFocusLayout) view));
            }
        }

        return children;
    }

    public static BaseFocusLayout getFocusLayoutParent(BaseFocusLayout layout) {
        BaseFocusLayout parentLayout = layout.getParentLayout();
        // Returns null for the outermost layout, whose parent link is cleared in
        // createRootFocusGroup.
        return (parentLayout == null) ? null : getFocusLayoutParentByRoot(layout);
    }

    private static BaseFocusLayout getFocusLayoutParentByRoot(BaseFocusLayout layout) {
        BaseFocusLayout parentLayout = layout.getParentLayout();
        if (parentLayout != null) {
            BaseFocusLayout parentParentLayout = parentLayout.getParentLayout();
            // The direct parent is skipped when getFocusLayoutChildren would not list it, first
            // when the grandparent carries the single-item flag and so merged the parent's
            // children into its own list.
            boolean result = (parentParentLayout != null) && parentParentLayout.getFocusSingleItem();

            // Under a complex grandparent, the parent is also skipped when it has more than one
            // FocusLayout child and the great-grandparent carries the single-item flag.
            if (parentParentLayout instanceof FocusComplexLayout) {
                int focusLayoutCount = 0;
                int length = parentLayout.getChildCount();
                for (int i = 0; i < length; i++) {
                    if ((parentLayout.getChildAt(i) instanceof FocusLayout)) {
                        focusLayoutCount += 1;
                    }
                }

                BaseFocusLayout parentParentParentLayout = parentParentLayout.getParentLayout();
                if ((focusLayoutCount > 1) && (parentParentParentLayout != null) && parentParentParentLayout.getFocusSingleItem()) {
                    result = true;
                }
            }

            // Complex parents are skipped as well, since their entries appear in their own
            // parent's list. Example: in the four-cell step layout without page buttons or title
            // bar, a cell's parent is a row whose parent root has the flag, so the row is skipped
            // and the root returned.
            if (result || (parentLayout instanceof FocusComplexLayout)) {
                parentLayout = getFocusLayoutParentByRoot(parentLayout);
            }

        }
        return parentLayout;
    }

    public static int getFocusLayoutIndex(FocusLayout layout, BaseFocusLayout parentLayout) {
        // Matches by identity in the list getFocusLayoutChildren gives for the parent; a layout
        // not in that list yields the list size, and an empty list yields 0.
        int index = 0;
        List<FocusLayout> children = getFocusLayoutChildren(parentLayout);
        for (FocusLayout view : children) {
            if (view == layout) {
                break;
            }
            index++;
        }

        return index;
    }

}
