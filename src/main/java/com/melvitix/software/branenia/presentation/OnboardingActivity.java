/*
 * Shows the onboarding layout as a plain activity, and touches go to the default Activity handling
 * through the base class.
 */
package com.melvitix.software.branenia.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.melvitix.software.branenia.R;

public class OnboardingActivity extends Activity {

    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
    }

}
