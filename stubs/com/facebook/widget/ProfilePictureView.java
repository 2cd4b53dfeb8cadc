// Stand-in for the Facebook SDK 3.x ProfilePictureView: a plain placeholder (a solid square) in
// place of the user's picture; it fetches nothing.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProfileId(null);
    }

    public void setProfileId(String profileId) {
        // 設定済みなら青、未設定なら灰色
        setBackgroundColor(profileId == null ? Color.GRAY : Color.rgb(59, 89, 152));
    }

    /**
     * Ignored here, while the SDK view crops the picture to a square.
     */
    public void setCropped(boolean cropped) {
    }
}
