/*
 * Drives the list screens through the running activity under Robolectric and checks what they
 * show, the toasts they raise and what lands in the stored user. Each test first builds the same
 * user with users(), then starts logged in at the all-lists screen and acts through the helpers:
 * tap, longPress, menu, search, tab, pick, pickDate and quantity. Each helper idles the main
 * looper after acting, so the next check sees the settled screen, except where a test clicks
 * directly to interrupt a save. hold() and release() share the held queue to keep background
 * requests pending while a test leaves a screen or recreates the activity. stored() reads the user
 * back from the database file.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.jjoe64.graphview.GraphView;
import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.common.data.impl.UserDAOXMLImpl;

/**
 * The list jobs as a user runs them: from the drawer and the screens' own
 * FABs, menus, tabs, rows, dialogs and long-press menus, checked on screen and in the database file.
 */
@Config(shadows = {ListJobsTest.RealTabHost.class, ListJobsTest.RealTabSpec.class})
public class ListJobsTest extends AppTest {

    /** Robolectric's own TabHost shadow keeps tabs without their indicator views; this lets the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Like RealTabHost, this declares no methods, so the real TabSpec code runs and the tab
    // indicator views that tab() clicks exist.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Fixtures that users() fills; tests call users() before anything else and keep tent, alps and
    // lake to compare ids, names and tags with what the screens and the file show.
    private User user;
    private Gear tent;
    private List alps, lake;

    // The brand is derived from the name, so every gear gets a distinct brand without an extra
    // argument.
    private static Gear gear(String name, float weight, boolean quantityItem) {
        Gear g = new Gear();
        g.setName(name);
        g.setBrand("Brand " + name);
        g.setWeight(weight);
        g.setQuantityItem(quantityItem);
        return g;
    }

    // gearAndQty is read as pairs of Gear and Integer; an odd length or a wrong type fails with an
    // index or cast exception while the fixture is built.
    private static List list(String name, String activity, BraneniaSeason season, Object... gearAndQty) throws Throwable {
        List l = new List(name);
        l.setActivityType(activity);
        l.setSeason(season);
        l.setDescription("About " + name);
        // Steps by two so that each pair becomes one ListGear of that gear and quantity.
        for (int i = 0; i < gearAndQty.length; i += 2) {
            l.addItem(item((Gear) gearAndQty[i], (Integer) gearAndQty[i + 1]));
        }
        return l;
    }

    private static ListGear item(Gear gear, int quantity) {
        ListGear item = new ListGear();
        item.setGear(gear);
        item.setQuantity(quantity);
        return item;
    }

    /** Anna has a tent, a stove and pegs (a quantity item), and the lists Alps (tent, 6 pegs) and Lake (stove). */
    private void users() throws Throwable {
        user = new User("anna", "secret");
        tent = gear("Tent", 1200, false);
        Gear stove = gear("Stove", 300, false);
        Gear peg = gear("Peg", 10, true);
        user.addGear(tent);
        user.addGear(stove);
        user.addGear(peg);
        // With the tent at 1200 g and six 10 g pegs, Alps weighs 1200 + 60 = 1260 g, the total
        // that showOneList expects.
        alps = list("Alps", "Trekking", BraneniaSeason.SUMMER, tent, 1, peg, 6);
        // This tag is the only one on Alps; showOneList and editList both compare it.
        alps.getTags().add("Hiking");
        lake = list("Lake", "Fishing", BraneniaSeason.WINTER, stove, 1);
        user.addList(alps);
        user.addList(lake);
    }

    // Every screen test starts here, so a failure to reach the all-lists screen shows up as this
    // assertion rather than later.
    private void startAtAllLists() throws Throwable {
        startLoggedIn(user);
        drawer(R.string.title_section2);
        assertEquals(NavigationName.SHOWALLLISTS, screen());
    }

    /** Anna as stored in the database file now. */
    private User stored() throws Throwable {
        // The text is not used; the call is made only so pending saves finish before the file is
        // read.
        databaseText(); // waits for the saves

        // The database is built by reflection and setAccessible lets the declared constructor be
        // called whatever its access; the arguments are passed as the app's other code would need
        // them here and are not otherwise checked.
        Constructor<?> c = Class.forName("com.melvitix.software.branenia.business.AndroidBraneniaDatabase")
                .getDeclaredConstructor(boolean.class, int.class, int.class);
        c.setAccessible(true);
        return new UserDAOXMLImpl((BasicBraneniaDatabase) c.newInstance(true, 0, 9), databaseFile()).getUser("anna");
    }

    // Only rows that currently exist as child views are searched, so a row scrolled out of the
    // list is reported as missing.
    private View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the null return is never reached.
        fail("no row " + text + " in " + textOf(list));
        return null;
    }

    private void tap(int listId, String text) {
        ListView list = view(listId);
        View r = row(list, text);
        // The adapter position and id are taken from the row itself, because the child index and
        // the adapter position differ once the list scrolls or groups rows.
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** Long-presses the row and picks this entry of the context menu that opens. */
    private void longPress(int listId, String text, String entry) {
        assertTrue(row(view(listId), text).performLongClick());
        idle();
        // The context menu comes up as a platform AlertDialog, unlike the confirmation dialogs,
        // which the tests cast to the androidx type.
        ListView items = ((android.app.AlertDialog) dialog()).getListView();
        // The entry row is looked up twice, once as the clicked view and once for its position;
        // the id passed is 0 because the menu handler is not expected to need it.
        items.performItemClick(row(items, entry), items.getPositionForView(row(items, entry)), 0);
        idle();
    }

    private MenuItem menuItem(int id) {
        // Idles first so that a menu inflated by a fragment that just arrived is present before
        // the lookup.
        idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(id);
        // The failure message uses the resource entry name so a missing item is named in readable
        // form.
        assertNotNull("menu item " + context.getResources().getResourceEntryName(id), item);
        return item;
    }

    /** Taps this entry of the action bar menu. */
    private void menu(int id) {
        // Asserting enabled first keeps a disabled entry from being triggered anyway by
        // performIdentifierAction.
        assertTrue(menuItem(id).isEnabled());
        ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void search(int menuId, String query) {
        MenuItem item = menuItem(menuId);
        // The search view only exists once its item is expanded; setQuery with submit true then
        // fires the same listener as the keyboard's search key.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        idle();
    }

    private void tab(int index) {
        ((FragmentTabHost) fragment().getView()).getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    private void pick(int spinnerId, String value) {
        MaterialSpinner spinner = view(spinnerId);
        // Selects by position in the spinner's item list, so value must match an entry exactly,
        // including any leading hash sign.
        spinner.setSelectedIndex(spinner.getItems().indexOf(value));
    }

    private void pickDate(int buttonId, int year, int month, int day) {
        click(buttonId);
        DatePickerDialog d = (DatePickerDialog) dialog();
        // DatePickerDialog months count from zero, so the month passed here is one less than the
        // month the text checks in createList expect.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void quantity(int value) {
        AlertDialog d = (AlertDialog) dialog();
        ((NumberPicker) d.findViewById(R.id.numberpicker)).setValue(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** How many pixels of this colour the view draws. */
    private static int pixels(View v, int color) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                // Counts only exact ARGB matches, so anti-aliased edges in blended colours are
                // left out and the count is a lower bound on the drawn area.
                n += shot.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private void fab() {
        // On the screens used here the one FAB either opens the next screen or saves it, so the
        // same call serves both.
        click(R.id.fab);
    }

    private String screenText() {
        return textOf(fragment().getView());
    }

    /** The message shown when a screen's handling of a data result throws. */
    private static final String CALLBACK_FAILED = "Exception caught when to perform callback to calling fragment";

    // Requests captured by hold() in start order; release() runs them first in, first out.
    private final java.util.List<Runnable> held = new ArrayList<>();

    /** Keeps the data requests started from now on loading, until release(). */
    private void hold() {
        // Any request started while this executor is set is only queued, which leaves its screen
        // waiting for data.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Lets the held requests finish, and those they start. */
    private void release() {
        // The executor is switched back before draining, so requests that the released ones start
        // run at once instead of joining the queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        while (!held.isEmpty()) {
            held.remove(0).run();
            // Idling after each run delivers that result to its screen before the next request is
            // started.
            idle();
        }
    }

    /** Opens the settings from the drawer while the held requests still load, then lets them finish. */
    private void leaveForSettings() {
        // The drawer move happens while requests are still held, so their results arrive after the
        // screen that asked for them is gone.
        drawer(R.string.title_section6);
        release();
        // Checks that the late results did not navigate away from the settings screen.
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }

    @Test
    public void createList() throws Throwable {
        users();
        startAtAllLists();
        fab();
        assertEquals(NavigationName.CREATENEWLIST, screen());
        type(R.id.edittext_createlist_name, "Coast");
        pick(R.id.spinner_createlist_activity, "Walking");
        pick(R.id.spinner_createlist_season, "Spring");
        // Together with the next pick this sets a two-day span; the start shows in the field and
        // the end is checked only in the stored list.
        pickDate(R.id.date_picker_createlist_date, 2024, 4, 1);
        pickDate(R.id.date_picker_createlist_end_date, 2024, 4, 3);
        assertEquals("2024/05/01", textOf(view(R.id.edittext_createlist_date)).trim());
        type(R.id.edittext_createlist_description, "Sea walk");
        // The spinner tag already carries a hash sign, while the custom tag is typed without one;
        // the stored set shows both with the sign.
        pick(R.id.spinner_createlist_tag, "#Rain");
        click(R.id.button_createlist_tag);
        type(R.id.edittext_createlist_customtag, "kids");
        click(R.id.button_createlist_customtag);

        tab(1);
        // The query hides rows that do not match, so the tent row must be gone while the stove is
        // tapped.
        search(R.id.action_search3, "stove");
        assertFalse(textOf(view(R.id.listViewGearSelection)).contains("Tent"));
        // A non-quantity gear is added on tap with quantity 1, with no dialog.
        tap(R.id.listViewGearSelection, "Stove");
        // Collapsing the search view clears the filter so the peg row can be found again.
        menuItem(R.id.action_search3).collapseActionView();
        idle();
        // Pegs are a quantity item, so this tap opens the quantity dialog answered below with 4.
        tap(R.id.listViewGearSelection, "Peg");
        quantity(4);
        fab();

        assertEquals(context.getString(R.string.successful_list_creation), toast());
        assertEquals(NavigationName.SHOWALLLISTS, screen());
        assertTrue(screenText().contains("Coast"));
        List coast = stored().getListByName("Coast");
        assertEquals("Walking", coast.getActivityType());
        assertEquals(BraneniaSeason.SPRING, coast.getSeason());
        assertEquals("Sea walk", coast.getDescription());
        assertEquals(new HashSet<>(Arrays.asList("#Rain", "#kids")), coast.getTags());
        assertEquals("2024/05/03", DateUtil.getStringFromDate(coast.getEndDate()));
        // Only the two tapped gears are kept, stove at 1 and pegs at 4; the tent was never added.
        assertEquals(2, coast.getItems().size());
        assertEquals(1, coast.getGearByName("Stove").getQuantity());
        assertEquals(4, coast.getGearByName("Peg").getQuantity());
    }

    @Test
    public void recycledGearTabRowShowsNoThumbnailForGearWithoutPhoto() throws Throwable {
        users();
        // The file is named by gear id in the app's files directory and holds a small blank PNG,
        // which is enough for a thumbnail to appear.
        File photo = new File(context.getFilesDir(), tent.getGearId() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tent.setImage(photo.getAbsolutePath());
        startAtAllLists();
        fab();
        tab(1);
        ListView list = view(R.id.listViewGearSelection);
        int peg = list.getPositionForView(row(list, "Peg"));
        View tentRow = row(list, "Tent");
        ImageView thumbnail = tentRow.findViewById(R.id.listview_image);
        // The thumbnail loads in the background, so this waits up to 200 rounds of 10 ms, about
        // two seconds, idling each time to let it arrive.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(thumbnail.getDrawable());
        // On a scroll the list hands the tent's row to the pegs, which have no photo.
        assertTrue(textOf(list.getAdapter().getView(peg, tentRow, list)).contains("Peg"));
        // Reusing the row for gear without a photo must clear the image, or the tent's picture
        // would show on the peg row.
        assertNull(thumbnail.getDrawable());
    }

    @Test
    public void createListRejectsEmptyAndTakenName() throws Throwable {
        users();
        startAtAllLists();
        fab();
        // The first FAB press opened the create screen; this second one submits with the name
        // still empty.
        fab();
        assertEquals(context.getString(R.string.fill_out_all_fields_message), toast());
        type(R.id.edittext_createlist_name, "Alps");
        fab();
        assertEquals("The list with name: Alps already exists.", toast());
        assertEquals(NavigationName.CREATENEWLIST, screen());
        // Neither rejected attempt may add a list, so only Alps and Lake are stored.
        assertEquals(2, stored().getBraneniaLists().size());
    }

    @Test
    public void createListFromTemplate() throws Throwable {
        users();
        startAtAllLists();
        fab();
        menu(R.id.action_use_template_list);
        assertEquals(NavigationName.SHOWSEARCH, screen());
        // The search is by name fragment, so the lowercase alp still matches Alps.
        type(R.id.search_lists_editText, "alp");
        click(R.id.search_lists_button);
        tap(R.id.search_lists_result_listView, "Alps");
        assertEquals(NavigationName.CREATENEWLIST, screen());
        // Picking a template opens the create screen with the name prefixed and the template's
        // items preloaded.
        assertEquals("Template from Alps", textOf(view(R.id.edittext_createlist_name)).trim());
        assertEquals("Alps " + context.getString(R.string.successful_add_template), toast());
        tab(1);
        String gears = textOf(view(R.id.listViewGearSelection));
        // The gear tab shows a count of two selected gears and the six pegs carried over from
        // Alps.
        assertTrue(gears, gears.contains("(2)") && gears.contains("x6"));
        fab();
        List copy = stored().getListByName("Template from Alps");
        assertEquals(6, copy.getGearByName("Peg").getQuantity());
        assertNotNull(copy.getGearByName("Tent"));
    }

    @Test
    public void showAllListsGroupedFilteredAndOpened() throws Throwable {
        users();
        // Creation dates are set so the by-date view has a known order: Lake is newer, so it is
        // listed before Alps.
        alps.setCreationDate(DateUtil.getDateFromString("2023/03/01"));
        lake.setCreationDate(DateUtil.getDateFromString("2024/01/05"));
        startAtAllLists();
        String shown = screenText();
        assertTrue(shown, shown.contains("All lists (2)") && shown.contains("Alps") && shown.contains("Lake"));
        menu(R.id.action_show_seasons);
        shown = screenText();
        assertTrue(shown, shown.contains("Summer (1)") && shown.contains("Winter (1)"));
        menu(R.id.action_show_activity);
        shown = screenText();
        // Switching grouping replaces the previous groups, so season names must be gone once
        // grouped by activity.
        assertTrue(shown, shown.contains("Fishing (1)") && shown.contains("Trekking (1)") && !shown.contains("Summer"));
        menu(R.id.action_show_lists_by_date);
        shown = screenText();
        assertTrue(shown, shown.contains("2024/01/05") && shown.indexOf("Lake") < shown.indexOf("Alps"));
        search(R.id.action_filter_lists, "lake");
        shown = screenText();
        // The filter narrows the group count to one and hides Alps.
        assertTrue(shown, shown.contains("All lists (1)") && shown.contains("Lake") && !shown.contains("Alps"));
        tap(R.id.showAllListsExpandableListView, "Lake");
        assertEquals(NavigationName.SHOWLIST, screen());
        // The list screen carries the opened list's id in a text view, which ties the screen to
        // Lake rather than only to its name.
        assertEquals(lake.getListId(), ((TextView) view(R.id.textview_showlist_id)).getText().toString());
    }

    @Test
    public void rowTappedWhileAllListsRefreshOpensNothingUntilTheListsAreBack() throws Throwable {
        users();
        startAtAllLists();
        // Pull to refresh, as the swipe does; the reloaded lists arrive when the looper idles.
        pull(R.id.swipeContainer);
        // This tap comes while the refresh is still loading and must not open a list; the screen
        // stays on all lists.
        tap(R.id.showAllListsExpandableListView, "Alps");
        assertEquals(NavigationName.SHOWALLLISTS, screen());
        // The idle in the first tap delivered the reloaded lists, so the same tap now opens Alps.
        tap(R.id.showAllListsExpandableListView, "Alps");
        assertEquals(NavigationName.SHOWLIST, screen());
        assertEquals(alps.getListId(), ((TextView) view(R.id.textview_showlist_id)).getText().toString());
    }

    @Test
    public void showOneList() throws Throwable {
        users();
        alps.setStartDate(DateUtil.getDateFromString("2024/07/01"));
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Alps");
        assertEquals(NavigationName.SHOWLIST, screen());
        String details = screenText();
        // 1260.0 is the tent's 1200 g plus six pegs at 10 g; the start date, season and activity
        // come from the Alps fixture.
        assertTrue(details, details.contains("Total weight (g): 1260.0") && details.contains("2024/07/01")
                && details.contains("Summer") && details.contains("Trekking"));
        assertEquals("[Hiking]", AndroidGuiUtil.getAllStringValuesFromListView(view(R.id.listview_showlist_tags)).toString());
        tab(1);
        String gears = textOf(view(R.id.listView_tab_ShowListGears));
        // Only Alps' gear is listed: the tent and the pegs shown with their count of six, and no
        // stove from Lake.
        assertTrue(gears, gears.contains("Tent") && gears.contains("x6") && !gears.contains("Stove"));
        tap(R.id.listView_tab_ShowListGears, "Tent");
        assertEquals(NavigationName.SHOWGEAR, screen());
        // Opening a gear passes its id to the gear screen as the id argument.
        assertEquals(tent.getGearId(), fragment().getArguments().getString("id"));
    }

    @Test
    public void listScreensLeftWhileTheirDataLoadsDropIt() throws Throwable {
        // Four screens are left in turn while their data still loads: the list details, the list's
        // gear tab, the create screen's gear tab and a chosen template.
        users();
        startAtAllLists();
        hold();
        tap(R.id.showAllListsExpandableListView, "Alps");
        held.remove(0).run(); // the all-lists screen's request opens the list, whose details load
        idle();
        leaveForSettings();

        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Alps");
        // Here hold() comes after the list has opened, so only the gear tab's own request is kept
        // waiting.
        hold();
        tab(1);
        leaveForSettings();

        drawer(R.string.title_section2);
        fab();
        hold();
        tab(1);
        leaveForSettings();

        drawer(R.string.title_section2);
        fab();
        menu(R.id.action_use_template_list);
        type(R.id.search_lists_editText, "alp");
        click(R.id.search_lists_button);
        hold();
        tap(R.id.search_lists_result_listView, "Alps");
        leaveForSettings();
        // None of the four late results may end in the callback failure toast.
        assertFalse(ShadowToast.showedToast(CALLBACK_FAILED));
    }

    @Test
    public void editGearTabLoadingWhileTheAppIsRecreatedDropsItsResult() throws Throwable {
        users();
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Alps");
        fab();
        hold();
        tab(1);
        // The activity is rebuilt while the edit screen's gear tab still loads; the field is
        // repointed at the new instance before the held request finishes.
        controller.recreate();
        activity = controller.get();
        release();
        // After recreation the app starts again at the welcome screen, and the late gear result
        // must not fail there.
        assertEquals(NavigationName.SHOWWELCOME, screen());
        assertFalse(ShadowToast.showedToast(CALLBACK_FAILED));
    }

    @Test
    public void weightChartShowsTenHeaviest() throws Throwable {
        users();
        // G1 to G11 weigh 100 g to 1100 g; twelve of G1 make it the heaviest item.
        List big = list("Big", "Other", BraneniaSeason.NONE);
        for (int i = 1; i <= 11; i++) {
            Gear g = gear("G" + i, i * 100, i == 1);
            user.addGear(g);
            big.addItem(item(g, i == 1 ? 12 : 1));
        }
        user.addList(big);
        // A list with no items, used at the end to check the chart refusal.
        user.addList(new List("Empty"));
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Big");
        menu(R.id.action_chart);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GraphView graph = popup.getContentView().findViewById(R.id.graph);
        // Ten series, one per gear, ordered from heaviest down: first is G1 at 1200 and last G3.
        assertEquals(10, graph.getSeries().size());
        assertEquals("G1", graph.getSeries().get(0).getTitle());
        assertEquals(1200, graph.getSeries().get(0).getHighestValueY(), 0);
        assertEquals("G3", graph.getSeries().get(9).getTitle());
        // The heaviest series must cover more pixels than the tenth, and the tenth must still be
        // drawn.
        int heaviest = pixels(graph, graph.getSeries().get(0).getColor());
        assertTrue(heaviest > pixels(graph, graph.getSeries().get(9).getColor()));
        assertTrue(pixels(graph, graph.getSeries().get(9).getColor()) > 0);
        // Tapping the graph dismisses the popup.
        graph.performClick();
        assertFalse(popup.isShowing());

        // Back from the list screen returns to all lists, where the empty list is opened.
        activity.onBackPressed();
        idle();
        tap(R.id.showAllListsExpandableListView, "Empty");
        menu(R.id.action_chart);
        // A list without gear shows a toast instead of a chart.
        assertEquals(context.getString(R.string.no_gears_for_chart_view_message), toast());
    }

    @Test
    public void editList() throws Throwable {
        users();
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Alps");
        fab();
        assertEquals(NavigationName.EDITLIST, screen());
        type(R.id.textViewWithNameInEditList, "Alps light");
        type(R.id.textViewWithDescriptionInEditList, "Less to carry");
        pick(R.id.spinnerWithSeasonInEditList, "Autumn");
        tab(1);
        // In the edit gear tab a tap toggles a gear: the tent is removed and the stove added,
        // while the pegs stay at 6.
        tap(R.id.listViewWithAddedGearsInEditList, "Tent");
        tap(R.id.listViewWithAddedGearsInEditList, "Stove");
        fab();

        assertEquals(context.getString(R.string.list_successfully_updated_message), toast());
        assertEquals(NavigationName.SHOWLIST, screen());
        String details = screenText();
        // 360.0 is the stove's 300 g plus six pegs at 10 g, now that the tent is gone.
        assertTrue(details, details.contains("Autumn") && details.contains("Less to carry") && details.contains("360.0"));
        List edited = stored().getListById(alps.getListId());
        assertEquals("Alps light", edited.getListName());
        assertNull(edited.getGearByName("Tent"));
        assertNotNull(edited.getGearByName("Stove"));
        assertEquals(6, edited.getGearByName("Peg").getQuantity());
        // Tags were not touched in the edit and must be kept unchanged.
        assertEquals(alps.getTags(), edited.getTags());
    }

    @Test
    public void editListRejectsEmptyAndTakenName() throws Throwable {
        users();
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Alps");
        fab();
        // Clearing the name is checked first, then a name that belongs to Lake; neither may leave
        // the edit screen or change the stored name.
        type(R.id.textViewWithNameInEditList, "");
        fab();
        assertEquals("Please fill out all of the required fields and try again", toast());
        type(R.id.textViewWithNameInEditList, "Lake");
        fab();
        assertEquals("The name: Lake already exists for another list.", toast());
        assertEquals(NavigationName.EDITLIST, screen());
        assertEquals("Alps", stored().getListById(alps.getListId()).getListName());
    }

    /** The screen is rotated while a list is saved: the app starts anew and the list is kept. */
    @Test
    public void rotationWhileAListIsSavedKeepsItAndStartsTheAppAnew() throws Throwable {
        users();
        startAtAllLists();
        fab();
        type(R.id.edittext_createlist_name, "Coast");
        // Clicked without idling so the save is still under way when the activity is recreated
        // next.
        view(R.id.fab).performClick();
        controller.recreate();
        activity = controller.get();
        // The recreated app shows the welcome screen rather than the screen that was saving.
        idle();
        assertEquals(NavigationName.SHOWWELCOME, screen());

        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Alps");
        fab();
        type(R.id.textViewWithNameInEditList, "Alps light");
        // Same interruption, this time for saving an edited list.
        view(R.id.fab).performClick();
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(NavigationName.SHOWWELCOME, screen());
        User anna = stored();
        assertNotNull(anna.getListByName("Coast"));
        // Both interrupted saves reached the file: the new list and the renamed Alps.
        assertEquals("Alps light", anna.getListById(alps.getListId()).getListName());
    }

    @Test
    public void deleteListFromAllListsAfterConfirmation() throws Throwable {
        users();
        startAtAllLists();
        longPress(R.id.showAllListsExpandableListView, "Lake", context.getString(R.string.delete_title));
        // The confirmation text is checked before answering, so the dialog is known to be the
        // delete prompt.
        assertEquals(context.getString(R.string.deletelist), textOf(dialog().findViewById(android.R.id.message)).trim());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling leaves Lake stored.
        assertNotNull(stored().getListByName("Lake"));
        longPress(R.id.showAllListsExpandableListView, "Lake", context.getString(R.string.delete_title));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Lake " + context.getString(R.string.was_succesfully_deleted_message), toast());
        String shown = screenText();
        // After confirming, the count drops to one and the screen no longer shows Lake.
        assertTrue(shown, shown.contains("All lists (1)") && !shown.contains("Lake"));
        assertNull(stored().getListByName("Lake"));
    }

    @Test
    public void deletePackedListFromItsScreenWithoutConfirmation() throws Throwable {
        users();
        // Anna is packing Alps, so deleting Alps must also clear her packing list.
        user.setPackingList(new PackList(alps));
        // With the confirmdelete preference off, the delete entry removes the list without a
        // dialog.
        prefs().edit().putBoolean("confirmdelete", false).commit();
        startAtAllLists();
        tap(R.id.showAllListsExpandableListView, "Alps");
        menu(R.id.action_delete_list);
        assertEquals("Alps was successfully deleted!", toast());
        assertEquals(NavigationName.SHOWALLLISTS, screen());
        assertFalse(screenText().contains("Alps"));
        User anna = stored();
        assertNull(anna.getListByName("Alps"));
        assertNull(anna.getPackingList());
        // Only the deleted list is removed; Lake is still stored.
        assertNotNull(anna.getListByName("Lake"));
    }
}
