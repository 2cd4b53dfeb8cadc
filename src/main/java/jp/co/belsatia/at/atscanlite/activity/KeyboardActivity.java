/*
 * Runs an on-screen keyboard that is driven by the scan mechanism inherited from BaseActivity. It
 * edits an EditText and returns its text to the caller under EXTRA_INPUT_TEXT when the decision
 * key is chosen. Every selected key reaches onSelectItem, which edits text, moves the cursor,
 * swaps the keyboard page, speaks the text or starts voice recognition, and reports whether
 * scanning should stop. Keys with alternatives and successful voice results open
 * KeyboardExtensionItemActivity as a pop-up, and onActivityResult inserts the chosen text and
 * restarts the scan. The ignore-select counter is raised when a pop-up or recognizer starts and
 * lowered when it ends, so these calls must stay paired.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Selection;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.scan.CursorScanManager;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.sound.SpeechRecognizeManager;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.KeyboardUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

public class KeyboardActivity extends BaseActivity {

    /**
     * Result extra holding the whole edited text, written by finishKeyboard.
     */
    public static final String EXTRA_INPUT_TEXT = "input_text";

    /**
     * Optional start text put into the edit box in onCreate.
     */
    public static final String EXTRA_DEFAULT_TEXT = "default_text";

    /**
     * Request code for the pop-up, matched in onActivityResult.
     */
    private static final int REQUEST_INPUT_EXTENSION_ITEM = 0;

    private static final Locale SPEECH_LOCALE_JP = Locale.JAPANESE;

    private static final Locale SPEECH_LOCALE_EN = Locale.ENGLISH;

    /**
     * changePage() cycles through the pages in this order.
     */
    private static final int[] KEYBOARD_PAGE_LIST = {
        KeyboardUtils.HIRAGANA_PAGE,
        KeyboardUtils.KATAKANA_PAGE,
        KeyboardUtils.AlPHABET_PAGE,
        KeyboardUtils.SYMBOL_PAGE
    };

    private EditText mEditText;

    private TextToSpeech mSpeech;

    /**
     * Set only when the engine initialised and the chosen language is available; while it is
     * false, speechText shows a toast instead of speaking.
     */
    private boolean mIsSpeechInitComplete;

    private SpeechRecognizeManager mSpeechRecognizeManager;

    /**
     * Read from the general settings in onCreate; when true, every insertion made through
     * inputText reads the whole text aloud.
     */
    private boolean mIsAutoSpeech;

    /**
     * True while the sound event manager is paused for the recognizer; the recognizer listener
     * restarts it after a result and then clears this flag.
     */
    private boolean mIsForceStopSoundEventManager;

    /**
     * Set after a successful voice result so that the next startScan call is skipped once;
     * startScan clears it again.
     */
    private boolean mIsContinueStopScan;

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press flips the edit box upside down and back: 0 becomes 180, and 180 becomes
            // 360 % 360 = 0.
            float rotation = mEditText.getRotation();
            rotation = (rotation + 180) % 360;
            mEditText.setRotation(rotation);
            return true;
        }
    };

    private KeyboardUtils.ItemClickListener mItemClickListener = new KeyboardUtils.ItemClickListener() {

        @Override
        public void onClick(ContentsItemView itemView) {
            // Touches take the same select path as selections made by scanning.
            notifySelectEventByTouchOperation(itemView);
        }
    };

    private SpeechRecognizeManager.SpeechRecognizeListener mRecognizeListener = new SpeechRecognizeManager.SpeechRecognizeListener() {

        @Override
        public void onResult(boolean isSuccess, String[] result) {
            // A recognizer serves one result only and is released first, so a later
            // speechRecognize call builds a fresh one.
            mSpeechRecognizeManager.destroy();
            mSpeechRecognizeManager = null;

            if (mIsForceStopSoundEventManager) {
                // The restart runs 500 ms later and only undoes a pause made in speechRecognize.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mSoundEventManager != null) {
                            mSoundEventManager.restart();
                        }
                        mIsForceStopSoundEventManager = false;
                    }
                }, 500);
            }

            // Balances the increment made in speechRecognize before recognition started.
            decrementIgnoreSelectEventCount();

            if (!isSuccess) {
                // On failure no pop-up opens, so the scan resumes here, first going back to the
                // initial focus unless mIsInvokePosition is set.
                restartScan(false);
            } else {
                // Width -1 and no position make the pop-up fall back to its centred layout; the
                // height of the view with id 0 is used as the item height.
                View item = findViewById(0);
                showExtensionItemView(result, -1, item.getHeight(), null, null);

                if (mIsGeneralSoundEffect) {
                    SoundEffect soundEffect = SoundEffect.getInstance(KeyboardActivity.this);
                    soundEffect.play(SoundEffect.VOICE_INPUT_SUCCESS);
                }

                // The pop-up opened above restarts the scan through onActivityResult, so the base
                // class's next start is skipped.
                mIsContinueStopScan = true;
            }
        }
    };

    private TextToSpeech.OnInitListener mInitListener = new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                Locale locale = null;
                // Japanese locale on a Japanese system, English otherwise.
                if (AtScanUtils.isLangJapan()) {
                    locale = SPEECH_LOCALE_JP;
                } else {
                    locale = SPEECH_LOCALE_EN;
                }
                // LANG_AVAILABLE and the higher country or variant results pass; missing data or
                // an unsupported language leaves speech disabled.
                if (mSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                    mSpeech.setLanguage(locale);
                    mIsSpeechInitComplete = true;
                } else {
                    LogUtils.d(getApplicationContext(), KeyboardActivity.class, "TextToSpeech language missing");
                }
            } else {
                LogUtils.d(getApplicationContext(), KeyboardActivity.class, "TextToSpeech init error");
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_keyboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start page is set before super.onCreate so the value is in place during the base
        // class's setup.
        if (AtScanUtils.isLangJapan()) {
            mCurrentPage = KeyboardUtils.HIRAGANA_PAGE;
        } else {
            mCurrentPage = KeyboardUtils.AlPHABET_PAGE;
        }
        super.onCreate(savedInstanceState);

        // Keeps the system soft keyboard hidden, since the on-screen keys do the typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mEditText = (EditText)findViewById(R.id.editText_keyboard);
        mEditText.setOnLongClickListener(mLongClickListener);

        Intent intent = getIntent();
        if (intent != null) {
            // With no default-text extra the box starts empty.
            mEditText.setText(intent.getStringExtra(EXTRA_DEFAULT_TEXT));
        }

        // Registered here and unregistered in onDestroy, so touches reach this activity only while
        // it exists.
        KeyboardUtils.registerItemClickListener(mItemClickListener);

        // Engine start is asynchronous; speech works only after mInitListener succeeds.
        mSpeech = new TextToSpeech(this, mInitListener);
        mIsAutoSpeech = SettingUtils.getGeneralData(this).speechTxt;
    }

    @Override
    protected void onDestroy() {
        mScanManager.clearCurrentFocus();
        super.onDestroy();
        // Releases the TextToSpeech engine created in onCreate.
        mSpeech.shutdown();

        KeyboardUtils.unregisterItemClickListener(mItemClickListener);
    }

    @Override
    protected void startScan() {
        // After a voice input the pop-up restarts the scan itself, so one start is skipped.
        if (!mIsContinueStopScan) {
            mScanManager.startScan();
        }
        mIsContinueStopScan = false;
    }

    @Override
    protected BaseFocusLayout createPageItem(int page) {
        // Each page is built fresh for the current scan mode; changePage relies on this.
        return KeyboardUtils.getKeyboardView(this, mScanMode, page);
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
        // Defaults: no new layout, the scan continues, and no invoke position.
        BaseFocusLayout newFocusLayout = null;
        Boolean stopScan = false;
        Boolean invokePosition = false;

        // Each key stores its item type as Integer data, and types not listed in this switch
        // change nothing.
        int itemType = (Integer)itemView.getData();
        switch (itemType) {
            case KeyboardUtils.ITEM_VOICE_INPUT:
                // Voice input stops the scan only when recognition really started, which needs a
                // network connection.
                invokePosition = speechRecognize();
                stopScan = invokePosition;
                break;

            case KeyboardUtils.ITEM_SPEECH:
                speechText();
                break;

            case KeyboardUtils.ITEM_WORD:
                // A word key stops the scan only when it opened a pop-up of alternatives.
                invokePosition = selectInputText(itemView);
                stopScan = invokePosition;
                break;

            case KeyboardUtils.ITEM_SPACE:
                // The alphabet page inserts an ASCII space; the other pages insert the full-width
                // ideographic space.
                inputText(mCurrentPage == KeyboardUtils.AlPHABET_PAGE ? " " : "　");
                break;

            case KeyboardUtils.ITEM_NEW_LINE:
                // The platform line separator, "\n" on Android.
                String separator = System.getProperty("line.separator");
                inputText(separator);
                break;

            case KeyboardUtils.ITEM_DECISION:
                // Decision stops the scan and closes the keyboard, returning the text.
                invokePosition = true;
                stopScan = invokePosition;
                finishKeyboard();
                break;

            case KeyboardUtils.ITEM_DELETE:
                deleteText();
                break;

            case KeyboardUtils.ITEM_DELETE_ALL:
                mEditText.setText("");
                break;

            case KeyboardUtils.ITEM_CHANGE_PAGE:
                // The new layout goes back under MAP_KEY_NEW_LAYOUT so the base class can scan it.
                newFocusLayout = changePage();
                break;

            case KeyboardUtils.ITEM_MOVE_UP:
                // Cursor moves use the EditText layout, so up and down follow wrapped lines.
                Selection.moveUp(mEditText.getText(), mEditText.getLayout());
                break;

            case KeyboardUtils.ITEM_MOVE_DOWN:
                Selection.moveDown(mEditText.getText(), mEditText.getLayout());
                break;

            case KeyboardUtils.ITEM_MOVE_LEFT:
                Selection.moveLeft(mEditText.getText(), mEditText.getLayout());
                break;

            case KeyboardUtils.ITEM_MOVE_RIGHT:
                Selection.moveRight(mEditText.getText(), mEditText.getLayout());
                break;

            case KeyboardUtils.ITEM_MOVE_FIRST:
                Editable text = mEditText.getText();
                Selection.setSelection(text, 0);
                break;

            case KeyboardUtils.ITEM_MOVE_LAST:
                text = mEditText.getText();
                Selection.setSelection(text, text.length());
                break;
        }

        // The base class reads these three keys to decide what happens after the selection.
        SparseArray<Object> result = new SparseArray<Object>();
        result.put(MAP_KEY_NEW_LAYOUT, newFocusLayout);
        result.put(MAP_KEY_SCAN_STOP, stopScan);
        result.put(MAP_KEY_INVOKE_POSITION, invokePosition);

        return result;
    }

    private boolean selectInputText(ContentsItemView itemView) {
        // The parent layout's id indexes the table for the current page; for example, id 3 on the
        // hiragana page reads HIRAGANA_EXTENSION_ITEM_LIST[3].
        BaseFocusLayout parent = itemView.getParentLayout();
        int itemId = parent.getId();

        String[][] extensionItemList = null;
        // The symbol page has no table, so its keys always insert their text directly.
        switch (mCurrentPage) {
            case KeyboardUtils.HIRAGANA_PAGE:
                extensionItemList = KeyboardUtils.HIRAGANA_EXTENSION_ITEM_LIST;
                break;

            case KeyboardUtils.KATAKANA_PAGE:
                extensionItemList = KeyboardUtils.KATAKANA_EXTENSION_ITEM_LIST;
                break;

            case KeyboardUtils.AlPHABET_PAGE:
                extensionItemList = KeyboardUtils.AlPHABET_EXTENSION_ITEM_LIST;
                break;
        }

        String[] extensionItems = null;
        if (extensionItemList != null) {
            extensionItems = extensionItemList[itemId];
        }

        boolean result = false;
        // A null entry means the key has no alternatives, so its own text is inserted.
        if (extensionItems == null) {
            inputText(itemView.getText());
        } else {
            result = true;
            int[] location = new int[2];
            // Window coordinates of the key's top-left corner anchor the pop-up above the key.
            itemView.getLocationInWindow(location);
            showExtensionItemView(extensionItems,
                    itemView.getWidth(), itemView.getHeight(),
                    location[0], location[1]);
        }

        return result;
    }

    /**
     * Opens the pop-up with the given texts; null size or position arguments are left out of the
     * intent, so the pop-up uses its -1 defaults.
     */
    private void showExtensionItemView(String[] extensionItems, Integer itemWidth, Integer itemHeight, Integer posX, Integer posY) {
        // Counted as pending until onActivityResult lowers the count again.
        incrementIgnoreSelectEventCount();

        Intent intent = new Intent(this, KeyboardExtensionItemActivity.class);
        intent.putExtra(KeyboardExtensionItemActivity.EXTRA_EXTENSION_ITEM, extensionItems);
        if (itemWidth != null) {
            intent.putExtra(KeyboardExtensionItemActivity.EXTRA_ITEM_WIDTH, itemWidth.intValue());
        }
        if (itemHeight != null) {
            intent.putExtra(KeyboardExtensionItemActivity.EXTRA_ITEM_HEIGHT, itemHeight.intValue());
        }
        if (posX != null) {
            intent.putExtra(KeyboardExtensionItemActivity.EXTRA_ITEM_POSITION_X, posX.intValue());
        }
        if (posY != null) {
            intent.putExtra(KeyboardExtensionItemActivity.EXTRA_ITEM_POSITION_Y, posY.intValue());
        }

        // Only cursor scanning passes the focus index, so the pop-up starts at the same position.
        if (mScanManager instanceof CursorScanManager) {
            intent.putExtra(KeyboardExtensionItemActivity.EXTRA_INIT_FOCUS_INDEX, mScanManager.getCurrentFocusIndex());
        }
        startActivityForResult(intent, REQUEST_INPUT_EXTENSION_ITEM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_INPUT_EXTENSION_ITEM:
                String text = null;
                // Text stays null on cancel, on a background tap or on the close item.
                if (resultCode == RESULT_OK && data != null) {
                    text = data.getStringExtra(KeyboardExtensionItemActivity.EXTRA_INPUT_EXTENSION_ITEM);
                    if (text != null) {
                        inputText(text);
                    }
                }

                // キーボード本体に戻った時にスキャンを再開する
                restartScan(text == null);

                // Cursor scanning resumes at the index the pop-up last focused, or 0 when the
                // extra is missing.
                if (resultCode == RESULT_OK && data != null && mScanManager instanceof CursorScanManager) {
                    int index = data.getIntExtra(KeyboardExtensionItemActivity.EXTRA_LAST_FOCUS_INDEX, 0);
                    mScanManager.setCurrentFocusLayout(null, index);
                }

                // Balances the increment made in showExtensionItemView.
                decrementIgnoreSelectEventCount();

                break;
        }
    }

    /**
     * When isInvokePosition is false and mIsInvokePosition is also false, focus first returns to
     * its initial position; the scan then always restarts.
     */
    private void restartScan(boolean isInvokePosition) {
        if (!isInvokePosition) {
            if (!mIsInvokePosition) {
                setInitFocusPosition();
            }
        }

        mScanManager.startScan();
    }

    private void inputText(String text) {
        // Text goes in at the selection start; a selected range is kept, not replaced.
        int index = mEditText.getSelectionStart();
        Editable editable = mEditText.getText();
        editable.insert(index, text);

        // Auto speech reads the whole text, not only the inserted part.
        if (mIsAutoSpeech) {
            speechText();
        }
    }

    /**
     * Deletes the character before the cursor, or the one after it when the cursor is at 0; for
     * example, "ab" with the cursor at 0 becomes "b", and empty text is unchanged.
     */
    private void deleteText() {
        int index = mEditText.getSelectionStart();

        Editable editable = mEditText.getText();
        if (index > 0) {
            editable.delete(index - 1, index);
        } else if (index < editable.length()) {
            editable.delete(index, index + 1);
        }
    }


    private BaseFocusLayout changePage() {
        // The page value is used as a position: 3 advances to 4, which equals the four-entry list
        // length, so it wraps to 0.
        mCurrentPage++;
        if (mCurrentPage >= KEYBOARD_PAGE_LIST.length) {
            mCurrentPage = 0;
        }

        // Reported after the page value changes, so the event names the new page.
        sendKindChangeEventToGA();

        BaseFocusLayout newLayout = createPageItem(mCurrentPage);
        // Installs the new layout here and also returns it for the result map.
        setPageItem(newLayout);
        return newLayout;
    }

    private void sendKindChangeEventToGA() {
        // One event per page, told apart by its label; the value comes from getValue.
        switch (mCurrentPage) {
            case KeyboardUtils.HIRAGANA_PAGE:
                sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_hiragana, getValue());
                break;

            case KeyboardUtils.KATAKANA_PAGE:
                sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_katakana, getValue());
                break;

            case KeyboardUtils.AlPHABET_PAGE:
                sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_alphabet, getValue());
                break;

            case KeyboardUtils.SYMBOL_PAGE:
                sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_sign, getValue());
                break;
        }
    }

    private void finishKeyboard() {
        Intent intent = new Intent();
        // The caller reads the text under EXTRA_INPUT_TEXT.
        intent.putExtra(EXTRA_INPUT_TEXT, mEditText.getText().toString());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Returns false and shows a toast when there is no network; otherwise it starts a new
     * recognizer and returns true.
     */
    private boolean speechRecognize() {
        boolean result = true;
        if (!ValidUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, R.string.toast_not_network, Toast.LENGTH_LONG);
            result = false;
        } else {
            incrementIgnoreSelectEventCount();

            sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_input_recoder, getValue());
            // Any earlier recognizer is discarded before a new one starts.
            if (mSpeechRecognizeManager != null) {
                mSpeechRecognizeManager.destroy();
                mSpeechRecognizeManager = null;
            }

            mSpeechRecognizeManager = new SpeechRecognizeManager(this);
            boolean isRecognizeBySelf = mSpeechRecognizeManager.startSpeechRecognizer(mRecognizeListener, mIBluetoothService);

            // When startSpeechRecognizer returns true, sound events are paused until the
            // recognizer listener restarts them.
            if (isRecognizeBySelf && mSoundEventManager != null) {
                mSoundEventManager.forceStop();
                mIsForceStopSoundEventManager = true;
            }
        }

        return result;
    }

    @Override
    protected void onResultSpeechRecognize(String[] result) {
        // Results that reach the activity are forwarded to the active recognizer and dropped if
        // there is none.
        if (mSpeechRecognizeManager != null) {
            mSpeechRecognizeManager.notifyRecognizeResult(result);
        }
    }

    private void speechText() {
        if (mIsSpeechInitComplete) {
            // The analytics event is sent even when the text is empty.
            sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_keyboard, R.string.ga_event_label_keyboard_output_recoder, getValue());
            String text = mEditText.getText().toString();
            if (text.length() > 0) {
                // Stopping and then using QUEUE_FLUSH drops any speech still running, so only the
                // latest text is heard.
                if (mSpeech.isSpeaking()) {
                    mSpeech.stop();
                }
                mSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            ToastUtils.show(this, R.string.toast_speech_output_not_exist_engine, Toast.LENGTH_LONG);
        }
    }

    /**
     * Analytics value: 1 when the calling activity is FacebookMessageActivity, otherwise 0.
     */
    private Long getValue(){
        return getCallingActivity().getClassName().equals(FacebookMessageActivity.class.getName())? 1l : 0l;
    }
}
