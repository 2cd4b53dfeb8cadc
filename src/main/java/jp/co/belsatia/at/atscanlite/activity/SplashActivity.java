/*
 * Plays the splash logo animation, then opens the agreement screen when it ends. The activity
 * finishes itself at that point, so pressing back from the agreement screen does not return to the
 * splash.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;

/**
 * スプラッシュ画面のアクティビティ
 *
 */
public class SplashActivity extends Activity {


    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startActivity(new Intent(SplashActivity.this, AgreementActivity.class));
            // Finishing here removes the splash from the back stack.
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // display metrics
        AtScanUtils.setupDisplayMetrics(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Animation animIcon = AnimationUtils.loadAnimation(this, R.anim.splash_icon);
        // The listener is attached before the animation starts so that the end callback, which
        // drives navigation, is always delivered.
        animIcon.setAnimationListener(mAnimationListener);

        // スプラッシュアイコンにアニメーション
        findViewById(R.id.imageView_splash_logo)
                .startAnimation(animIcon);
    }

}
