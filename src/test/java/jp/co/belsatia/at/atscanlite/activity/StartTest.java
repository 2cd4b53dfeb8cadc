/*
 * Walks the app's start as a user meets it: splash, agreement, user guide, settings and home.
 * Activities are not started by themselves here, so follow takes the intent an activity last
 * started, checks its target and builds that activity from it, which lets each screen hand its
 * extras to the next. Calling launch a second time in a test shows what the first run saved, such
 * as accepting the agreement or hiding the guide. LoadedWebView gives the agreement page a height
 * so it can be scrolled to its end.
 */
package jp.co.belsatia.at.atscanlite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.belsatia.at.atscanlite.Fresh;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.AgreementWebView;

/**
 * The start as a user meets it: the launcher's SplashActivity, then each screen the app itself
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebView.class)
public class StartTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    /**
     * Captured per test instance, since JUnit builds one per test, and put back afterwards because
     * the default locale is global to the JVM.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    /** Starts the activity that the given one started last, as the host would. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the intent, so a second follow from the same activity
        // sees the one started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the received intent keeps the extras the starting screen put in it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs three seconds' worth of the main looper's scheduled work, enough for the splash's
        // delayed hand-off; no real time passes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Launch always leads to the agreement screen; when the agreement was accepted before,
        // that screen finishes at once and forwards, as the second launches below show.
        return follow(splash, AgreementActivity.class);
    }

    private static void scrollToBottom(Activity agreement) {
        AgreementWebView webView = (AgreementWebView) agreement.findViewById(R.id.webView_agreement);
        // The shadow reports CONTENT_HEIGHT as the content height, so scrolling to it puts the
        // view at its end.
        webView.scrollTo(0, LoadedWebView.CONTENT_HEIGHT);
    }

    @Test
    public void launchShowsTheAgreementAfterTheSplash() {
        Activity agreement = launch();
        assertFalse(agreement.isFinishing());
        // Without a Japanese default locale the English agreement asset is loaded.
        assertEquals("file:///android_asset/agreement_free_en.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView_agreement)).getLastLoadedUrl());
    }

    @Test
    public void agreementIsInJapaneseOnJapaneseDevices() {
        Locale.setDefault(Locale.JAPAN);
        Activity agreement = launch();
        assertEquals("file:///android_asset/agreement_free_jp.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView_agreement)).getLastLoadedUrl());
    }

    @Test
    public void agreeIsEnabledAtTheBottomAndSkipsTheScreenNextTime() {
        Activity agreement = launch();
        Button agree = (Button) agreement.findViewById(R.id.button_agree);
        // Agree stays disabled until the agreement has been scrolled to its end.
        assertFalse(agree.isEnabled());
        scrollToBottom(agreement);
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(SettingUtils.getEulaData(agreement).initCheck);
        Activity guide = follow(agreement, UserGuideActivity.class);
        // Type 0 here, against type 1 for the guide opened from the settings in the last test.
        assertEquals(0, guide.getIntent().getIntExtra("extra_guide_type", -1));

        // 二回目の起動は同意画面を飛ばしてガイドへ
        Activity second = launch();
        // This agreement screen finishes straight away and forwards to the guide, because
        // initCheck was saved.
        assertTrue(second.isFinishing());
        follow(second, UserGuideActivity.class);
    }

    @Test
    public void notAgreeClosesAndTheNextLaunchAsksAgain() {
        Activity agreement = launch();
        // Declining finishes the screen, starts nothing and saves nothing, so the next launch
        // keeps the agreement open.
        agreement.findViewById(R.id.button_not_agree).performClick();
        assertTrue(agreement.isFinishing());
        assertNull(shadowOf(agreement).getNextStartedActivity());
        Activity again = launch();
        assertFalse(again.isFinishing());
        assertNotNull(again.findViewById(R.id.button_agree));
    }

    @Test
    public void firstRunGuidePagesThenOpensSettingsAndThenHome() {
        Activity agreement = launch();
        scrollToBottom(agreement);
        agreement.findViewById(R.id.button_agree).performClick();
        Activity guide = follow(agreement, UserGuideActivity.class);

        TextView page = (TextView) guide.findViewById(R.id.textView_user_guide_page);
        // Twelve pages on first run; each arrow click is followed by a second of looper time so
        // the page change settles before the label is read.
        assertEquals("1 / 12", page.getText().toString());
        guide.findViewById(R.id.imageView_user_guide_navi_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2 / 12", page.getText().toString());
        guide.findViewById(R.id.imageView_user_guide_navi_left).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1 / 12", page.getText().toString());

        CheckBox check = (CheckBox) guide.findViewById(R.id.checkBox_user_guide);
        // The checkbox starts checked; closing the guide with it checked saves invisibleCheck and
        // opens the settings marked as started from the guide.
        assertTrue(check.isChecked());
        guide.findViewById(R.id.button_user_guide).performClick();
        assertTrue(SettingUtils.getGuideData(guide).invisibleCheck);
        Activity settings = follow(guide, SettingActivity.class);
        assertTrue(settings.getIntent().getBooleanExtra("extra_start_from_guide", false));

        // Leaving these settings by their back button also opens the home screen, not only closes.
        settings.findViewById(R.id.setting_menu_headder_back).performClick();
        assertTrue(settings.isFinishing());
        follow(settings, TopActivity.class);

        // ガイドを非表示にした後の起動はホームへ
        Activity second = launch();
        follow(second, TopActivity.class);
    }

    @Test
    public void guideFromTheSettingsPagesItsImagesAndCloses() {
        // With type 1 the page count comes from the image list, two here; the checkbox is hidden
        // and the button only closes the guide.
        Intent intent = new Intent().putExtra("extra_guide_type", 1)
                .putExtra("extra_image_id_list", new int[] {R.drawable.guide_01_jp, R.drawable.guide_02_jp});
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class, intent).setup().get();
        assertEquals("1 / 2", ((TextView) guide.findViewById(R.id.textView_user_guide_page)).getText().toString());
        assertFalse(guide.findViewById(R.id.checkBox_user_guide).isShown());
        guide.findViewById(R.id.button_user_guide).performClick();
        assertTrue(guide.isFinishing());
    }
}
