/*
 * Opens the tutorial from the drawer and checks its slides: how many pages the pager holds, and
 * the image and title of the first two pages. It then taps the link to settings. Two helpers read
 * the pager directly: shownTitle reads the title strip, and shownSlide finds the page view that
 * sits at the current item's offset and reports which drawable resource its image came from.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import org.junit.Test;

import se.branenia.common.business.domain.User;

public class ShowTutorialFragmentTest extends AppTest {

    @Test
    public void slidesTurnThroughTheTutorialPagesAndLinkOpensSettings() throws Throwable {
        startLoggedIn(new User("hiker", "secret"));
        drawer(R.string.title_section5);
        assertEquals(NavigationName.SHOWTUTORIAL, screen());
        ViewPager pager = view(R.id.viewpager);
        // The adapter must offer 48 slides.
        assertEquals(48, pager.getAdapter().getCount());
        assertEquals(R.drawable.tut_page_01, shownSlide(pager));
        assertEquals(context.getString(R.string.tut_welcome), shownTitle(pager));
        // Passing false jumps without the smooth-scroll animation, so one idle is enough for the
        // pager to lay out page 1.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.tut_page_02, shownSlide(pager));
        assertEquals(context.getString(R.string.tut_basic_concepts), shownTitle(pager));

        click(R.id.textview_goto_settings);
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }

    /** The middle text of the pager's title strip: the current slide's title. */
    private static String shownTitle(ViewPager pager) {
        // This assumes the title strip is the pager's first child and that it holds three text
        // views, of which index 1 is the current title.
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        return ((TextView) strip.getChildAt(1)).getText().toString();
    }

    /**
     * Returns the resource id of the image on the page currently shown, or 0 when no page sits at
     * the current offset; 0 is never a valid resource id, so the caller's assertion then fails.
     * For example, with current item 1 and a pager 480 pixels wide, the page whose left edge is at
     * 480 is chosen.
     */
    private static int shownSlide(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side, one pager width each, beside the title strip.
            if (!(pager.getChildAt(i) instanceof PagerTitleStrip) && pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ImageView image = pager.getChildAt(i).findViewById(R.id.imageView_tutorial);
                // The Robolectric shadow records which resource the drawable was loaded from, so
                // the check compares resource ids rather than bitmaps.
                return shadowOf(image.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }
}
