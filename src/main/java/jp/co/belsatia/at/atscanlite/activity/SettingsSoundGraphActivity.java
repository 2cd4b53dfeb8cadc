/*
 * Shows a live sound graph whose threshold settings the user adjusts by touch. On each resume it
 * copies the stored border volume and interval into the SoundView, starts the view, and creates a
 * SoundReader whose buffers are pushed into the view. On pause it destroys the reader, stops the
 * view and writes the view's current values back to settings. Touches pass through a
 * GestureDetector that forwards only down and scroll events to the view.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.SettingSoundThresholdData;
import jp.co.belsatia.at.atscanlite.sound.SoundReader;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.SoundView;

/**
 * Screen that feeds SoundReader buffers into a SoundView. Border volume and interval time are
 * loaded from settings on every resume and saved on every pause.
 */
public class SettingsSoundGraphActivity extends Activity {

    private SoundReader mSoundReader;
    private GestureDetector mGestureDetector;

    private SoundView mSoundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // display metrics
        AtScanUtils.setupDisplayMetrics(getResources());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sound_graph);

        mSoundView = (SoundView) findViewById(R.id.visualizer);

        // Only down and scroll events reach the SoundView; every callback returns false, and
        // onTouchEvent ignores the detector's result anyway.
        mGestureDetector = new GestureDetector(this,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // The view gets the down event of a gesture before any scroll events of that
                    // same gesture.
                    mSoundView.onDown(e);
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    mSoundView.onScroll(e1, e2, distanceX, distanceY);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    return false;
                }
            });
        // With long press disabled, a finger held still before dragging is not turned into a long
        // press, which would otherwise stop further scroll callbacks for that gesture.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // init view
        SettingSoundThresholdData data
            = SettingUtils.getSoundThresholdData(this);
        mSoundView.setBorderVolume(data.mVolumeBorder);
        mSoundView.setIntervalTime(data.mInterval);
        // The view is configured with the saved values before it is started.
        mSoundView.start();

        // init soundReader
        mSoundReader = new SoundReader();
        mSoundReader.setOnVolumeListener(new SoundReader.OnReadVolumeListener() {
            @Override
            public void onReadBuffer(short[] buffer) {
                mSoundView.updateVisualizer(buffer);
            }
        });
        mSoundReader.start();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reader is destroyed first so no more buffers are sent to the view once it has been
        // stopped.
        mSoundReader.destroy();
        mSoundReader = null;
        mSoundView.stop();

        // save data
        SettingSoundThresholdData data =
            new SettingSoundThresholdData(mSoundView.getBorderVolume(), mSoundView.getIntervalTime());
        // The saved values are whatever the user left in the view, and the next onResume loads
        // them again.
        SettingUtils.setSoundThresholdData(this, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event always falls through to the default handling, whatever the detector did with
        // it.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
