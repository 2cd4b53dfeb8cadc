/*
 * Shadows WebView so getContentHeight reports a fixed height, giving tests a laid-out page they
 * can scroll to its bottom.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Plays a web view whose page has been laid out: Robolectric renders no page, so it has no height. */
@Implements(WebView.class)
public class LoadedWebView extends ShadowWebView {
    /**
     * StartTest scrolls to this value to reach the end of the agreement page.
     */
    static final int CONTENT_HEIGHT = 3000;

    @Implementation
    protected int getContentHeight() {
        return CONTENT_HEIGHT;
    }
}
