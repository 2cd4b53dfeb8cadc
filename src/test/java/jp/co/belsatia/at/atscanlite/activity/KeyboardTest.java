/*
 * Memo, memo group and keyboard tests under Robolectric. MemoActivity and MemoGroupActivity are
 * driven by answering the activities they start for a result, so text arrives through
 * EXTRA_INPUT_TEXT without typing. On KeyboardActivity the keys are ContentsItemViews from
 * HomeTest.items: character keys carry data -1 and are found by label, while function keys are
 * found by their integer data. A key with variants starts KeyboardExtensionItemActivity for a
 * result, which choose runs and answers. Voice and speech use Robolectric's recognizer and
 * text-to-speech shadows, with a recognition service added to the package manager by
 * installRecognizer.
 */
package jp.co.belsatia.at.atscanlite.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/** Memos, the memo group screen and the scan keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance(context());
    }

    /**
     * Inserts a group and reads its generated id back as the most recent group.
     */
    private static int group(String name) {
        db().insertMemoGropu(new MemoGroupData(-1, 0, name, null, null));
        return db().getMemoGroupLately().id;
    }

    /** The keyboard as MemoActivity opens it, for a result. */
    private static Activity keyboard(String text) {
        Intent intent = new Intent(context(), KeyboardActivity.class).putExtra(KeyboardActivity.EXTRA_DEFAULT_TEXT, text);
        // Built only to the created state; MemoActivity is then set as the caller, as it starts
        // the keyboard for a result.
        Activity keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).create().get();
        shadowOf(keyboard).setCallingActivity(new ComponentName(context(), MemoActivity.class));
        ShadowLooper.idleMainLooper();
        return keyboard;
    }

    private static ContentsItemView key(Activity activity, String label, int function) {
        for (ContentsItemView item : HomeTest.items(activity)) {
            // With a label, the key must show that text and carry -1; with label null, the key is
            // the one whose data equals function. The first match in tree order wins, and no match
            // throws an AssertionError naming what was sought.
            if (label != null ? label.equals(item.getText()) && Integer.valueOf(-1).equals(item.getData())
                    : Integer.valueOf(function).equals(item.getData())) {
                return item;
            }
        }
        throw new AssertionError("no key " + label + " " + function);
    }

    private static void tap(Activity activity, String label) {
        // The 0 is ignored because a label is given.
        key(activity, label, 0).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tap(Activity activity, int function) {
        key(activity, null, function).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity keyboard) {
        return ((EditText) keyboard.findViewById(R.id.editText_keyboard)).getText().toString();
    }

    /** The variant pop-up the keyboard started, a choice in it, and its result handed back. */
    private static void choose(Activity keyboard, String variant) {
        // Takes the pop-up intent off the queue, builds the pop-up from it and clicks the matching
        // variant, after which the pop-up must be finishing. Its result code and intent are then
        // delivered back to the keyboard.
        Intent popup = shadowOf(keyboard).getNextStartedActivityForResult().intent;
        Activity extension = Robolectric.buildActivity(KeyboardExtensionItemActivity.class, popup).setup().get();
        ShadowLooper.idleMainLooper();
        for (ContentsItemView item : HomeTest.items(extension)) {
            if (variant.equals(item.getText())) {
                item.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        assertTrue(extension.isFinishing());
        shadowOf(keyboard).receiveResult(popup, shadowOf(extension).getResultCode(), shadowOf(extension).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editingAMemoSavesTheTextTitleAndHomeIconName() {
        int groupId = group("g");
        db().insertMemo(new MemoData(-1, groupId, "old", "old text", null, null));
        MemoData memo = db().getMemoList(groupId).get(0);
        HomeIconData icon = new HomeIconData(-1, null, null);
        icon.type = 0;
        icon.name = "old";
        icon.releativeId = memo.id;
        // A memo and a home icon pointing at it by releativeId, both named old.
        db().insertHomeIconLayout(icon);

        Activity memoActivity = Robolectric.buildActivity(MemoActivity.class,
                new Intent().putExtra("extra_memo_id", memo.id)).setup().get();
        // Opening the memo at once starts the keyboard for a result, seeded with the memo's
        // detail.
        Intent open = shadowOf(memoActivity).getNextStartedActivityForResult().intent;
        assertEquals("old text", open.getStringExtra(KeyboardActivity.EXTRA_DEFAULT_TEXT));
        shadowOf(memoActivity).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra(KeyboardActivity.EXTRA_INPUT_TEXT, "Shopping list"));
        // From "Shopping list" the title takes the first five characters, Shopp, while the detail
        // keeps the whole text and the home icon is renamed to the title. The memo screen then
        // ends with RESULT_OK.
        assertEquals("Shopp", db().getMemo(memo.id).title);
        assertEquals("Shopping list", db().getMemo(memo.id).detail);
        assertEquals("Shopp", db().getHomeIconLayoutListAllData().get(0).name);
        assertEquals(Activity.RESULT_OK, shadowOf(memoActivity).getResultCode());
    }

    @Test
    public void createMemoStoresANewMemoInTheGroup() {
        int groupId = group("g");
        Activity memoActivity = Robolectric.buildActivity(MemoActivity.class,
                new Intent().putExtra("extra_group_id", groupId)).setup().get();
        Intent open = shadowOf(memoActivity).getNextStartedActivityForResult().intent;
        shadowOf(memoActivity).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra(KeyboardActivity.EXTRA_INPUT_TEXT, "hi"));
        // "hi" is under five characters, so it becomes the whole title.
        assertEquals("hi", db().getMemoList(groupId).get(0).title);
    }

    @Test
    public void memoGroupScreenListsNewestFirstAndOpensEditOrCreate() {
        int groupId = group("g");
        db().insertMemo(new MemoData(-1, groupId, "first", "first", null, null));
        MemoData first = db().getMemoList(groupId).get(0);
        db().insertMemo(new MemoData(-1, groupId, "second", "second", null, null));
        first.title = "edited";
        first.detail = "edited";
        // first is inserted before second but updated afterwards, and the first MemoData item on
        // screen must be first, the memo updated last.
        db().updateMemo(first);

        Activity screen = Robolectric.buildActivity(MemoGroupActivity.class,
                new Intent().putExtra("extra_group_id", groupId)).setup().get();
        ShadowLooper.idleMainLooper();
        ContentsItemView newest = null;
        ContentsItemView create = null;
        for (ContentsItemView item : HomeTest.items(screen)) {
            if (item.getData() instanceof MemoData && newest == null) {
                newest = item;
            }
            // The create button is found by its text, the create-memo title string.
            if (context().getString(R.string.title_bar_create_memo).equals(item.getText())) {
                create = item;
            }
        }
        assertNotNull(newest);
        newest.performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(first.id, edit.getIntExtra("extra_memo_id", -1));
        // The edit is answered with RESULT_OK before create is tried.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        create.performClick();
        ShadowLooper.idleMainLooper();
        Intent created = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Create passes the group's id rather than a memo id.
        assertEquals(groupId, created.getIntExtra("extra_group_id", -1));
    }

    @Test
    public void typingLettersVariantsEditKeysAndReturn() {
        Activity keyboard = keyboard("");
        tap(keyboard, "1");
        tap(keyboard, "Q");
        choose(keyboard, "q");
        // 1 is typed directly; Q opens the variant pop-up and q is chosen, giving 1q.
        assertEquals("1q", text(keyboard));
        tap(keyboard, 12);
        tap(keyboard, "2");
        // Function 12 adds a space, so 2 follows it: 1q 2.
        assertEquals("1q 2", text(keyboard));
        tap(keyboard, 10);
        tap(keyboard, 13);
        // Function 10 removes the 2, and 13 adds the platform line separator.
        assertEquals("1q " + System.getProperty("line.separator"), text(keyboard));
        tap(keyboard, 11);
        // Function 11 clears everything.
        assertEquals("", text(keyboard));

        // 言: 記号のページ、もう一度でひらがなへ
        tap(keyboard, 1);
        tap(keyboard, "(^-^)");
        tap(keyboard, 1);
        tap(keyboard, "か");
        choose(keyboard, "が");
        assertEquals("(^-^)が", text(keyboard));
        tap(keyboard, 8);
        tap(keyboard, "な");
        // Function 8 moves the cursor to the start, so な goes in front of the existing text.
        assertEquals("な(^-^)が", text(keyboard));

        tap(keyboard, 0);
        assertTrue(keyboard.isFinishing());
        // Function 0 finishes the keyboard and returns the text as EXTRA_INPUT_TEXT.
        assertEquals("な(^-^)が", shadowOf(keyboard).getResultIntent().getStringExtra(KeyboardActivity.EXTRA_INPUT_TEXT));
    }

    @Test
    public void japaneseKeyboardStartsOnHiragana() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            Activity keyboard = keyboard("");
            // In the Japanese locale the first page is hiragana, where あ offers ぁ as a variant.
            tap(keyboard, "あ");
            choose(keyboard, "ぁ");
            assertEquals("ぁ", text(keyboard));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A recognition service and a voice search app with language details, as a device has them. */
    static void installRecognizer() {
        // A service answering RecognitionService.SERVICE_INTERFACE lets
        // SpeechRecognizer.isRecognitionAvailable report true.
        Intent recognition = new Intent(RecognitionService.SERVICE_INTERFACE);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "recognizer";
        service.serviceInfo.name = "Recognizer";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(recognition, service);
        // 音声検索アプリ(言語の詳細を持つ)
        ComponentName search = new ComponentName("voice.search", "voice.search.Search");
        ActivityInfo searchInfo = shadowOf(context().getPackageManager()).addActivityIfNotPresent(search);
        searchInfo.metaData = new Bundle();
        searchInfo.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "voice.search.Details");
        // An ACTION_WEB_SEARCH activity carrying DETAILS_META_DATA is what
        // RecognizerIntent.getVoiceDetailsIntent looks for.
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_WEB_SEARCH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(search, filter);
        } catch (Exception e) {
            // The shadow's method declares a checked exception, which is rethrown unchecked so
            // callers need not declare it.
            throw new AssertionError(e);
        }
    }

    private static void speak(String... candidates) {
        Bundle results = new Bundle();
        // Candidates are delivered in order to the latest recognizer, then the looper drains so
        // the keyboard can react.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(candidates)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceKeyOffersTheRecognizedCandidatesAndInsertsTheChoice() {
        installRecognizer();
        Activity keyboard = keyboard("I said ");
        ((EditText) keyboard.findViewById(R.id.editText_keyboard)).setSelection(7);
        tap(keyboard, 2);
        speak("hello", "yellow", "fellow", "mellow", "jello", "cello", "hollow");
        Intent popup = shadowOf(keyboard).peekNextStartedActivityForResult().intent;
        String[] offered = popup.getStringArrayExtra(KeyboardExtensionItemActivity.EXTRA_EXTENSION_ITEM);
        // Seven candidates are spoken, but the pop-up offers six.
        assertEquals(6, offered.length);
        choose(keyboard, "yellow");
        assertEquals("I said yellow", text(keyboard));
    }

    @Test
    public void autoScanOnTheKeyboardStartsAgainAfterAVoiceInput() {
        installRecognizer();
        SettingUtils.saveScanData(context(), new SettingAutoScanData(2, 60000, 3, false, false, false, false));
        Intent intent = new Intent(context(), KeyboardActivity.class);
        ActivityController<KeyboardActivity> controller = Robolectric.buildActivity(KeyboardActivity.class, intent).create();
        shadowOf(controller.get()).setCallingActivity(new ComponentName(context(), MemoActivity.class));
        // The caller is set between create and start, then the lifecycle runs through focus, so
        // the auto scan with the saved settings can start as on a device.
        controller.start().resume().visible().windowFocusChanged(true);
        Activity keyboard = controller.get();
        tap(keyboard, 2);
        speak("hello");
        choose(keyboard, "hello");
        // Focus comes back once the pop-up has closed.
        controller.windowFocusChanged(true);
        assertEquals("hello", text(keyboard));

        // 画面を離れて戻ったら、自動スキャンが再開すること
        controller.windowFocusChanged(false).pause().resume().windowFocusChanged(true);
        // After leaving and coming back (focus lost, pause, resume, focus regained), mTimer is
        // read from the keyboard's mScanManager by reflection; a non-null timer means the scan
        // runs again.
        Object scanManager = ReflectionHelpers.getField(keyboard, "mScanManager");
        assertNotNull("auto scan did not start again", ReflectionHelpers.getField(scanManager, "mTimer"));
    }

    @Test
    public void voiceKeyWithoutANetworkShowsItsToast() {
        // With no active network, pressing the voice key must raise toast_not_network.
        shadowOf((android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity keyboard = keyboard("");
        tap(keyboard, 2);
        assertEquals(context().getString(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readKeySpeaksTheTextAndSpeechTextSpeaksEachInsert() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // English and US English are made available to the text-to-speech shadow, and
        // onInit(SUCCESS) is called by hand to complete its setup.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        SettingGeneralData general = SettingUtils.getGeneralData(context());
        // speechTxt makes each insert speak the whole text.
        general.speechTxt = true;
        SettingUtils.saveGeneralData(context(), general);
        Activity keyboard = keyboard("good");
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tap(keyboard, 3);
        // Function 3 reads the current text aloud.
        assertEquals("good", shadowOf(speech).getLastSpokenText());
        tap(keyboard, "1");
        // With the cursor at the start, 1 goes in front and the whole text, 1good, is spoken.
        assertEquals("1good", shadowOf(speech).getLastSpokenText());
    }
}
