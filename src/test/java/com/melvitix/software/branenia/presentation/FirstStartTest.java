/*
 * Checks the fresh-install path. With preferences cleared, the onboarding flag that AppTest sets
 * is gone; the splash finishes within 1.6 s of looper time and starts MainActivity. That activity
 * starts onboarding, opens the create-account screen and has already written the database file.
 */
package com.melvitix.software.branenia.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvitix.software.branenia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class FirstStartTest extends AppTest {

    @Test
    public void launcherOpensMainActivityThenOnboardingAndCreateAccount() {
        prefs().edit().clear().commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        start();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NavigationController.NavigationName.CREATENEWUSER, screen());
        // Nothing was seeded in this test, so the file's existence shows that MainActivity created
        // it during start.
        assertTrue(databaseFile().exists());
    }
}
