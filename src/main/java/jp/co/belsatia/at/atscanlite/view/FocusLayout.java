/*
 * A focus layout whose background shows its focus state and that can take input focus. Both public
 * calls post their work to a Handler made in the constructor. That work therefore runs later on
 * the constructing thread's looper, in the order posted.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import java.io.Serializable;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.scan.FocusManager;

public class FocusLayout extends BaseFocusLayout {
	private static final long serialVersionUID = 2077843657507207662L;
	private SerializableHandler mHandler;

	/**
	 * Serializable only so the field matches the Serializable layout; as an inner class it also
	 * holds a reference to this layout.
	 */
	private class SerializableHandler extends Handler implements Serializable {
		private static final long serialVersionUID = -8864221186251963230L;
	}

	public FocusLayout(Context context) {
		super(context);
		// A Handler built with no looper binds to the calling thread's looper and throws if that
		// thread has none, so the layout must be created on a looper thread such as the UI thread.
		mHandler = new SerializableHandler();
	}

	public FocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new SerializableHandler();
	}

	/**
	 * @param focusState
	 *            0: none, 1: focused, 2: selected
	 */
	public void setFocusState(final int focusState) {
		// Applied later, not before this returns. Posts run in call order, so the last call wins.
		// Values other than NON_FOCUS, FOCUS or SELECT change nothing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (focusState == FocusManager.NON_FOCUS) {
					setBackgroundColor(Color.TRANSPARENT);
				} else if (focusState == FocusManager.FOCUS) {
					// The focus state is a solid color fill, while SELECT uses a drawable resource
					// instead.
					setBackgroundColor(getResources().getColor(
							R.color.background_focus));
				} else if (focusState == FocusManager.SELECT) {
					setBackgroundResource(R.drawable.background_select);
				}
			}
		});
	}

	/**
	 * Focus is requested on a later pass, after any work already posted, such as a pending
	 * background change.
	 */
	public void requestViewFocus() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				requestFocus();
			}
		});
	}
}
