/*
 * A ViewPager whose swiping can be switched off. While the lock is set it neither intercepts nor
 * handles touches, so touches go to the child pages and dragging cannot change the page.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SettingHomeIconLayoutViewPager extends ViewPager {
    boolean mScrollLock = false;

	public SettingHomeIconLayoutViewPager(Context context) {
		super(context);
	}
	public SettingHomeIconLayoutViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollLock(boolean scrollLock) {
		mScrollLock = scrollLock;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return (mScrollLock) ? false : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Returning false leaves the gesture to the children instead of starting a page drag.
    	return (mScrollLock) ? false : super.onInterceptTouchEvent(event);
    }
}
