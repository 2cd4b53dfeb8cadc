/*
 * Decides where the app goes at launch based on whether the user has accepted the end-user
 * agreement. On create, the saved EulaData is read. If the agreement was already accepted, the
 * screen goes straight to TopActivity, or to the first-run user guide when the guide has not been
 * turned off. Otherwise the agreement page is loaded into a web view. Agreeing saves the
 * acceptance and opens the guide; declining just closes the screen.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.EulaData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.AgreementWebView;

public class AgreementActivity extends Activity {

    private Button mAgreeButton;

    private AgreementWebView.ScrollEventListener mScrollEventListener =
            new AgreementWebView.ScrollEventListener() {
        @Override
        public void onScrollToBottom() {
            // The check makes repeat scroll-to-bottom events harmless. Nothing in this class
            // disables the button again once it is enabled.
            if (!mAgreeButton.isEnabled()) {
                mAgreeButton.setEnabled(true);
            }
        }
    };

    private View.OnClickListener mAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored data is reloaded and only initCheck is changed, so any other saved fields
            // are written back unchanged.
            EulaData eulaData = SettingUtils.getEulaData(AgreementActivity.this);
            eulaData.initCheck = true;
            SettingUtils.saveEulaData(AgreementActivity.this, eulaData);
            startUserGuideActivity();
        }
    };

    private View.OnClickListener mNotAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 画面に対するDisplayMetricsの設定
        AtScanUtils.setupDisplayMetrics(getResources());
        // Display metrics are set before super.onCreate, ahead of any layout inflation.
        super.onCreate(savedInstanceState);

        // 規約への同意チェック
        EulaData eulaData = SettingUtils.getEulaData(this);
        // When the agreement is already accepted, the layout is never inflated, and this instance
        // finishes before it is shown.
        if (eulaData.initCheck) {
            // 同意済みの場合は次画面へ
            if (SettingUtils.getGuideData(this).invisibleCheck) {
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                finish();
            } else {
                startUserGuideActivity();
            }
        } else {
            setContentView(R.layout.activity_agreement);
            initView();
        }
    }

    private void initView() {
        AgreementWebView webView = (AgreementWebView)findViewById(R.id.webView_agreement);
        webView.setScrollEventListener(mScrollEventListener);
        String url = "file:///android_asset/";
        if (AtScanUtils.isLangJapan()) {
            if (AtScanUtils.isCharge(this)) {
                url += "agreement_charge_jp.html";
            } else {
                url += "agreement_free_jp.html";
            }
        } else {
            if (AtScanUtils.isCharge(this)) {
                url += "agreement_charge_en.html";
            } else {
                url += "agreement_free_en.html";
            }
        }
        webView.loadUrl(url);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        mAgreeButton = (Button)findViewById(R.id.button_agree);
        mAgreeButton.setOnClickListener(mAgreeClickListener);

        findViewById(R.id.button_not_agree).setOnClickListener(mNotAgreeClickListener);
    }

    /**
     * Every path into the guide asks for the full first-run guide and finishes this screen, so
     * Back does not return to the agreement.
     */
    private void startUserGuideActivity() {
        Intent intent = new Intent(this, UserGuideActivity.class);
        // 初回起動ガイドを表示
        intent.putExtra(UserGuideActivity.EXTRA_GUIDE_TYPE, UserGuideActivity.GUIDE_TYPE_INIT_TOTAL);
        startActivity(intent);
        finish();
    }
}
