/*
 * A list row whose child views come from a layout that setupView inflates into it. Until setupView
 * runs, or when that layout lacks a matching child, the setters do nothing and the getters return
 * an empty string. The row also carries a type, an arbitrary data object and a FocusLayout parent,
 * all set by its owner.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import jp.co.belsatia.at.atscanlite.R;

public class ContentsItemView extends LinearLayout {
	public static final int TYPE_CONTENTS_ITEM = 0;
	public static final int TYPE_OPTION_ITEM = 1;
	protected FocusLayout mParent;
	private TextView mTextView;
	private TextView mAppendixTextView;
	private ImageView mImageView;
	private ProfilePictureView mFacebookImageView;
	private int mType;
	private Object mData;

	public ContentsItemView(Context context) {
		super(context);
	}

	public ContentsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call inflates another copy of the layout into this view, and findViewById then returns
	 * the first child found with each id.
	 */
	public void setupView(int layoutId, int background,
			int layoutParamsWidth, int layoutParamsHeight,
			View.OnClickListener onClickListener) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, this);
		setBackgroundResource(background);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				layoutParamsWidth, layoutParamsHeight);
		setLayoutParams(layoutParams);
		setOnClickListener(onClickListener);
		// Any of these is null when the inflated layout has no view with that id, which is why
		// every setter and getter checks first.
		mTextView = (TextView) findViewById(R.id.textView_contents_item);
		mAppendixTextView = (TextView) findViewById(R.id.textView_contents_item_appendix);
		mImageView = (ImageView) findViewById(R.id.imageView_contents_item);
		mFacebookImageView = (ProfilePictureView) findViewById(R.id.profilePictureView_contents_item);
	}

	public void setParentLayout(FocusLayout parent) {
		mParent = parent;
	}

	public FocusLayout getParentLayout() {
		return mParent;
	}

	/**
	 * Takes a string resource id, not a number to display.
	 */
	public void setText(int id) {
		if (mTextView != null) {
			mTextView.setText(id);
		}
	}

	public void setText(String text) {
		if (mTextView != null)
			mTextView.setText(text);
	}

	public String getText() {
		if (mTextView == null)
			return "";
		return mTextView.getText().toString();
	}

	public void setAppendixText(int id) {
		if (mAppendixTextView != null) {
			mAppendixTextView.setText(id);
		}
	}

	public void setAppendixText(String text) {
		if (mAppendixTextView != null) {
			mAppendixTextView.setText(text);
		}
	}

	public String getAppendixText() {
		if (mAppendixTextView == null) {
			return "";
		}
		return mAppendixTextView.getText().toString();
	}

	public void setImage(int resId) {
		if (mImageView != null) {
			mImageView.setImageResource(resId);
		}
	}

	public void setImage(Drawable d) {
		if (mImageView != null) {
			mImageView.setImageDrawable(d);
		}
	}

	/**
	 * Hands the profile id to the Facebook profile picture view, which loads that account's
	 * picture.
	 */
	public void setFacebookImage(String profileId) {
		if (mFacebookImageView != null) {
			mFacebookImageView.setProfileId(profileId);
		}
	}

	/**
	 * Any int is stored unchecked; the default 0 equals TYPE_CONTENTS_ITEM.
	 */
	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Opaque payload for the owner; SetHomeIconDataLayout stores its HomeIconData here.
	 */
	public void setData(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}
}
