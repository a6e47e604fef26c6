package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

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
        assertEquals(48, pager.getAdapter().getCount());
        assertEquals(R.drawable.tut_page_01, shownSlide(pager));
        pager.arrowScroll(ViewPager.FOCUS_RIGHT);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.tut_page_02, shownSlide(pager));

        click(R.id.textview_goto_settings);
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }

    private static int shownSlide(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side, one pager width each.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ImageView image = pager.getChildAt(i).findViewById(R.id.imageView_tutorial);
                return shadowOf(image.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }
}
