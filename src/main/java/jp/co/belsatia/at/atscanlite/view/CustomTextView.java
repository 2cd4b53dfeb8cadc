/*
 * A TextView that applies the app's custom typeface from FontUtils. It keeps the bold or italic
 * style from android:textStyle, and falls back to normal in code-built views or when the attribute
 * is absent.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.utils.FontUtils;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		init(context, Typeface.NORMAL);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.textStyle });
		// For example, textStyle bold gives 1 and the custom face is drawn bold.
		int style = a.getInt(0, Typeface.NORMAL);
		a.recycle();
		init(context, style);
	}

	private void init(Context context, int style) {
		Typeface tf = FontUtils.getCustomTypeface(context);
		setTypeface(tf, style);
	}
}
