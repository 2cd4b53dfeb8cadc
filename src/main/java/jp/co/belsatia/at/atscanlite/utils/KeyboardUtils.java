/*
 * Builds and caches the on-screen scanning keyboards, and builds pop-up lists of character
 * variants. There are four 11-by-6 pages (hiragana, katakana, alphabet and symbol), each available
 * for step scan and for auto scan. getKeyboardView builds a page lazily through
 * createKeyboardView, which sizes the keys with getItemSize from the display and dimension
 * resources, makes each key with createItem, and hands the grid to FocusGroupUtils for the chosen
 * scan mode. Labels found in ITEM_ID_MAP become icon keys carrying a control id, and every other
 * label becomes a text key. Keys share one click listener that forwards the tapped view to each
 * registered ItemClickListener in registration order.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/**
 * All state is static, so every caller shares the same cached keyboards and the same listener
 * list.
 */
public class KeyboardUtils {
    /**
     * Page indexes accepted by getKeyboardView; any other value yields null.
     */
    public static final int HIRAGANA_PAGE = 0;
    public static final int KATAKANA_PAGE = 1;
    public static final int AlPHABET_PAGE = 2;
    public static final int SYMBOL_PAGE = 3;

    /**
     * Lazily built step-scan keyboards, one per page; each is created on first request with the
     * Context passed at that moment, and nothing in this class clears it afterwards.
     */
    private static BaseFocusLayout mStepHiraganaView;
    private static BaseFocusLayout mStepKatakanaView;
    private static BaseFocusLayout mStepAlphabetView;
    private static BaseFocusLayout mStepSymbolView;

    /**
     * Auto-scan counterparts of the step-scan cache, filled the same way for any scan mode other
     * than step scan.
     */
    private static BaseFocusLayout mAutoHiraganaView;
    private static BaseFocusLayout mAutoKatakanaView;
    private static BaseFocusLayout mAutoAlphabetView;
    private static BaseFocusLayout mAutoSymbolView;

    /**
     * Key labels in row-major order, 11 per row and 6 rows, so index = row * 11 + column. The last
     * column, the first four keys of the bottom row and the labels at indexes 42, 53, 63 and 64
     * are control keys that ITEM_ID_MAP turns into icons, and they sit at the same indexes on all
     * four pages.
     */
    private static final String[] HIRAGANA_ITEM_LIST = {
            "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "↑",
            "い", "き", "し", "ち", "に", "ひ", "み", "ゆ", "り", "を", "↓",
            "う", "く", "す", "つ", "ぬ", "ふ", "む", "よ", "る", "ん", "←",
            "え", "け", "せ", "て", "ね", "へ", "め", "！", "れ", "改", "→",
            "お", "こ", "そ", "と", "の", "ほ", "も", "？", "ろ", "del", "<<",
            "戻", "言", "声", "読", "～", "ー", "、", "。", "□", "clr", ">>"};

    /**
     * Variant characters for each hiragana key, aligned index for index with HIRAGANA_ITEM_LIST;
     * null means the key at that index has no variants. Each non-null entry starts with the base
     * character, e.g. index 25 ("つ") gives つ, づ and っ.
     */
    public static final String[][] HIRAGANA_EXTENSION_ITEM_LIST = {
            {"あ", "ぁ"}, {"か", "が"}, {"さ", "ざ"}, {"た", "だ"}, null,
            {"は", "ば", "ぱ"}, null, {"や", "ゃ"}, null, {"わ", "ゎ"}, null,
            {"い", "ぃ"}, {"き", "ぎ"}, {"し", "じ"}, {"ち", "ぢ"}, null,
            {"ひ", "び", "ぴ"}, null, {"ゆ", "ゅ"}, null, null, null,
            {"う", "ぅ"}, {"く", "ぐ"}, {"す", "ず"}, {"つ", "づ", "っ"}, null,
            {"ふ", "ぶ", "ぷ"}, null, {"よ", "ょ"}, null, null, null,
            {"え", "ぇ"}, {"け", "げ"}, {"せ", "ぜ"}, {"て", "で"}, null,
            {"へ", "べ", "ぺ"}, null, null, null, null, null,
            {"お", "ぉ"}, {"こ", "ご"}, {"そ", "ぞ"}, {"と", "ど"}, null,
            {"ほ", "ぼ", "ぽ"}, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null};

    /**
     * Katakana page, laid out key for key like the hiragana page, including the control keys.
     */
    private static final String[] KATAKANA_ITEM_LIST = {
            "ア", "カ", "サ", "タ", "ナ", "ハ", "マ", "ヤ", "ラ", "ワ", "↑",
            "イ", "キ", "シ", "チ", "ニ", "ヒ", "ミ", "ユ", "リ", "ヲ", "↓",
            "ウ", "ク", "ス", "ツ", "ヌ", "フ", "ム", "ヨ", "ル", "ン", "←",
            "エ", "ケ", "セ", "テ", "ネ", "\u30d8", "メ", "！", "レ", "改", "→",
            "オ", "コ", "ソ", "ト", "ノ", "ホ", "モ", "？", "ロ", "del", "<<",
            "戻", "言", "声", "読", "～", "ー", "、", "。", "□", "clr", ">>"};

    /**
     * Variants for katakana keys, aligned with KATAKANA_ITEM_LIST the same way the hiragana table
     * is aligned with its page.
     */
    public static final String[][] KATAKANA_EXTENSION_ITEM_LIST = {
            {"ア", "ァ"}, {"カ", "ガ"}, {"サ", "ザ"}, {"タ", "ダ"}, null,
            {"ハ", "バ", "パ"}, null, {"ヤ", "ャ"}, null, {"ワ", "ヮ"}, null,
            {"イ", "ィ"}, {"キ", "ギ"}, {"シ", "ジ"}, {"チ", "ヂ"}, null,
            {"ヒ", "ビ", "ピ"}, null, {"ユ", "ュ"}, null, null, null,
            {"ウ", "ゥ"}, {"ク", "グ"}, {"ス", "ズ"}, {"ツ", "ヅ", "ッ"}, null,
            {"フ", "ブ", "プ"}, null, {"ヨ", "ョ"}, null, null, null,
            {"エ", "ェ"}, {"ケ", "ゲ"}, {"セ", "ゼ"}, {"テ", "デ"}, null,
            {"\u30d8", "\u30d9", "\u30da"}, null, null, null, null, null,
            {"オ", "ォ"}, {"コ", "ゴ"}, {"ソ", "ゾ"}, {"ト", "ド"}, null,
            {"ホ", "ボ", "ポ"}, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null};

    /**
     * Alphabet page: digits on top, letters in three QWERTY rows with a symbol at the start of the
     * lower rows, symbols below, and control keys in the shared positions.
     */
    private static final String[] AlPHABET_ITEM_LIST = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "↑",
            "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "↓",
            "&", "A", "S", "D", "F", "G", "H", "J", "K", "L", "←",
            "?", "$", "Z", "X", "C", "V", "B", "N", "M", "改", "→",
            "!", "<", ">", "/", "×", "=", "-", "+", "%", "del", "<<",
            "戻", "言", "声", "読", "￥", "@", ",", ".", "□", "clr", ">>"};

    /**
     * Case variants aligned with AlPHABET_ITEM_LIST: only letter keys have an entry, and unlike
     * the kana tables the lowercase form comes first, e.g. index 11 ("Q") gives q then Q.
     */
    public static final String[][] AlPHABET_EXTENSION_ITEM_LIST = {
            null, null, null, null, null, null, null, null, null, null, null,
            {"q", "Q"}, {"w", "W"}, {"e", "E"}, {"r", "R"}, {"t", "T"}, {"y", "Y"}, {"u", "U"}, {"i", "I"}, {"o", "O"}, {"p", "P"}, null,
            null, {"a", "A"}, {"s", "S"}, {"d", "D"}, {"f", "F"}, {"g", "G"}, {"h", "H"}, {"j", "J"}, {"k", "K"}, {"l", "L"}, null,
            null, null, {"z", "Z"}, {"x", "X"}, {"c", "C"}, {"v", "V"}, {"b", "B"}, {"n", "N"}, {"m", "M"}, null, null,
            null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null};

    /**
     * Symbol page; it has no variant table.
     */
    private static final String[] SYMBOL_ITEM_LIST = {
            "1", "6", ",", "年", "[", "?", "*", "@", "(><)", "(^-^)", "↑",
            "2", "7", ".", "月", "]", "#", "(", "喜", "(T-T)", "(ﾟ∇ﾟ)", "↓",
            "3", "8", ":", "日", "{", "$", ")", "怒", "(;ω;)", "(´∀｀)", "←",
            "4", "9", ";", "時", "}", "%", "-", "哀", "(^^;", "改", "→",
            "5", "0", "/", "分", "\"", "^", "+", "楽", "(´A`||", "del", "<<",
            "戻", "言", "声", "読", "'", "&", "=", "(ﾟωﾟ)", "□", "clr", ">>"};

    /**
     * Listeners notified on every key click; duplicates are allowed, so a listener added twice is
     * called twice per click.
     */
    private static List<ItemClickListener> mListenerList = new ArrayList<>();

    /**
     * Passed to every key built in createItem. It casts the clicked view to ContentsItemView, so
     * it must only be attached to such views.
     */
    private static View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Listeners must not register or unregister from inside onClick, because this list is
            // being iterated at that point.
            for (ItemClickListener listener : mListenerList) {
                listener.onClick((ContentsItemView) v);
            }
        }
    };

    /**
     * The grid is 11 columns by 6 rows, 66 keys, matching the length of each label list.
     */
    private static final int ITEM_COLUMN_COUNT = 11;
    private static final int ITEM_ROW_COUNT = 6;

    /**
     * Label of the close key that createExtensionItemList appends; it appears on none of the
     * keyboard pages.
     */
    private static final String EXTENSION_ITEM_CLOSE = "閉";

    /**
     * Control ids 0 to 14, stored with setData on icon keys.
     */
    public static final int ITEM_DECISION = 0;
    public static final int ITEM_CHANGE_PAGE = 1;
    public static final int ITEM_VOICE_INPUT = 2;
    public static final int ITEM_SPEECH = 3;
    public static final int ITEM_MOVE_UP = 4;
    public static final int ITEM_MOVE_DOWN = 5;
    public static final int ITEM_MOVE_LEFT = 6;
    public static final int ITEM_MOVE_RIGHT = 7;
    public static final int ITEM_MOVE_FIRST = 8;
    public static final int ITEM_MOVE_LAST = 9;
    public static final int ITEM_DELETE = 10;
    public static final int ITEM_DELETE_ALL = 11;
    public static final int ITEM_SPACE = 12;
    public static final int ITEM_NEW_LINE = 13;
    public static final int ITEM_EXTENSION_ITEM_CLOSE = 14;

    /**
     * Data for text keys; these values are negative so they never clash with the control ids 0 to
     * 14. ITEM_EXTENSION_WORD marks text keys of a variant list.
     */
    public static final int ITEM_WORD = -1;
    public static final int ITEM_EXTENSION_WORD = -2;

    /**
     * Maps a key label to its control id; any label missing here is treated as a text key.
     */
    private static final HashMap<String, Integer> ITEM_ID_MAP = new HashMap<>();
    /**
     * Icon resource per control id. Every id from 0 to 14 has an entry, so the lookup in
     * createItem never falls back to SparseIntArray's default of 0.
     */
    private static final SparseIntArray ITEM_IMAGE_MAP;

    static {
        ITEM_ID_MAP.put("戻", ITEM_DECISION);
        ITEM_ID_MAP.put("言", ITEM_CHANGE_PAGE);
        ITEM_ID_MAP.put("声", ITEM_VOICE_INPUT);
        ITEM_ID_MAP.put("読", ITEM_SPEECH);
        ITEM_ID_MAP.put("↑", ITEM_MOVE_UP);
        ITEM_ID_MAP.put("↓", ITEM_MOVE_DOWN);
        ITEM_ID_MAP.put("←", ITEM_MOVE_LEFT);
        ITEM_ID_MAP.put("→", ITEM_MOVE_RIGHT);
        ITEM_ID_MAP.put("<<", ITEM_MOVE_FIRST);
        ITEM_ID_MAP.put(">>", ITEM_MOVE_LAST);
        ITEM_ID_MAP.put("del", ITEM_DELETE);
        ITEM_ID_MAP.put("clr", ITEM_DELETE_ALL);
        ITEM_ID_MAP.put("□", ITEM_SPACE);
        ITEM_ID_MAP.put("改", ITEM_NEW_LINE);
        ITEM_ID_MAP.put(EXTENSION_ITEM_CLOSE, ITEM_EXTENSION_ITEM_CLOSE);

        ITEM_IMAGE_MAP = new SparseIntArray();

        ITEM_IMAGE_MAP.put(ITEM_DECISION, R.drawable.icon_btn_return);
        ITEM_IMAGE_MAP.put(ITEM_CHANGE_PAGE, R.drawable.icon_btn_change_language);
        ITEM_IMAGE_MAP.put(ITEM_VOICE_INPUT, R.drawable.icon_btn_voice_input);
        ITEM_IMAGE_MAP.put(ITEM_SPEECH, R.drawable.icon_btn_voice_read);

        ITEM_IMAGE_MAP.put(ITEM_MOVE_UP, R.drawable.icon_btn_focus_up);
        ITEM_IMAGE_MAP.put(ITEM_MOVE_DOWN, R.drawable.icon_btn_focus_down);
        ITEM_IMAGE_MAP.put(ITEM_MOVE_LEFT, R.drawable.icon_btn_focus_left);
        ITEM_IMAGE_MAP.put(ITEM_MOVE_RIGHT, R.drawable.icon_btn_focus_right);
        ITEM_IMAGE_MAP.put(ITEM_MOVE_FIRST, R.drawable.icon_btn_focus_head);
        ITEM_IMAGE_MAP.put(ITEM_MOVE_LAST, R.drawable.icon_btn_focus_end);

        ITEM_IMAGE_MAP.put(ITEM_DELETE, R.drawable.icon_btn_delete);
        ITEM_IMAGE_MAP.put(ITEM_DELETE_ALL, R.drawable.icon_btn_all_clear);
        ITEM_IMAGE_MAP.put(ITEM_SPACE, R.drawable.icon_btn_space);
        ITEM_IMAGE_MAP.put(ITEM_NEW_LINE, R.drawable.icon_btn_indention);
        // The close key reuses the decision key's icon.
        ITEM_IMAGE_MAP.put(ITEM_EXTENSION_ITEM_CLOSE, R.drawable.icon_btn_return);
    }

    /**
     * Returns the cached keyboard for the mode and page, building it on first use; it is
     * synchronized so concurrent callers cannot build the same page twice.
     */
    public static synchronized BaseFocusLayout getKeyboardView(Context context, int scanMode, int itemPage) {
        // Only step scan selects the step-scan cache. Any other value uses the auto-scan cache.
        if (scanMode == ScanState.STEP_SCAN) {
            switch (itemPage) {
                case HIRAGANA_PAGE:
                    if (mStepHiraganaView == null) {
                        mStepHiraganaView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mStepHiraganaView;

                case KATAKANA_PAGE:
                    if (mStepKatakanaView == null) {
                        mStepKatakanaView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mStepKatakanaView;

                case AlPHABET_PAGE:
                    if (mStepAlphabetView == null) {
                        mStepAlphabetView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mStepAlphabetView;

                case SYMBOL_PAGE:
                    if (mStepSymbolView == null) {
                        mStepSymbolView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mStepSymbolView;
            }
        } else {
            switch (itemPage) {
                case HIRAGANA_PAGE:
                    if (mAutoHiraganaView == null) {
                        mAutoHiraganaView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mAutoHiraganaView;

                case KATAKANA_PAGE:
                    if (mAutoKatakanaView == null) {
                        mAutoKatakanaView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mAutoKatakanaView;

                case AlPHABET_PAGE:
                    if (mAutoAlphabetView == null) {
                        mAutoAlphabetView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mAutoAlphabetView;

                case SYMBOL_PAGE:
                    if (mAutoSymbolView == null) {
                        mAutoSymbolView = createKeyboardView(context, scanMode, itemPage);
                    }
                    return mAutoSymbolView;
            }
        }

        // Reached only for a page value outside 0 to 3.
        return null;
    }

    /**
     * Builds one 66-key page for the given mode; returns null for an unknown page.
     */
    private static BaseFocusLayout createKeyboardView(Context context, int scanMode, int itemPage) {
        ContentsItemView[] items = new ContentsItemView[ITEM_COLUMN_COUNT * ITEM_ROW_COUNT];
        String[] itemList;
        int item_width;
        int item_height;
        int item_width_rest;
        int item_height_rest;

        switch (itemPage) {
            case HIRAGANA_PAGE:
                itemList = HIRAGANA_ITEM_LIST;
                break;

            case KATAKANA_PAGE:
                itemList = KATAKANA_ITEM_LIST;
                break;

            case AlPHABET_PAGE:
                itemList = AlPHABET_ITEM_LIST;
                break;

            case SYMBOL_PAGE:
                itemList = SYMBOL_ITEM_LIST;
                break;

            default:
                return null;
        }

        // sizeList holds width, width remainder, height and height remainder in pixels, in that
        // order.
        int[] sizeList = getItemSize(context);

        item_width = sizeList[0];
        item_width_rest = sizeList[1];
        item_height = sizeList[2];
        item_height_rest = sizeList[3];

        // The pixels left over from integer division go one each to the first rows and columns, so
        // the keys fill the area exactly. E.g. a 1000-pixel width gives 90 with remainder 10:
        // columns 0 to 9 get 91 and column 10 gets 90, totalling 1000.
        for (int row = 0; row < ITEM_ROW_COUNT; row++) {

            int height_add = 0;

            if (item_height_rest > row) {
                height_add = 1;
            }

            for (int column = 0; column < ITEM_COLUMN_COUNT; column++) {

                int width_add = 0;

                if (item_width_rest > column) {
                    width_add = 1;
                }

                // Row-major index shared by the label list and the items array.
                int i = row * ITEM_COLUMN_COUNT + column;

                items[i] = createItem(context, itemList[i], false, item_width + width_add, item_height + height_add);
            }
        }

        BaseFocusLayout layout;

        // Step scan and every other mode use different FocusGroupUtils builders, and the remaining
        // arguments are the same for both.
        if (scanMode == ScanState.STEP_SCAN) {
            layout = FocusGroupUtils.createFocusGroupsKeyboardForStepScan(context, items, false, null, false, null);
        } else {
            layout = FocusGroupUtils.createFocusGroupsKeyboard(context, items, false, null, false, null);
        }

        return layout;
    }

    /**
     * Splits the display area left after margins, the text field and the status bar into 11
     * columns and 6 rows, keeping the remainders separately.
     */
    private static int[] getItemSize(Context context) {
        int[] sizeList = new int[4];

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int displayWidth = size.x;
        int displayHeight = size.y;

        Resources resources = context.getResources();

        int textHeight = resources.getDimensionPixelSize(R.dimen.keyboard_editText_height);
        int editTextMargin = resources.getDimensionPixelSize(R.dimen.keyboard_editText_margin);
        int focusMargin = resources.getDimensionPixelSize(R.dimen.keyboard_focusLayout_margin);
        int statusbar_shadows_height = resources.getDimensionPixelSize(R.dimen.status_bar_shadow_height);
        int statusbar_height = resources.getDimensionPixelSize(R.dimen.status_bar_height);

        // The horizontal focus-layout margin is taken off both sides.
        displayWidth -= (focusMargin * 2);
        // Vertically, the text field and its margins on both sides, the focus margins on both
        // sides, and the status bar with its shadow are removed. E.g. a 1200-pixel height minus
        // 600 pixels of these leaves 600, so six rows of 100 with remainder 0.
        displayHeight -= ((editTextMargin * 2 ) + textHeight + focusMargin * 2 + statusbar_shadows_height + statusbar_height);

        int item_width = displayWidth / ITEM_COLUMN_COUNT;
        int item_width_rest = displayWidth % ITEM_COLUMN_COUNT;
        int item_height = displayHeight / ITEM_ROW_COUNT;
        int item_height_rest = displayHeight % ITEM_ROW_COUNT;

        sizeList[0] = item_width;
        sizeList[1] = item_width_rest;
        sizeList[2] = item_height;
        sizeList[3] = item_height_rest;

        return sizeList;
    }

    /**
     * Makes one key. Labels found in ITEM_ID_MAP become icon keys carrying their control id. Other
     * labels become text keys carrying ITEM_WORD, or ITEM_EXTENSION_WORD with a different layout
     * when extension is true. The extension flag has no effect on icon keys.
     */
    private static ContentsItemView createItem(Context context, String word, boolean extension, int item_width, int item_height) {
        ContentsItemView item = new ContentsItemView(context);
        Integer item_id = ITEM_ID_MAP.get(word);

        if (item_id == null) {
            if (extension) {
                item.setupView(R.layout.view_item_keyboard_extension_text, R.drawable.background_block, item_width, item_height, mClickListener);
                item.setData(ITEM_EXTENSION_WORD);
            } else {
                item.setupView(R.layout.view_item_keyboard_text, R.drawable.background_block, item_width, item_height, mClickListener);
                item.setData(ITEM_WORD);
            }

            item.setText(word);
        } else {
            item.setupView(R.layout.view_item_image, R.drawable.background_block, item_width, item_height, mClickListener);
            item.setData(item_id);
            item.setImage(ITEM_IMAGE_MAP.get(item_id));
        }

        return item;
    }

    /**
     * Builds a pop-up row with one text key per variant followed by a close key, then groups them
     * with FocusGroupUtils. item_list must not be null, so pass a non-null entry of an extension
     * table; e.g. the entry {"は", "ば", "ぱ"} yields four keys.
     */
    public static BaseFocusLayout createExtensionItemList(Context context, String[] item_list, int item_width, int item_height) {
        List<ContentsItemView> itemViewList = new ArrayList<>();

        for (String item : item_list) {
            ContentsItemView view = createItem(context, item, true, item_width, item_height);
            itemViewList.add(view);
        }

        // The close key always goes last, after the variants.
        ContentsItemView view = createItem(context, EXTENSION_ITEM_CLOSE, true, item_width, item_height);
        itemViewList.add(view);

        ContentsItemView[] items = itemViewList.toArray(new ContentsItemView[itemViewList.size()]);
        BaseFocusLayout rootLayout = FocusGroupUtils.createFocusGroupsExtensionKeyBoard(context, items);

        return rootLayout;
    }

    /**
     * Receives the clicked key view from the shared click listener.
     */
    public interface ItemClickListener  {
        void onClick(ContentsItemView v);
    }

    /**
     * Adds the listener without checking for duplicates.
     */
    public static void registerItemClickListener(ItemClickListener itemClickListener) {
        mListenerList.add(itemClickListener);
    }

    /**
     * Removes one occurrence of the listener; a listener that is not in the list is ignored.
     */
    public static void unregisterItemClickListener(ItemClickListener itemClickListener) {
        mListenerList.remove(itemClickListener);
    }
}
