/*
 * Wraps a WebView to tell a listener when the user has scrolled to the bottom of the page. The
 * client records the zoom scale, floored to one decimal. On scroll, that scale is multiplied into
 * the page's content height once, and the result is compared with the bottom of the visible area
 * on each scroll.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgreementWebView extends WebView {

	public AgreementWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(mWebViewClient);
	}

	private float mCurrentScale = 1.0f;
	private int mContentHeight;
	private int mScrollBarHeight;

	/**
	 * WebViewのWebViewClientクラス
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			// Floors to one decimal: a newScale of 1.37 gives 13.7, floored to 13, so 1.3.
			mCurrentScale = (float) Math.floor(newScale * 10) / 10;
		}
	};

	private ScrollEventListener mScrollEventListener;

	public void setScrollEventListener(ScrollEventListener listener) {
		this.mScrollEventListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Measured on the first scroll only, so a later zoom is not picked up; if the product is
		// still 0 it is measured again on the next scroll.
		if (mContentHeight == 0) {
			mContentHeight = (int) (getContentHeight() * mCurrentScale);
			mScrollBarHeight = this.getHeight();
		}
		if (mContentHeight > 0) {
			int scrollBarTop = this.getScrollY();
			int scrollBarButtom = scrollBarTop + mScrollBarHeight;
			// Fires on every scroll change while the bottom is in view, so the listener can be
			// called many times.
			if (mContentHeight <= scrollBarButtom) {
				if (mScrollEventListener != null) {
					mScrollEventListener.onScrollToBottom();
				}
			}
		}
	}

	public interface ScrollEventListener {
		public void onScrollToBottom();
	}
}
