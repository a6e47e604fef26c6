/*
 * Tests the first-start tutorial. With the 'onboardingcompleted' preference removed, logging in
 * starts OnboardingActivity, whose pages are swiped through by synthetic touch events until its
 * start button finishes it. The main activity is then destroyed and started again, and the test
 * checks that the tutorial no longer starts by itself while the welcome screen's image still opens
 * it. After each swipe the main looper idles for three seconds of virtual time, so that page
 * animations have ended before titles are read.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import se.branenia.common.business.domain.User;

public class BraneniaOnBoardingFragmentTest extends AppTest {

    @Test
    public void firstStartShowsPagesUntilFinishedThenWelcomeImageOpensThemAgain() throws Throwable {
        prefs().edit().remove("onboardingcompleted").commit();
        startLoggedIn(new User("hiker", "secret"));
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        // The onboarding activity is built from the very intent that the main activity fired, so
        // it receives the same extras.
        OnboardingActivity quickStart = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        View page = quickStart.getFragmentManager().findFragmentById(R.id.onboarding_fragment).getView();
        String[] titles = context.getResources().getStringArray(R.array.onboarding_page_titles);
        settle();
        assertEquals(titles[0], ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The flag is already set while the first page shows, before the user reaches the last
        // page or presses start.
        assertTrue(prefs().getBoolean("onboardingcompleted", false));
        for (int i = 1; i < titles.length; i++) {
            // Each left swipe moves one page on, and the titles must follow the order of the
            // titles array.
            swipeLeft(page);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
        }
        page.findViewById(R.id.button_start).performClick();
        assertTrue(quickStart.isFinishing());

        controller.pause().stop().destroy();
        // Static state outlives the destroyed activity, so 'started' is set back to false before
        // the second start.
        setStatic(MainActivity.class, "started", false);
        start();
        // With the flag now stored, no onboarding intent is fired on this start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(NavigationName.SHOWWELCOME, screen());
        click(R.id.imageView_tutorial);
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void swipeLeft(View view) {
        // A drag from x=600 to x=200 at y=400 within 100 ms is a 400-pixel leftward swipe, which
        // the pager takes as a move to the next page.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 400, 0));
        settle();
    }

    /** Lets the page animations run to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
