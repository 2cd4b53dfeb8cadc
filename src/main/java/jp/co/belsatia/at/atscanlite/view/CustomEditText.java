/*
 * An EditText that applies the app's custom typeface from FontUtils while keeping the bold or
 * italic style given by android:textStyle. The style is normal when the view is built in code or
 * the attribute is absent.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import jp.co.belsatia.at.atscanlite.utils.FontUtils;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        init(context, Typeface.NORMAL);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.textStyle });
        // textStyle is a flag value: 1 bold, 2 italic, 3 both.
        int style = a.getInt(0, Typeface.NORMAL);
        a.recycle();
        init(context, style);
    }

    private void init(Context context, int style) {
        Typeface tf = FontUtils.getCustomTypeface(context);
        // Passing the style along keeps bold or italic on top of the custom face.
        setTypeface(tf, style);
    }
}
