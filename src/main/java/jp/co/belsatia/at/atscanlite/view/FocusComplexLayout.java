/*
 * A BaseFocusLayout subtype that adds nothing beyond its serial version id; only its type sets it
 * apart.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.util.AttributeSet;

public class FocusComplexLayout extends BaseFocusLayout {
	private static final long serialVersionUID = -1844952666086404974L;

	public FocusComplexLayout(Context context) {
		super(context);
	}

	public FocusComplexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
