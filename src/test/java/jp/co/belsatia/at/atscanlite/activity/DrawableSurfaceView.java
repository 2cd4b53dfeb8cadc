/*
 * Shadows SurfaceView so that getHolder returns a single holder that draws into a 1280 by 752 ARGB
 * bitmap instead of a real surface. Callback registration, sizing, format and posting are all
 * no-ops, and isCreating is always false. The shadow takes effect only where Robolectric is
 * configured to use it.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays a surface that can be drawn on once the view is laid out: Robolectric's own holder hands
 * out no canvas.
 */
@Implements(SurfaceView.class)
public class DrawableSurfaceView extends ShadowSurfaceView {
    /**
     * The real SurfaceView behind this shadow, injected by Robolectric; its width decides whether
     * drawing is possible.
     */
    @RealObject
    private SurfaceView mView;

    private final SurfaceHolder mHolder = new SurfaceHolder() {
        private final Bitmap mBitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            // Width 0 means there has been no layout pass yet, so the result is null. After that,
            // every call wraps the same bitmap, so frames draw over one another.
            return mView.getWidth() == 0 ? null : new Canvas(mBitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // Always the bitmap's size, whatever the view measures.
            return new Rect(0, 0, 1280, 752);
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }
}
