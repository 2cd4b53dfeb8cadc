/*
 * Shows a pop-up list of alternative texts passed in by KeyboardActivity and returns the chosen
 * one. createPageItem reads the texts, item size and key position from the intent, places the list
 * above the key or centres it, and keeps the texts for filtering touches. A chosen word, the close
 * item or a tap on the background container ends the pop-up through the private finish, which adds
 * the last focus index so the caller can restore cursor scanning.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.utils.KeyboardUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

public class KeyboardExtensionItemActivity extends BaseActivity {

    /**
     * String array of texts to show; createPageItem and the touch filter both read it.
     */
    public static final String EXTRA_EXTENSION_ITEM = "extension_item";

    public static final String EXTRA_ITEM_WIDTH = "item_width";

    public static final String EXTRA_ITEM_HEIGHT = "item_height";

    public static final String EXTRA_ITEM_POSITION_X = "item_position_x";

    public static final String EXTRA_ITEM_POSITION_Y = "item_position_y";

    /**
     * Result extra with the chosen text; it is absent when the pop-up closed without a choice.
     */
    public static final String EXTRA_INPUT_EXTENSION_ITEM = "input_extension_text";

    /**
     * Cursor focus index to start from; -1 or a missing value keeps the default focus.
     */
    public static final String EXTRA_INIT_FOCUS_INDEX = "init_focus_index";

    /**
     * Result extra with the focus index at the moment the pop-up closed.
     */
    public static final String EXTRA_LAST_FOCUS_INDEX = "last_focus_index";

    private String[] mExtensionItems;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on the background closes the pop-up without text.
            finish(RESULT_OK, null);
        }
    };

    private KeyboardUtils.ItemClickListener mItemClickListener = new KeyboardUtils.ItemClickListener() {

        @Override
        public void onClick(ContentsItemView itemView) {
            // Touches are forwarded only for listed texts or the close item. Other touches are
            // ignored.
            boolean isExtensionItem = false;
            String clickText = itemView.getText();
            // mExtensionItems is filled in createPageItem, which must run before any touch
            // arrives.
            for (String text : mExtensionItems) {
                if (text.equals(clickText)) {
                    isExtensionItem = true;
                }
            }
            if ((Integer)itemView.getData() == KeyboardUtils.ITEM_EXTENSION_ITEM_CLOSE) {
                isExtensionItem = true;
            }

            if (isExtensionItem) {
                notifySelectEventByTouchOperation(itemView);
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_keyboard_extension_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.relativeLayout_focusLayout_container).setOnClickListener(mClickListener);
        KeyboardUtils.registerItemClickListener(mItemClickListener);

        Intent intent = getIntent();
        int index = intent.getIntExtra(EXTRA_INIT_FOCUS_INDEX, -1);
        if (index != -1) {
            // Applied after super.onCreate, once the page exists.
            mScanManager.setCurrentFocusLayout(null, index);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.unregisterItemClickListener(mItemClickListener);
    }

    @Override
    protected BaseFocusLayout createPageItem(int page) {
        Intent intent = getIntent();
        // Kept so that the touch listener can match clicked texts.
        mExtensionItems = intent.getStringArrayExtra(EXTRA_EXTENSION_ITEM);

        int itemWidth = intent.getIntExtra(EXTRA_ITEM_WIDTH, -1);
        int itemHeight = intent.getIntExtra(EXTRA_ITEM_HEIGHT, -1);
        int posX = intent.getIntExtra(EXTRA_ITEM_POSITION_X, -1);
        int posY = intent.getIntExtra(EXTRA_ITEM_POSITION_Y, -1);

        BaseFocusLayout extensionItemView = KeyboardUtils.createExtensionItemList(this, mExtensionItems, itemWidth, itemHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With a known position the list starts at the key's left edge and is moved up one item
        // height per text; for example, 3 texts of height 80 at y 500 give a top margin of 260.
        if (posX != -1 && posY != -1) {
            int offsetX = itemHeight * mExtensionItems.length;
            params.leftMargin = posX;
            params.topMargin = posY - offsetX;
        } else {
            // Without a position the list is centred with a margin on each side; voice results use
            // this path.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            int margin = getResources().getDimensionPixelSize(R.dimen.keyboard_extension_item_margin);
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
        extensionItemView.setLayoutParams(params);

        return extensionItemView;
    }

    @Override
    protected String getTitleBarText(int page) {
        return null;
    }

    @Override
    protected int getTitleBarIcon(int page) {
        return -1;
    }

    @Override
    protected SparseArray<Object> onSelectItem(ContentsItemView itemView) {
        int itemType = (Integer)itemView.getData();

        // Only a word returns its text. Any other type closes the pop-up with no text.
        Intent intent = null;
        switch (itemType) {
            case KeyboardUtils.ITEM_EXTENSION_WORD:
                intent = new Intent();
                intent.putExtra(EXTRA_INPUT_EXTENSION_ITEM, itemView.getText());
                break;

            default:
                break;
        }

        finish(RESULT_OK, intent);
        return null;
    }

    /**
     * The result code sent is always RESULT_OK; a missing intent is replaced by an empty one so
     * the focus index is still returned.
     */
    private void finish(int result, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }

        intent.putExtra(EXTRA_LAST_FOCUS_INDEX, mScanManager.getCurrentFocusIndex());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
