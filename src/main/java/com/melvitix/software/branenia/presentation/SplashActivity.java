/*
 * Shows the splash layout with a gear icon spinning in place, then after 1.5 seconds opens
 * MainActivity and finishes itself. A Handler owned by the activity schedules that delayed step,
 * and onDestroy removes anything still queued on it, so a splash closed early does not go on to
 * start the main screen.
 */
package com.melvitix.software.branenia.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melvitix.software.branenia.R;

public class SplashActivity extends Activity {
    private Animation aniRotate;
    private RotateAnimation rotate;
    private final Handler mWaitHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_splash_activity);
        startSpinningGear();

        // Open the main screen after a short delay
        mWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // The gear animation repeats forever, so it is cancelled here before the
                    // splash finishes.
                    if(null != rotate)  {
                        rotate.cancel();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    private void startRotatingIcon() {
        ImageView iv = findViewById(R.id.branenia_logo);
        aniRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.linear_interpolator);
        iv.startAnimation(aniRotate);
    }

    private void startSpinningGear() {
        // Half a turn, 0 to 180 degrees, about the view's centre every 800 ms, restarting from 0
        // each time at linear speed, so the gear turns steadily.
        rotate = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setInterpolator(new  LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setRepeatMode(RotateAnimation.RESTART);

        ImageView iv = findViewById(R.id.spinning_gear);
        iv.startAnimation(rotate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed launch of the main screen.
        mWaitHandler.removeCallbacksAndMessages(null);
    }
}
