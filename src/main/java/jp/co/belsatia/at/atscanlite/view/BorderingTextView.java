/*
 * Draws outlined text by stacking two single-line TextViews from one inflated layout, one stroked
 * in the outline color and one filled in the text color. initView reads both colors, the size and
 * the style from the custom attributes, and gravity from the platform attribute. It applies the
 * same size, style and gravity to both views so their glyphs line up, and setText keeps both texts
 * equal.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.R;

public class BorderingTextView extends FrameLayout {

	private TextView mInSideText;
	private TextView mOutSideText;

	public BorderingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_bordering_text, null);
		addView(view);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.bordering_textView);
		// Attributes are read by position in the styleable array; a missing color or size gives 0,
		// and a color of 0 is fully transparent.
		int inColor = a.getColor(0, 0);
		int outColor = a.getColor(1, 0);
		float size = a.getDimension(2, 0);
		int style = a.getInt(3, 0);
		a.recycle();
		a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.gravity });
		// Read from a separate array because gravity is a platform attribute, not part of the
		// custom styleable.
		int gravity = a.getInt(0, Gravity.LEFT);
		a.recycle();

		mOutSideText = (TextView) view
				.findViewById(R.id.textView_bordering_outside);
		mOutSideText.setTextColor(outColor);
		setupAttribute(mOutSideText, size, style, gravity);
		Paint outPaint = mOutSideText.getPaint();
		outPaint.setStyle(Style.STROKE);
		// Stroke width is 5 raw pixels, the same on every screen density.
		outPaint.setStrokeWidth(5);
		outPaint.setColor(outColor);

		mInSideText = (TextView) view
				.findViewById(R.id.textView_bordering_inside);
		mInSideText.setTextColor(inColor);
		setupAttribute(mInSideText, size, style, gravity);
		Paint inPaint = mInSideText.getPaint();
		inPaint.setStyle(Style.FILL);
		inPaint.setColor(inColor);
	}

	private void setupAttribute(TextView textView, float size, int style,
			int gravity) {
		// getDimension has already converted the size to pixels, so it is applied as pixels and
		// not scaled again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView.setTypeface(textView.getTypeface(), style);
		textView.setGravity(gravity);
		textView.setEllipsize(TruncateAt.END);
		textView.setSingleLine(true);
	}

	/**
	 * TextView.setText()を呼び出す。
	 * 
	 * @param text
	 *            表示するテキスト
	 */
	public void setText(String text) {
		mOutSideText.setText(text);
		mInSideText.setText(text);
	}

	/**
	 * Returns the stroked outline paint, so text measured with it includes the stroke.
	 */
	public Paint getPaint() {
		return mOutSideText.getPaint();
	}
}
