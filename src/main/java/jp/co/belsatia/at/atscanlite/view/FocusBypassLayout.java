/*
 * A BaseFocusLayout subtype that adds nothing beyond its serial version id; only its type sets it
 * apart.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.util.AttributeSet;

public class FocusBypassLayout extends BaseFocusLayout {
	private static final long serialVersionUID = -1286531320520783076L;

	public FocusBypassLayout(Context context) {
		super(context);
	}

	public FocusBypassLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
