/*
 * Starts ResultActivity with a JSON status in its intent extra and captures standard output while
 * it is created, checking that the parsed content is printed in the expected toString form.
 */
package com.melvitix.software.branenia.presentation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melvitix.software.branenia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ResultActivityTest extends AppTest {

    @Test
    public void printsTheStatusItWasStartedWith() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Robolectric.buildActivity(ResultActivity.class, new Intent(context, ResultActivity.class)
                    .putExtra("com.trams", "{\"content\":\"Server is up\"}")).setup();
        } finally {
            // Restored in finally, so a failing build does not leave System.out redirected for the
            // tests that follow.
            System.setOut(console);
        }
        assertEquals("BraneniaStatus{content='Server is up'}", out.toString().trim());
    }
}
