/*
 * Drives the packing screens the way a user does and checks both what they show and what the app
 * saves. Each test starts from a fixture user whose "Hike" list is built by the field
 * initializers, then launches the app through helpers such as startLoggedIn and drawer. The view
 * helpers find list rows by their text, tap them, long-press them through the fragment's context
 * handler, pick options-menu items or swipe. The shown rows, weight labels and fab colour are then
 * read back. stored() parses the saved database file, so assertions on it check what was written
 * to disk rather than the objects held in memory.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;
import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.util.PersistenceUtil;

/** Packing jobs (start packing a list, pack, add and remove gear, clear, the weight chart), driven from their screens as a user does. */
public class PackingTest extends AppTest {

    /**
     * Both gear() and list() add into this user's collections, so it must be declared before hike;
     * field initializers run in order, and a null user would make hike's initializer throw.
     */
    private final User user = new User("packer", "secret1");
    /**
     * Socks is a quantity item, so list() gives it quantity 3, and its 50 g counts as 150 g in the
     * weight checks; Tent weighs 1200 g and Stove 300 g.
     */
    private final List hike = list("Hike", gear("Tent", 1200, false), gear("Stove", 300, false), gear("Socks", 50, true));

    /**
     * The gear is added to the user's gear collection even when no list uses it, so it can be
     * offered on the all-gears screen, as "Map" is in fabPicksGearIntoThePackList.
     */
    private Gear gear(String name, float weight, boolean quantityItem) {
        Gear g = new Gear();
        g.setName(name);
        g.setWeight(weight);
        g.setQuantityItem(quantityItem);
        user.getGears().add(g);
        return g;
    }

    private List list(String name, Gear... gears) {
        List l = new List(name);
        for (Gear g : gears) {
            ListGear item = new ListGear();
            item.setGear(g);
            // A quantity item gets 3 and other gear gets 1; for Socks, 3 × 50 g gives the 150 g
            // seen in the worn and chart figures.
            item.setQuantity(g.isQuantityItem() ? 3 : 1);
            l.getItems().add(item);
        }
        user.getBraneniaLists().add(l);
        return l;
    }

    /**
     * The packed flags are set on every item before the PackList is built and before the app
     * starts, so the packing screen opens with all items packed or with none packed.
     */
    private void startPacking(boolean allPacked) throws Throwable {
        for (ListGear item : hike.getItems()) {
            item.setPacked(allPacked);
        }
        user.setPackingList(new PackList(hike));
        startLoggedIn(user);
        drawer(R.string.title_section3);
    }

    /** The user as the app stored it in its database file. */
    private User stored() throws Exception {
        idle();
        // A save is seen in progress only once the DAO's thread has picked it up.
        Thread.sleep(50);
        idle();
        // The database class is loaded by name at runtime, the saved file is read into it, and the
        // result is cast to BasicBraneniaDatabase so the user can be looked up by name.
        Object db = PersistenceUtil.createPersister().read(
                Class.forName("com.melvitix.software.branenia.business.AndroidBraneniaDatabase"), databaseFile());
        return ((BasicBraneniaDatabase) db).getUserByName(user.getUserName());
    }

    private ListGear storedItem(String list, String gear) throws Exception {
        // The remove test expects null here once the gear has left the list.
        return stored().getListByName(list).getGearByName(gear);
    }

    /** Taps an item of the action bar's options menu. */
    private void menu(int id) {
        Menu menu = ((Toolbar) view(androidx.appcompat.R.id.action_bar)).getMenu();
        // Fails the test if the current screen's menu lacks the item, instead of letting
        // performIdentifierAction quietly do nothing.
        assertNotNull(menu.findItem(id));
        menu.performIdentifierAction(id, 0);
        idle();
    }

    private View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's text must start with the name followed by a line break, so a name that is
            // only the start of another row's name does not match. Only rows currently laid out
            // are searched.
            if (textOf(list.getChildAt(i)).startsWith(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void tap(int listId, String text) {
        AbsListView list = view(listId);
        View row = row(list, text);
        // Child indexes count from the first visible row, so they are offset to get the adapter
        // position; for example, with the first visible position at 2, child 1 is position 3.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks this entry of a row's long-press menu, with the menu info the list view gives. */
    private void longPress(int listId, String text, int title) {
        AbsListView list = view(listId);
        View row = row(list, text);
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        long id = list.getItemIdAtPosition(position);
        // An expandable list's context info carries a packed group/child position, so the flat
        // position is converted first; a plain list gets the flat position.
        ContextMenu.ContextMenuInfo info = list instanceof ExpandableListView
                ? new ExpandableListView.ExpandableListContextMenuInfo(row,
                        ((ExpandableListView) list).getExpandableListPosition(position), id)
                : new AdapterView.AdapterContextMenuInfo(row, position, id);
        // Only the title and the menu info are set on this item, so they are all the fragment's
        // handler receives to act on.
        MenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }.setTitle(context.getString(title));
        // Called directly on the fragment, so no real context menu is opened.
        fragment().onContextItemSelected(item);
        idle();
    }

    private void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The gear names shown in the packing rows, a * marking the packed ones. */
    private String rows() {
        ListView list = view(R.id.listViewPackingGears);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView box = row.findViewById(R.id.listview_item_checkbox_image);
            // Rows are joined with commas in display order, and a row whose checkbox drawable came
            // from the checked-box resource gets a "*", for example "Socks*,Stove,Tent".
            sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.listview_item_title)).getText())
                    .append(shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_white_24dp ? "*" : "");
        }
        return sb.toString();
    }

    /** Packed, in-bag and worn weight labels. */
    private String weights() {
        // Only the first label carries the text prefix, for example "Packed weight: 1200.0
        // g|1200.0 g|0.0 g".
        return label(R.id.packingWeight) + "|" + label(R.id.packingWeightInBag) + "|" + label(R.id.packingWeightWorn);
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int fabColor() {
        // The tests expect red here once every item is packed, which is when the fab acts as
        // "clear".
        return view(R.id.fab).getBackgroundTintList().getDefaultColor();
    }

    private void swipeLeft(View v) {
        // Down at x 400, a move to 250, then up at 50 over 40 ms on one y: a leftward drag of 350
        // px. The tests use it to step the packing filter.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    @Test
    public void packThisListFromAllListsShowsItsRowsAndResetsTheOldPackList() throws Throwable {
        Gear lamp = gear("Lamp", 90, false);
        lamp.setWearOnBody(true);
        // The old list's only item is packed and its gear is worn, so the later asserts show that
        // switching the pack list clears both flags.
        list("Old trip", lamp).getItems().iterator().next().setPacked(true);
        user.setPackingList(new PackList(user.getListByName("Old trip")));
        startLoggedIn(user);
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Hike", R.string.pack_this_list_option);

        assertEquals(NavigationName.SHOWPACKING, screen());
        // Rows show in name order, not the Tent, Stove, Socks order the list was built in.
        assertEquals("Socks,Stove,Tent", rows());
        User stored = stored();
        assertEquals(hike.getListId(), stored.getPackingList().getListId());
        ListGear oldLamp = stored.getListByName("Old trip").getGearByName("Lamp");
        assertFalse(oldLamp.isPacked());
        assertFalse(oldLamp.getGear().isWearOnBody());
    }

    @Test
    public void packingAListWithoutGearFromShowListIsRefused() throws Throwable {
        // A list with no items, which the show-list screen's pack action must refuse.
        list("Empty");
        startLoggedIn(user);
        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Empty");
        assertEquals(NavigationName.SHOWLIST, screen());
        menu(R.id.action_pack);

        assertEquals(context.getString(R.string.select_list_with_atleast_one_gear_message), toast());
        assertEquals(NavigationName.SHOWLIST, screen());
        assertNull(stored().getPackingList());
    }

    @Test
    public void packingRowsWornToggleAndPackAllFollowWeightsAndSurviveRestart() throws Throwable {
        startPacking(false);
        tap(R.id.listViewPackingGears, "Tent");
        // Packing Tent adds 1200 g to the packed total and to the in-bag total, and nothing worn.
        assertEquals("Packed weight: 1200.0 g|1200.0 g|0.0 g", weights());
        row(view(R.id.listViewPackingGears), "Socks").findViewById(R.id.packing_list_item_wear_on_body_image).performClick();
        idle();
        menu(R.id.action_pack);
        assertEquals(context.getString(R.string.all_items_packed_message), toast());
        assertEquals(Color.RED, fabColor());
        // With Socks worn and everything packed: 1200 + 300 + 150 = 1650 g packed, 1500 g in the
        // bag and 150 g worn.
        assertEquals("Packed weight: 1650.0 g|1500.0 g|150.0 g", weights());
        tap(R.id.listViewPackingGears, "Tent");
        // Tapping a packed row unpacks it: 1650 − 1200 = 450 g, leaving 300 g in the bag.
        assertEquals("Packed weight: 450.0 g|300.0 g|150.0 g", weights());

        // The activity is torn down and the app restarted, so the rows and weights below can only
        // come from saved state.
        controller.pause().stop().destroy();
        resetApp();
        start();
        drawer(R.string.title_section3);
        assertEquals("Socks*,Stove*,Tent", rows());
        assertEquals("Packed weight: 450.0 g|300.0 g|150.0 g", weights());
        assertTrue(storedItem("Hike", "Socks").getGear().isWearOnBody());
        assertFalse(storedItem("Hike", "Tent").isPacked());
    }

    @Test
    public void filterCyclesWornBagAllAndUnpackAllUnpacksOnlyTheShownRows() throws Throwable {
        hike.getGearByName("Socks").getGear().setWearOnBody(true);
        startPacking(true);
        // The first sort press shows only the worn rows; the left swipe then moves on to in-bag
        // rows.
        menu(R.id.action_sort);
        assertEquals("Socks*", rows());
        swipeLeft(view(R.id.listViewPackingGears));
        assertEquals("Stove*,Tent*", rows());
        // Unpacking while only the in-bag rows are shown leaves Socks packed, so the worn 150 g
        // remains.
        menu(R.id.action_unpack);
        assertEquals("Stove,Tent", rows());
        assertEquals("Packed weight: 150.0 g|0.0 g|150.0 g", weights());
        menu(R.id.action_list_all);
        assertEquals("Socks*,Stove,Tent", rows());
        assertTrue(storedItem("Hike", "Socks").isPacked());
        assertFalse(storedItem("Hike", "Stove").isPacked());
    }

    @Test
    public void packingWithoutPackListShowsNothingToPack() throws Throwable {
        startLoggedIn(user);
        drawer(R.string.title_section3);
        assertEquals(NavigationName.SHOWPACKING, screen());
        assertEquals(View.VISIBLE, view(R.id.nothing_to_pack).getVisibility());
        assertEquals(0, ((ListView) view(R.id.listViewPackingGears)).getChildCount());
        // With no list shown, a swipe has nothing to filter and leaves the filter at all.
        swipeLeft(view(R.id.listViewPackingGears));
        assertTrue(((Toolbar) view(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_list_all).isChecked());
    }

    @Test
    public void weightChartFromPackingShowsHeaviestFirst() throws Throwable {
        startPacking(false);
        menu(R.id.action_weight_chart);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        StringBuilder bars = new StringBuilder();
        for (Series<?> s : ((GraphView) popup.getContentView().findViewById(R.id.graph)).getSeries()) {
            bars.append(s.getTitle()).append(s.getHighestValueY()).append(' ');
        }
        // Bars are ordered heaviest first and use weight times quantity (Socks 3 × 50 g). Unpacked
        // gear is charted too, since nothing is packed here.
        assertEquals("Tent1200.0 Stove300.0 Socks150.0 ", bars.toString());
    }

    @Test
    public void fabPicksGearIntoThePackList() throws Throwable {
        // Map belongs to the user but not to Hike; with nothing packed, the fab opens the
        // all-gears screen.
        gear("Map", 20, false);
        startPacking(false);
        click(R.id.fab);
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        tap(R.id.expandableListView, "Map");

        assertEquals(NavigationName.SHOWPACKING, screen());
        assertEquals("Map was successfully added to the list!", toast());
        assertEquals("Map,Socks,Stove,Tent", rows());
        assertEquals(20f, storedItem("Hike", "Map").getGear().getWeight(), 0);
    }

    @Test
    public void pickingGearAlreadyInThePackListIsRefused() throws Throwable {
        startPacking(false);
        click(R.id.fab);
        tap(R.id.expandableListView, "Socks");

        assertEquals("Failed to add gear Socks to list. Item already added.", toast());
        assertEquals("Socks,Stove,Tent", rows());
        // The refused add leaves the existing item's quantity of 3 unchanged.
        assertEquals(3, storedItem("Hike", "Socks").getQuantity());
    }

    @Test
    public void removeGearFromPackListAfterConfirmation() throws Throwable {
        startPacking(false);
        // Removal goes through the row's long-press entry and then the confirmation dialog.
        longPress(R.id.listViewPackingGears, "Stove", R.string.remove_gear_title);
        confirm();

        assertEquals("Stove was successfully deleted!", toast());
        assertEquals("Socks,Tent", rows());
        assertNull(storedItem("Hike", "Stove"));
    }

    @Test
    public void clearFabWhenAllPackedClearsPackListAndResetsFlags() throws Throwable {
        // Socks is worn and every item packed, so the test can check that clearing resets both
        // kinds of flag.
        hike.getGearByName("Socks").getGear().setWearOnBody(true);
        startPacking(true);
        // Red means the fab will clear the pack list rather than add gear.
        assertEquals(Color.RED, fabColor());
        click(R.id.fab);
        confirm();

        assertEquals(context.getString(R.string.packlist_cleared_message), toast());
        assertEquals(NavigationName.SHOWWELCOME, screen());
        User stored = stored();
        assertNull(stored.getPackingList());
        for (ListGear item : stored.getListByName("Hike").getItems()) {
            assertFalse(item.isPacked() || item.getGear().isWearOnBody());
        }
    }
}
