/*
 * A LinearLayout that carries focus-navigation data set from outside: a parent layout link, an
 * item count and a single-item focus flag, each stored and returned as given with no checks.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.Serializable;

public class BaseFocusLayout extends LinearLayout implements Serializable {
	private static final long serialVersionUID = -2904228153628662937L;
	/**
	 * Null until setParentLayout is called, so a layout with none reads as top level.
	 */
	protected BaseFocusLayout mParent;
	protected int mItemCount;
	private boolean mIsFocusSingleItem;

	public BaseFocusLayout(Context context) {
		super(context);
	}

	public BaseFocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentLayout(BaseFocusLayout parent) {
		mParent = parent;
	}

	public BaseFocusLayout getParentLayout() {
		return mParent;
	}

	public void setItemCount(int itemCount) {
		mItemCount = itemCount;
	}

	public int getItemCount() {
		return mItemCount;
	}

	public void setFocusSingleItem(boolean focusSingleItem) {
		mIsFocusSingleItem = focusSingleItem;
	}

	public boolean getFocusSingleItem() {
		return mIsFocusSingleItem;
	}

}
