/*
 * Walks the launch path from the launcher: it builds SplashActivity with a launcher intent, lets
 * its delayed work run on simulated time, then follows every activity each screen starts, depth
 * first. Each screen is recorded by show, which draws the window's decor view into a bitmap and
 * writes it with a dump of its visible text. Files are numbered in the order the screens appear,
 * by the shared counter.
 */
package com.melvitix.software.branenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvitix.software.branenia.presentation.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app in Robolectric as its launcher does, on a fresh install, and writes what each screen shows to
 * target/screens: NN-Activity.png and NN-Activity.txt (its visible text). Not a test of its own (the name does not
 * match Surefire's includes, so `mvn verify` skips it). Run:
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Pre-incremented in show, so the first file is 01-SplashActivity.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash is recorded after 100 ms, then 1.5 s more of looper time lets its delayed
        // start of the next activity fire before follow looks for it.
        idle(Duration.ofMillis(100));
        show(splash);
        idle(Duration.ofMillis(1500));
        follow(splash);
    }

    /** Starts the activities this one started, shows each, and follows them in turn. */
    private void follow(Activity from) throws Exception {
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // once, and the loop ends when none are left.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // The class comes from the intent's explicit component; an intent without one would
            // make getComponent return null and throw.
            Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Three seconds of simulated time let each screen's delayed work run before it is
            // drawn.
            idle(Duration.ofSeconds(3));
            show(started);
            follow(started);
        }
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; at the configured 360 by 640 dp with xhdpi's two
        // pixels per dp, that is up to 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d pads to two digits, so the third screen recorded as MainActivity gives
        // "03-MainActivity"; past 99 screens the numbers grow to three digits and no longer sort
        // in order.
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("wrote target/screens/" + name + ".png and .txt");
    }

    private static void collect(View v, StringBuilder text) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // An empty field shows its hint.
            TextView t = (TextView) v;
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            // A view with neither text nor hint adds no line at all, where AppTest's textOf writes
            // a blank one.
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
