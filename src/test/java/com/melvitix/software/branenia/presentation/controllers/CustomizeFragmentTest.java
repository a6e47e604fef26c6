/*
 * Tests the customize screen, where users add their own values to the built-in pick lists for
 * activities, tags and brands. Before each test a user logs in and the drawer opens the screen.
 * add() picks the value type in a spinner, types the value and presses add; shown() reads back the
 * custom values of the selected type. The tests check how values are capitalised, the '#' shown
 * before tags, deletion through the long-press menu, storage in the database text and across a
 * restart, and the refusal of short or built-in values.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static com.melvitix.software.branenia.presentation.controllers.ShowGlobalSearchFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import se.branenia.common.business.domain.User;

public class CustomizeFragmentTest extends AppTest {

    /**
     * Spinner entries are matched by their full display text, including the example in brackets.
     */
    private static final String TAG = "Tag (e.g. Cold)";
    private static final String ACTIVITY = "Activity (e.g. Running)";

    @Before
    public void openCustomize() throws Throwable {
        startLoggedIn(new User("hiker", "secret"));
        drawer(R.string.title_section10);
        assertEquals(NavigationName.SHOWCUSTOMIZE, screen());
    }

    @Test
    public void addedValuesShowInCreateSpinnersAfterRestartAndLongPressDeletes() throws Exception {
        // 'packRAFTING' is stored as 'Packrafting', with the first letter upper case and the rest
        // lower; the list is sorted, so the later 'Canyoning' comes first.
        add(ACTIVITY, "packRAFTING");
        assertEquals("Custom item added", toast());
        add(ACTIVITY, "canyoning");
        assertEquals(Arrays.asList("Canyoning", "Packrafting"), shown());
        // A tag is shown with a leading '#', and the list now holds only the tag values, because
        // shown() follows the selected type.
        add(TAG, "ultralight");
        assertEquals(Arrays.asList("#ultralight"), shown());

        // The type is switched back to activities so that the long press finds 'Canyoning' in the
        // displayed list.
        pick(view(R.id.spinnerWithCustomizeTypes), ACTIVITY);
        longPressDelete("Canyoning");
        assertEquals(Arrays.asList("Packrafting"), shown());
        String db = databaseText();
        assertTrue(db, db.contains("Packrafting") && db.contains("ultralight"));
        assertFalse(db, db.contains("Canyoning"));

        // After a full restart, the create-gear and create-list spinners offer the custom values.
        controller.pause().stop().destroy();
        setStatic(MainActivity.class, "started", false);
        start();
        drawer(R.string.title_section1);
        click(R.id.fab);
        assertEquals(NavigationName.CREATENEWGEAR, screen());
        assertTrue(((MaterialSpinner) view(R.id.spinnerCreateGear_Tags)).getItems().contains("#ultralight"));
        drawer(R.string.title_section2);
        click(R.id.fab);
        assertEquals(NavigationName.CREATENEWLIST, screen());
        assertTrue(((MaterialSpinner) view(R.id.spinner_createlist_activity)).getItems().contains("Packrafting"));
        assertTrue(((MaterialSpinner) view(R.id.spinner_createlist_tag)).getItems().contains("#ultralight"));
    }

    @Test
    public void tooShortOrBuiltInValueIsRefused() throws Exception {
        // One character is refused as too short; 'marmot' matches the built-in 'Marmot' regardless
        // of case and is refused as existing.
        add("Brand (e.g. Marmot)", "x");
        assertEquals(context.getString(R.string.add_atleast_two_characters), toast());
        add("Brand (e.g. Marmot)", "marmot");
        assertEquals("The item already exists", toast());
        assertTrue(shown().isEmpty());
        assertFalse(databaseText().contains("Marmot"));
    }

    private void add(String type, String value) {
        pick(view(R.id.spinnerWithCustomizeTypes), type);
        type(R.id.editTextAddCustomType, value);
        click(R.id.buttonAddCustomType);
    }

    private java.util.List<String> shown() {
        ListView list = view(R.id.custom_types_list);
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    /** Long-presses the entry, picks Delete in its context menu and confirms. */
    private void longPressDelete(String value) {
        ListView list = view(R.id.custom_types_list);
        // A ListView only has child views for visible rows, so the child index is the adapter
        // position minus the first visible position.
        int position = shown().indexOf(value);
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) dialog();
        ListView items = menu.getListView();
        // The first context-menu entry is Delete; the confirmation that follows is an AppCompat
        // AlertDialog, unlike the platform dialog used for the menu.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
