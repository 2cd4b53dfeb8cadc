/*
 * Shows the about-app page. A non-cancelable spinner dialog opens as soon as the view is built, a
 * WebView loads the site URL from resources, and the WebViewClient dismisses the dialog when a
 * page finishes loading. Errors while setting up the WebView are logged, and the inflated view is
 * returned regardless.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;

/**
 * アプリ情報の画面用のフラグメント
 */
public class SettingAboutAppFragment extends Fragment {
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // とりあえずプログレスダイアログを開く
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getString(R.string.set_about_app_progress_title));
        mProgressDialog.setMessage(getString(R.string.set_about_app_progress_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // onPageFinished holds the only dismiss call, so the dialog stays up until a page finishes
        // loading.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // レイアウトを作成
        final View v = inflater.inflate(R.layout.fragment_setting_about_app, container, false);

        final WebView webview = (WebView) v.findViewById(R.id.fragment_setting_about_app_webview);
        try {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (mProgressDialog != null) {
                        // The null check guards the dismiss, although the field is assigned before
                        // any page load starts.
                        mProgressDialog.dismiss();
                    }
                };
            });
            // Overview mode together with the wide viewport lays the page out at its own width and
            // zooms out to fit the screen.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(getString(R.string.site_at_scan));
        } catch (final Throwable th) {
            // Any setup failure is logged here and v is still returned.
            LogUtils.e(getActivity(), SettingAboutAppFragment.class, "web view error", th);
        }

        // 終了
        return v;
    }
}
