/*
 * Tests the global search screen end to end. Each test seeds a user with two pieces of gear and
 * one list, starts the app logged in as that user, opens the search screen from the drawer or the
 * action bar, and runs a query. The tests then read the grouped result list and tap a row to check
 * which detail screen opens. The helpers find views by their visible text: findText walks a view
 * tree depth first, clickResult uses it to reach an attached result row, and pick opens a
 * MaterialSpinner and taps an entry by its label.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.User;

public class ShowGlobalSearchFragmentTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so every test seeds and logs in a fresh user.
     */
    private final User user = new User("hiker", "secret");

    @Before
    public void seedGearAndLists() throws Throwable {
        Gear tent = gear("Tent");
        tent.setBrand("Hilleberg");
        user.addGear(tent);
        Gear stove = gear("Stove");
        stove.setListTags(Collections.singleton("Cooking"));
        user.addGear(stove);
        List trip = new List("Autumn trip");
        trip.setDescription("A week with the HILLEBERG tent");
        user.addList(trip);
        startLoggedIn(user);
    }

    /** Gear as the app creates it: without a photo it gets the default image file. */
    private Gear gear(String name) {
        Gear gear = new Gear();
        gear.setName(name);
        // The path points at the default gear image in the app's files directory, the same file as
        // a gear without its own photo.
        gear.setImage(new java.io.File(context.getFilesDir(), "branenia_default_gear_image.png").getPath());
        return gear;
    }

    @Test
    public void searchFromDrawerGroupsGearAndListsAndOpensTheGear() {
        drawer(R.string.title_section9);
        assertEquals(NavigationName.SHOWGLOBALSEARCH, screen());
        // The mixed-case query "hilleBERG" must match both "Hilleberg" and "HILLEBERG", so the
        // search has to ignore case.
        type(R.id.global_search_editText, "hilleBERG");
        click(R.id.global_search_button);

        ExpandableListView results = view(R.id.global_search_result_expandableListView);
        String shown = textOf(results);
        // The whole shown text is the failure message, so a failed check prints what the results
        // held.
        assertTrue(shown, shown.contains("Gear") && shown.contains("Tent") && shown.contains("Hilleberg")
                && shown.contains("Lists") && shown.contains("Autumn trip"));
        assertTrue(shown, !shown.contains("Stove"));
        clickResult(results, "Tent");
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertEquals("Tent", activity.getSupportActionBar().getTitle());
        assertTrue(textOf(fragment().getView()).contains("Hilleberg"));
    }

    @Test
    public void searchFromActionBarForListsOpensTheList() {
        // The search action is found by its title text inside the action bar rather than by an id,
        // and is tapped the way a user would.
        View search = findText(activity.findViewById(R.id.action_bar), context.getString(R.string.action_search_title));
        search.performClick();
        idle();
        assertEquals(NavigationName.SHOWGLOBALSEARCH, screen());
        // Limiting the search to lists means "tent" matches only the list description, so exactly
        // one group, "Lists", is expected.
        pick(view(R.id.global_search_choose_search_type_spinner), "Lists");
        type(R.id.global_search_editText, "tent");
        click(R.id.global_search_button);

        ExpandableListView results = view(R.id.global_search_result_expandableListView);
        assertEquals(1, results.getExpandableListAdapter().getGroupCount());
        assertEquals("Lists", results.getExpandableListAdapter().getGroup(0));
        clickResult(results, "Autumn trip");
        assertEquals(NavigationName.SHOWLIST, screen());
        assertEquals("Autumn trip", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void emptySearchBoxAsksForInput() {
        drawer(R.string.title_section9);
        click(R.id.global_search_button);
        // Pressing search with an empty box must produce the required-fields toast rather than a
        // search.
        assertEquals(context.getString(R.string.fill_out_all_required_fields_message), toast());
    }

    /** Picks an entry of a MaterialSpinner the way a user does: open it and tap the entry. */
    static void pick(MaterialSpinner spinner, String text) {
        // When the spinner already shows the wanted entry, the method returns without opening the
        // spinner or clicking anything.
        if (text.contentEquals(spinner.getText())) {
            return;
        }
        spinner.expand();
        android.widget.ListView popup = spinner.getListView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (text.equals(popup.getAdapter().getItem(i).toString())) {
                // The row view is built fresh from the popup's adapter, and the position i also
                // serves as the row id.
                popup.performItemClick(popup.getAdapter().getView(i, null, popup), i, i);
                return;
            }
        }
        throw new AssertionError("no spinner entry " + text);
    }

    private void clickResult(ExpandableListView results, String name) {
        // Only rows attached to the list are scanned, so a result scrolled out of view is not
        // found. The flat position adds the first visible position to the child index: with the
        // first visible position 3 and a match at child 2, the click goes to position 5.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (findText(row, name) != null) {
                results.performItemClick(row, results.getFirstVisiblePosition() + i, 0);
                // idle lets the navigation started by the click finish before the caller checks
                // the screen.
                idle();
                return;
            }
        }
        throw new AssertionError("no result " + name);
    }

    private static View findText(View v, String text) {
        // The match is exact and case-sensitive through contentEquals. The first match in
        // depth-first order is returned, and null means no TextView in the tree holds that text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
