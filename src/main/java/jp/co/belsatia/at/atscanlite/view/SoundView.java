/*
 * Draws a live audio waveform on a SurfaceView, together with an adjustable border level line and
 * an interval slider, and plays a SoundEffect when a sample rises above the border after the
 * interval countdown has run out. Recorded buffers come in through updateVisualizer(), which
 * writes Y values into mPoints and runs the sample countdown. A DrawThread created by start()
 * locks the canvas in a loop, calls init() on its first frame, then paints each frame from the
 * shared fields. onDown() and onScroll() pick a control by hit-testing rectangles that the draw
 * thread moves each frame, then change the border or interval.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.sound.SoundReader;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SoundView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * このViewに対面するSurfaceHolder
     */
    private SurfaceHolder mHolder;

    /**
     * Line segments for Canvas.drawLines, four floats (x0, y0, x1, y1) per segment; it is null
     * until init() runs, and updateVisualizer() writes nothing while it is null.
     */
    private float[] mPoints;

    /**
     * 描画領域初期化済みフラグ
     */
    private boolean mInitialized;

    private DrawThread mThread;

    /**
     * フォアグランドペイント
     */
    private Paint mForePaint = new Paint();

    /**
     * 0レベルラインペイント
     */
    private Paint mZeroPaint = new Paint();

    /**
     * ボーダーラインペイント
     */
    private Paint mBorderPaint = new Paint();

    private RectF mBorderRect = new RectF();

    /**
     * 描画エリア
     */
    private RectF mGraphRect;

    /**
     * インターバルベース線描画ペイント
     */
    private Paint mIntervalBasePaint = new Paint();

    /**
     * インターバル値線描画ペイント
     */
    private Paint mIntervalPaint = new Paint();

    private Paint mIntervalMarkPaint = new Paint();

    /**
     * インターバルベース線描画X軸オフセット・X座標サイズ
     */
    private float mIntervalBaseOffsetX = 30f;

    private float mIntervalBaseY;

    /**
     * Half-size of the interval marker square, and also the stroke width of the countdown bar.
     */
    private float mIntervalBaseRadius = 20f;

    private float mIntervalMaxWidth;

    private RectF mIntervalMaxRect = new RectF();

    private long mIntervalMaxRange;

    /**
     * ボーダーレベルY軸座標
     */
    private float mBorderVolumeY;

    /**
     * 波形描画用X軸時間軸位置ゼロポイントY座標
     */
    private float mZeroY;

    private boolean mSettingMode = true;

    /**
     * Float index of the next segment to overwrite in mPoints; it is always a multiple of 4 and
     * wraps to 0 at the array end.
     */
    private int mPointIndex = 0;

    /**
     *  ボーダーレベル 1000～31767
     */
    private short mBorderVolume = 10000;

    private boolean mBorderFlag;

    private boolean mIntervalFlag;

    /**
     * インターバル設定値msec 0.2S-2.0S
     */
    private long mIntervalTime = 500;

    /**
     * インターバルカウント最大値(サンプル数)
     */
    private long mIntervalMax = 4000;

    /**
     * インターバル計測カウント 0～16000
     */
    private long mIntervalCount = 500;

    private String mBorderString;

    private String mIntervalString;

    private String mIntervalUnitString;

    /**
     * ボンバー音処理音声エフェクトオブジェクト
     */
    private SoundEffect mSoundEffect;

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public SoundView(Context context, AttributeSet attrs) {
        // Each paint is set up once here; the draw thread only reads them, apart from the shader
        // it puts on mIntervalMarkPaint.
        super(context, attrs);

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));

        mZeroPaint.setStrokeWidth(1f);
        mZeroPaint.setAntiAlias(true);
        mZeroPaint.setColor(Color.rgb(0, 255, 0));

        mBorderPaint.setStrokeWidth(5f);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(Color.rgb(255, 0, 0));

        mIntervalBasePaint.setStrokeWidth(1f);
        mIntervalBasePaint.setAntiAlias(true);
        mIntervalBasePaint.setColor(Color.rgb(0, 128, 0));

        mIntervalPaint.setStrokeWidth(mIntervalBaseRadius);
        mIntervalPaint.setAntiAlias(true);
        mIntervalPaint.setColor(Color.rgb(0, 64, 64));

        mIntervalMarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // SurfaceHolderを取得
        mHolder = getHolder();

        // コールバック設定
        mHolder.addCallback(this);

        mBorderVolume = 10000;
        mBorderString = context.getString(R.string.set_sound_border) + "(1000-31767)";
        mIntervalString = context.getString(R.string.set_sound_interval) + "(200-2000)";
        mIntervalUnitString = context.getString(R.string.set_sound_interval_unit);

        mSoundEffect = SoundEffect.getInstance(context);
    }

    public void setBorderVolume(short volume) {
        mBorderVolume = volume;
        // Clamps into the SettingUtils range, so onScroll() can pass any sum without checking the
        // bounds itself.
        if(mBorderVolume < SettingUtils.SOUND_BORDER_MIN) {
            mBorderVolume = SettingUtils.SOUND_BORDER_MIN;
        } else if(mBorderVolume > SettingUtils.SOUND_BORDER_MAX) {
            mBorderVolume = SettingUtils.SOUND_BORDER_MAX;
        }
    }

    public short getBorderVolume() {
        return mBorderVolume;
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The draw thread is ended, not just let go; start() makes a new one.
        stop();
    }


    /**
     * 描画スレッド停止
     */
    public void stop() {
        // The thread is only flagged to stop, so it finishes the frame it is drawing before it
        // leaves run().
        if (mThread != null) {
            mThread.calcel();
            mThread = null;
        }
    }

    /**
     * 描画スレッド開始
     */
    public void start() {
        if (mThread != null) {
            // すでにあれば止める
            mThread.calcel();
            mThread = null;
        }
        // 描画スレッド生成、開始
        mThread = new DrawThread();
        mThread.start();
        // Setting this to false makes the new thread call init() on its first frame, so the
        // geometry is worked out again from the current view size; clearing the drag flags drops
        // any half-done gesture.
        mInitialized = false;

        mBorderFlag = false;
        mIntervalFlag = false;
    }

    private void init() {

        float width = getWidth();

        mGraphRect = new RectF();
        mGraphRect.top = 3;
        mGraphRect.bottom = getHeight() - 3;
        mGraphRect.left = 0;
        mGraphRect.right = width;

        LogUtils.d(getContext(), SoundView.class, "VisualizerView mGraphRect "+mGraphRect.toString());

        // Midline of the graph area; for example a height of 603 gives top 3, bottom 600 and
        // mZeroY = 3 + 597/2 = 301.5.
        mZeroY = mGraphRect.top + mGraphRect.height() / 2.0f;

        mPoints = new float[8000];
        // 8000 floats make 2000 segments of x0, y0, x1, y1. x steps by width/1999, so the last
        // segment lies just past the right edge.
        int segmentCount = mPoints.length / 4;
        float nextX = 0f;
        for (int i=0; i<segmentCount; i++) {
            mPoints[i*4] = nextX;
            nextX = (i+1)*width/(float)(segmentCount-1);
            mPoints[i*4+2] = nextX;
            mPoints[i*4+1] = mZeroY;
            mPoints[i*4+3] = mZeroY;
        }

        // The interval slider sits 100 px above the bottom edge and spans the width less
        // mIntervalBaseOffsetX on each side.
        mIntervalBaseY = getHeight() - 100;

        mIntervalMaxWidth = width - mIntervalBaseOffsetX*2;

        // インターバル最大値(ミリ秒)
        mIntervalMaxRange = SettingUtils.SOUND_INTERVAL_MAX;

        mInitialized = true;
    }

    /**
     * Audio録音データ取得
     * @param buffer Audio録音時データ(Shorts)
     */
    public void updateVisualizer(short[] buffer) {
        if (mPoints != null) {
            float height = mGraphRect.height();

            // A full-scale sample of 32767 maps to half the graph height above mZeroY. buffer[0]
            // is read before the loop, so the buffer needs at least one sample.
            float preY = mZeroY - (buffer[0] * height / 2.0f / 32767.0f);
            // n samples make n-1 segments, each joining two neighbouring samples. X positions
            // never change, so new data overwrites the trace from left to right in a sweep.
            for (int i=0; i < buffer.length; i++) {

                if(i < buffer.length - 1) {

                    mPoints[mPointIndex + 1] = preY;

                    preY = mZeroY - (buffer[i+1] * height / 2.0f / 32767.0f / 10.0f * 10.0f);
                    mPoints[mPointIndex + 3] = preY;

                    mPointIndex += 4;
                    if (mPointIndex >= mPoints.length) {
                        mPointIndex = 0;
                    }
                }

                // ボーダーレベルを超えたらインターバル経過後にボンバー音を鳴らす
                if(mIntervalCount == 0 && mBorderVolume < buffer[i]) {
                    mIntervalCount = mIntervalMax;
                    mSoundEffect.play(SoundEffect.SCAN_SELECTE);
                }
                // One step per sample, so the quiet time is measured in samples, not in wall time;
                // the floor at 0 keeps the trigger armed.
                mIntervalCount--;
                if(mIntervalCount < 0) {
                    mIntervalCount = 0L;
                }
            }
        }
    }

    /**
     * Meant to be called from a gesture handler. It returns false, and both flags can be set if
     * the two touch rectangles overlap.
     */
    public boolean onDown(MotionEvent event) {

        mBorderFlag = false;
        mIntervalFlag = false;

        if(mSettingMode) {
            if(mBorderRect.contains(event.getX(), event.getY())) {
                mBorderFlag = true;
            }
            if(mIntervalMaxRect.contains(event.getX(), event.getY())) {
                mIntervalFlag = true;
            }
        }
        return false;
    }

    /*
     * distanceXとdistanceYはスクロールの距離であり、位置ではない
     */
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

        short border;
        float interval;

        if(mBorderFlag) {
            // In the scroll distance, the earlier position minus the current one is the usual
            // form, so an upward drag is positive and raises the border. For example, 30 px with
            // mZeroY at 300 gives 3276.
            border = (short)(distanceY /mZeroY * 32767f);
            // Caps the step so the sum can be at most Short.MAX_VALUE. Without this, the short sum
            // could wrap to a negative value before setBorderVolume() clamps it.
            if(Short.MAX_VALUE - border < mBorderVolume) {
                border = (short)(Short.MAX_VALUE - mBorderVolume);
            }
            setBorderVolume((short)(mBorderVolume + border));
        }
        if(mIntervalFlag) {
            // A full slider width of drag equals mIntervalMaxRange ms. A drag to the right gives a
            // negative distanceX, so the time grows; for example, with a range of 2000 and a width
            // of 1020, a distanceX of -51 adds 100 ms.
            interval = mIntervalMaxRange*distanceX/mIntervalMaxWidth;
            setIntervalTime((long)(mIntervalTime-interval));
        }
        return false;
    }

    /**
     * 設定値を直す
     * @param intervalTime
     */
    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
        if(mIntervalTime < SettingUtils.SOUND_INTERVAL_MIN) {
            mIntervalTime = SettingUtils.SOUND_INTERVAL_MIN;
        } else if (mIntervalTime > SettingUtils.SOUND_INTERVAL_MAX) {
            mIntervalTime = SettingUtils.SOUND_INTERVAL_MAX;
        }

        // Turns milliseconds into a sample count for updateVisualizer(); for example, a rate of
        // 8000 samples/s with 500 ms gives 4000. Resetting the count to 0 arms the trigger at
        // once.
        mIntervalMax = SoundReader.SAMPLE_RATE * mIntervalTime / 1000;
        mIntervalCount = 0L;
    }

    public long getIntervalTime() {
        return mIntervalTime;
    }

    public void setSettingMode(boolean settingMode) {
        mSettingMode = settingMode;
    }

    /**
    *
    * 描画スレッドクラス
    *
    */
    private class DrawThread extends Thread {
       // Set before the thread runs, so a cancel that comes before run() still ends it.
       volatile boolean isDrawing = true;

       public void calcel() {
           isDrawing = false;
       }


       /**
       * スレッド実行メソッド
       */
       @Override
       public void run() {

           Canvas canvas;

           LogUtils.d(getContext(), SoundView.class, "VisualizerView run start");

           while(isDrawing){

               // When no holder or canvas is available, such as before the surface exists, it
               // waits 100 ms and tries again rather than spinning.
               if(mHolder == null) {
                   try {
                       Thread.sleep(100);
                   } catch(InterruptedException e) {}
                   continue;
               }

               canvas = mHolder.lockCanvas();

               if(canvas == null) {
                   try {
                       Thread.sleep(100);
                   } catch(InterruptedException e) {}
                   continue;
               }

               canvas.drawColor(Color.WHITE);

               // The frame that calls init() only shows the white background; the graph appears
               // from the next frame on.
               if(mInitialized) {

                   float width = mGraphRect.width();

                   // ボーダーレベルY軸座標
                   mBorderVolumeY = mZeroY - mBorderVolume * mZeroY / 32767f;

                   mBorderRect.left = 0f;
                   mBorderRect.right = width;
                   // A band 60 px above and below the line is the touch target for onDown(), so it
                   // follows the line as the border changes.
                   mBorderRect.top = mBorderVolumeY - 60f;
                   mBorderRect.bottom = mBorderVolumeY + 60f;

                   canvas.drawLine(0f, mBorderVolumeY, width, mBorderVolumeY, mBorderPaint);

                   if(mSettingMode) {
                       canvas.drawText(mBorderString ,0f, mBorderVolumeY-mBorderPaint.getTextSize(), mBorderPaint);
                       canvas.drawText(Short.toString(mBorderVolume) ,0f, mBorderVolumeY+mBorderPaint.getTextSize(), mBorderPaint);

                       float maxX;
                       float currentX;
                       // The marker x grows in proportion to mIntervalTime over mIntervalMaxRange.
                       // The countdown bar is drawn from the samples still to count and shrinks to
                       // the left end as mIntervalCount reaches 0.
                       maxX = mIntervalBaseOffsetX + mIntervalTime * mIntervalMaxWidth / mIntervalMaxRange;
                       currentX= mIntervalBaseOffsetX + mIntervalCount * mIntervalMaxWidth / mIntervalMaxRange / 8f;

                       // A 200 px square around the marker is the touch target for the interval
                       // drag.
                       mIntervalMaxRect.top = mIntervalBaseY - 100f;
                       mIntervalMaxRect.bottom = mIntervalBaseY + 100f;
                       mIntervalMaxRect.left = maxX - 100f;
                       mIntervalMaxRect.right = maxX + 100f;

                       // A new gradient is made each frame, centred on the marker's current
                       // position.
                       RadialGradient shader = new RadialGradient(mIntervalMaxRect.centerX(),
                               mIntervalMaxRect.centerY(),
                               mIntervalBaseRadius,
                               Color.rgb(0, 128, 0),
                               Color.rgb(255, 255, 255),
                               Shader.TileMode.CLAMP);
                       mIntervalMarkPaint.setShader(shader);

                       canvas.drawRect(mIntervalMaxRect.centerX()-mIntervalBaseRadius,
                               mIntervalMaxRect.centerY()-mIntervalBaseRadius,
                               mIntervalMaxRect.centerX()+mIntervalBaseRadius,
                               mIntervalMaxRect.centerY()+mIntervalBaseRadius,
                               mIntervalMarkPaint);

                       canvas.drawLine(mIntervalBaseOffsetX , mIntervalBaseY,
                                     width - mIntervalBaseOffsetX , mIntervalBaseY, mIntervalBasePaint);
                       canvas.drawText(mIntervalString ,mIntervalBaseOffsetX, mIntervalMaxRect.centerY() - mIntervalBaseRadius - mIntervalBasePaint.getTextSize(), mIntervalBasePaint);

                       canvas.drawLine(mIntervalBaseOffsetX, mIntervalBaseY, currentX, mIntervalBaseY, mIntervalPaint);
                       canvas.drawText(Long.toString(mIntervalTime)+mIntervalUnitString ,mIntervalMaxRect.centerX()-20f,
                               mIntervalMaxRect.centerY()+mIntervalBaseRadius+mIntervalBasePaint.getTextSize(), mIntervalPaint);
                   }

                   // The waveform is drawn after the controls, so it is painted over them.
                   canvas.drawLines(mPoints, mForePaint);

                  // 時間軸ライン
                   canvas.drawLine(0f, mZeroY, width, mZeroY, mZeroPaint);
               } else {
                   init();
               }

               // The canvas is only posted after a lock that succeeded, because a null lock goes
               // back to the top of the loop first.
               mHolder.unlockCanvasAndPost(canvas);
           }
       }
    }

}
