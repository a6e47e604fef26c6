/*
 * Robolectric tests of the gear screens: listing and grouping all gear, filtering with
 * suggestions, and creating gear with every field and a photo from different sources. Further
 * tests cover web search, templates, and showing, editing, deleting and adding gear to lists.
 * hiker() builds one user with three gear items and two lists, each gear with a real JPEG in the
 * files directory, and startLoggedIn opens the app as that user. Helpers find rows by title after
 * forcing a layout, tap toolbar menu items, long-press rows for their context menus, press dialog
 * buttons and poll until Glide fills an image view. The checks read screen text, the session user
 * and the database text.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;

public class GearJobsTest extends AppTest {

    /** A gear with its photo stored the way the app stores it: filesDir/gearId.jpg. */
    private Gear gear(String name, String type, String brand, String storage, boolean quantity) throws Exception {
        // The new Gear already has its id, so the photo file can be named after that id before any
        // other field is set.
        Gear g = new Gear();
        File image = new File(context.getFilesDir(), g.getGearId() + ".jpg");
        // A 40x30 RGB image is written as a real JPEG file so that image loading has something to
        // decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
        g.setImage(image.getAbsolutePath());
        g.setName(name);
        g.setType(type);
        g.setBrand(brand);
        g.setStorageLocation(storage);
        g.setQuantityItem(quantity);
        // Every gear made here carries the list tag 'Hiking', which later shows under Tags.
        g.setListTags(new HashSet<>(Arrays.asList("Hiking")));
        return g;
    }

    /** A user with three gear items; the list "Hike" holds the tent. */
    private User hiker() throws Throwable {
        // Socks is the only quantity item and the only gear without a storage location; only Tent
        // has color, weight, year and description.
        User u = new User("hiker", "secret1");
        Gear tent = gear("Tent", "Tent", "Hilleberg", "Garage", false);
        tent.setColor("Green");
        tent.setWeight(1800);
        tent.setReleaseYear(2015);
        tent.setDescription("Two persons");
        u.addGear(tent);
        u.addGear(gear("Stove", "Stove", "Primus", "Cellar", false));
        u.addGear(gear("Socks", "Socks", "Smartwool", null, true));
        List hike = new List("Hike");
        ListGear lg = new ListGear();
        lg.setGear(tent);
        hike.addItem(lg);
        u.addList(hike);
        u.addList(new List("Ski"));
        return u;
    }

    /** The options menu the action bar shows. */
    private Menu menu() {
        // The action bar is a Toolbar, and its menu holds the items that the current screen added.
        return ((Toolbar) view(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Taps the item in the action bar's overflow. */
    private void select(MenuItem item) {
        ((MenuBuilder) menu()).performItemAction(item, 0);
        idle();
    }

    private String gearScreen() {
        return textOf(view(R.id.expandableListView));
    }

    /** The row of the list view whose title view shows this name. */
    private View row(int listId, int titleId, String name) {
        ViewGroup list = view(listId);
        // Measuring and laying the list out at 1080x4000 makes it create child views for its rows;
        // the tall height fits every row of these small lists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + textOf(list));
    }

    private View row(String gearName) {
        return row(R.id.expandableListView, R.id.listview_item_title, gearName);
    }

    private void tap(int listId, View row) {
        ListView list = view(listId);
        // performItemClick needs the adapter position of the row, which is taken from the view
        // itself.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /** Taps the filter icon in the action bar; its search view opens. */
    private SearchView filter() {
        MenuItem item = menu().findItem(R.id.action_filter_gears);
        // Expanding the action view opens the SearchView that the item holds, so its query can be
        // set.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /**
     * One user session walks through every grouping, the thumbnail switch, pull-to-refresh, the
     * filter and its suggestions, ending on the gear that was picked.
     */
    @Test
    public void showAllGearGroupsFiltersRefreshesAndOpensGear() throws Throwable {
        startLoggedIn(hiker());
        drawer(R.string.title_section1);
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        // The default view has one group, 'All gear (3)', sorted by name, so Socks comes first;
        // each row shows the name and then the brand.
        assertTrue(gearScreen().startsWith("All gear (3)\nSocks\nSmartwool"));
        assertTrue(loaded(row("Tent").findViewById(R.id.listview_image)));
        select(menu().findItem(R.id.action_show_category));
        // Grouping by category gives one group per type with its count, for example Stove (1) and
        // Tent (1).
        assertTrue(gearScreen(), gearScreen().contains("Stove (1)\nTent (1)"));
        select(menu().findItem(R.id.action_show_by_storage));
        // Grouping by storage puts Socks, which has no location, under 'No storage location'.
        assertTrue(gearScreen(), gearScreen().contains("Garage (1)\nNo storage location (1)"));
        select(menu().findItem(R.id.action_show_by_brand));
        assertTrue(gearScreen(), gearScreen().contains("Hilleberg (1)\nPrimus (1)"));
        select(menu().findItem(R.id.action_show_by_date));
        assertTrue(gearScreen(), gearScreen().contains("Tent\nHilleberg\n20"));
        select(menu().findItem(R.id.action_show_thumbnails));
        // Switching thumbnails off unchecks the item, and the Tent row's image stays empty even
        // after polling.
        assertFalse(menu().findItem(R.id.action_show_thumbnails).isChecked());
        assertFalse(loaded(row("Tent").findViewById(R.id.listview_image)));

        // A pull shows the spinner and calls the layout's refresh listener; the reload stops it.
        SwipeRefreshLayout swipe = pull(R.id.swipeGearContainer);
        idle();
        assertFalse(swipe.isRefreshing());
        assertTrue(gearScreen().startsWith("All gear (3)"));

        // 'xyz' matches no gear, which leaves only the group header with a count of 0.
        filter().setQuery("xyz", true);
        idle();
        assertEquals("All gear (0)\n", gearScreen());

        // Suggestions offer every gear name, also while a filter hides it; tapping one opens it.
        SearchView.SearchAutoComplete text = filter().findViewById(androidx.appcompat.R.id.search_src_text);
        text.setText("te");
        // Suggestions arrive through a filter, so this polls up to 100 times, 20 ms apart (about 2
        // seconds), until 'Tent' shows first.
        for (int i = 0; i < 100 && !"Tent".equals(firstSuggestion(text)); i++) {
            Thread.sleep(20);
            idle();
        }
        // On a device the filter thread builds the rows for the next text while the list still
        // shows these (Robolectric filters at once on the main thread).
        ((CursorAdapter) text.getAdapter()).runQueryOnBackgroundThread("st");
        // Running the query for 'st' off the adapter still leaves 'Tent' in the displayed list;
        // only setting the text changes what is shown.
        assertEquals("Tent", firstSuggestion(text));
        text.setText("st");
        for (int i = 0; i < 100 && text.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // Of Tent, Stove and Socks, only Stove contains 'st'; column 1 of the suggestion cursor
        // holds the gear name.
        assertEquals(1, text.getAdapter().getCount());
        assertEquals("Stove", ((Cursor) text.getAdapter().getItem(0)).getString(1));
        // Clicking suggestion 0 opens that gear, which is confirmed by its brand, Primus.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertEquals("Primus", ((TextView) view(R.id.textView_ShowGear_Brand)).getText().toString());
    }

    @Test
    public void recycledRowShowsNoThumbnailForGearWithoutPhoto() throws Throwable {
        User hiker = hiker();
        // Only Socks lose their photo, so their row is the only one that should show no thumbnail.
        hiker.getGearByName("Socks").setImage(null);
        startLoggedIn(hiker);
        drawer(R.string.title_section1);
        ListView list = view(R.id.expandableListView);
        int socks = list.getPositionForView(row("Socks"));
        View tentRow = row("Tent");
        ImageView thumbnail = tentRow.findViewById(R.id.listview_image);
        assertTrue(loaded(thumbnail));
        // On a scroll the list hands the tent's row to the socks, which have no photo.
        assertEquals("Socks\nSmartwool\n\n\n", textOf(list.getAdapter().getView(socks, tentRow, list)));
        // The recycled image view is cleared rather than keeping the tent's photo.
        assertEquals(null, thumbnail.getDrawable());
    }

    /** The first suggestion the search view's list shows, or null while it shows none. */
    private static String firstSuggestion(SearchView.SearchAutoComplete text) {
        // Column 1 of a suggestion row is the gear name, the same column the filter test reads.
        return text.getAdapter().getCount() == 0 ? null : ((Cursor) text.getAdapter().getItem(0)).getString(1);
    }

    private void choose(int spinnerId, String item) {
        MaterialSpinner spinner = view(spinnerId);
        // The item is selected by its index in the spinner's items; an absent item makes indexOf
        // return -1.
        spinner.setSelectedIndex(spinner.getItems().indexOf(item));
    }

    /** Saves with the FAB and returns the toast it leads to. */
    private String save() {
        click(R.id.fab);
        return toast();
    }

    @Test
    public void createGearWithEveryFieldTagsAndPhoto() throws Throwable {
        // Creating gear with a photo is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startLoggedIn(hiker());
        drawer(R.string.title_section1);
        click(R.id.fab);
        assertEquals(NavigationName.CREATENEWGEAR, screen());
        String refused = context.getString(R.string.fill_out_all_fields_message);
        // An empty form is refused with the fill-out message.
        assertEquals(refused, save());
        type(R.id.editTextGearName, "TENT");
        // A two-digit year is refused even when a name is present.
        type(R.id.editTextEditGearYear, "99");
        assertEquals(refused, save());
        type(R.id.editTextEditGearYear, "2019");
        // With a four-digit year, the refusal becomes the name clash: 'TENT' matches 'Tent'
        // regardless of case.
        assertEquals("The gear with name: TENT already exists.", save());
        assertEquals(NavigationName.CREATENEWGEAR, screen());

        type(R.id.editTextGearName, "Sleeping bag");
        choose(R.id.spinnerGearType, "Sleeping bag");
        choose(R.id.spinnerGearBrand, "Exped");
        choose(R.id.spinnerGearColor, "Red");
        type(R.id.editTextGearWeight, "1200");
        type(R.id.editTextEditGearDescription, "Down, to -5");
        choose(R.id.spinnerStorageLocations, "Attic");
        // One tag is picked from the spinner and one typed as custom; the custom 'expedition' is
        // stored as '#expedition'.
        choose(R.id.spinnerCreateGear_Tags, "#Winter");
        click(R.id.buttonCreateGear_AddTag);
        type(R.id.editTextCreateGear_CustomTags, "expedition");
        click(R.id.buttonCreateGear_AddCustomTag);
        click(R.id.quantity_item_switch);
        click(R.id.select_image_button);
        // The image button starts a chooser for a result; the gallery pick sits inside its
        // EXTRA_INTENT, and the answer goes back against the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo()));
        idle();

        assertEquals(context.getString(R.string.successful_gear_creation_message), save());
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        // Saving returns to all gear with 4 items, and 'Sleeping bag' sorts before 'Socks' because
        // 'l' precedes 'o'.
        assertTrue(gearScreen(), gearScreen().startsWith("All gear (4)\nSleeping bag\nExped"));
        Gear bag = activity.getDataSupplier().getServiceModeManager().getUser().getGearByName("Sleeping bag");
        String db = databaseText();
        assertTrue(db.contains("<name>Sleeping bag</name>"));
        // The TreeSet sorts the tags so the expected string does not depend on set order; the
        // weight prints as 1200.0.
        assertEquals("Red Attic 2019 1200.0 true [#Winter, #expedition]", bag.getColor() + " " + bag.getStorageLocation()
                + " " + bag.getReleaseYear() + " " + bag.getWeight() + " " + bag.isQuantityItem() + " " + new TreeSet<>(bag.getTags()));
        // The picked photo is stored as filesDir/<gearId>.jpg and the file exists.
        assertEquals(new File(context.getFilesDir(), bag.getGearId() + ".jpg").getPath(), bag.getImage());
        assertTrue(new File(bag.getImage()).exists());
    }

    private void openCreateGear() throws Throwable {
        startLoggedIn(hiker());
        drawer(R.string.title_section1);
        click(R.id.fab);
    }

    /** Creates the gear "Kettle" with the photo the gallery hands back as this Uri, and returns it. */
    private Gear createKettleWithPhoto(Uri picked) throws Throwable {
        openCreateGear();
        type(R.id.editTextGearName, "Kettle");
        click(R.id.select_image_button);
        // The chooser that the image button started is answered with the given Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(context.getString(R.string.successful_gear_creation_message), save());
        return activity.getDataSupplier().getServiceModeManager().getUser().getGearByName("Kettle");
    }

    @Test
    public void photoIsStoredWhenExternalStorageRootCannotBeWritten() throws Throwable {
        // Storage access not granted: the external storage root can't be written, the app's files directory can.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is pointed at a folder under the cache directory that this test does
        // not create.
        ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "no-access").toPath());
        Gear kettle = createKettleWithPhoto(photo());
        // The photo still lands in filesDir/<gearId>.jpg and is not empty.
        assertEquals(new File(context.getFilesDir(), kettle.getGearId() + ".jpg").getPath(), kettle.getImage());
        assertTrue(new File(kettle.getImage()).length() > 0);
    }

    /** A document provider's photo: its rows carry a display name but no data column. */
    public static class Documents extends AppTest.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a DISPLAY_NAME column, so the app cannot get a file path from
            // it.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"photo.png"});
            return cursor;
        }
    }

    @Test
    public void photoPickedFromDocumentProviderIsStored() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // photo() is called only for what it prepares; its Uri is not used, and Documents is then
        // registered for the media documents authority.
        photo();
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.media.documents");
        // This document Uri is answered by the Documents provider registered above.
        Gear kettle = createKettleWithPhoto(Uri.parse("content://com.android.providers.media.documents/document/image%3A7"));
        assertEquals(new File(context.getFilesDir(), kettle.getGearId() + ".jpg").getPath(), kettle.getImage());
        assertTrue(new File(kettle.getImage()).length() > 0);
    }

    @Test
    public void searchWebForGearName() throws Throwable {
        openCreateGear();
        type(R.id.editTextGearName, "Trangia stove");
        select(menu().findItem(R.id.search_web));
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The typed name is put into a Google search query, with the space percent-encoded as %20.
        assertEquals("https://www.google.com/search?q=Trangia%20stove", browse.getDataString());
    }

    @Test
    public void useExistingGearAsTemplate() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openCreateGear();
        // The template item opens the search screen; 'xyz' finds nothing and 'ten' finds only
        // Tent.
        select(menu().findItem(R.id.action_use_template));
        assertEquals(NavigationName.SHOWSEARCH, screen());
        ListView results = view(R.id.search_lists_result_listView);
        type(R.id.search_lists_editText, "xyz");
        click(R.id.search_lists_button);
        assertEquals(0, results.getAdapter().getCount());
        type(R.id.search_lists_editText, "ten");
        click(R.id.search_lists_button);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        idle();
        assertEquals(NavigationName.CREATENEWGEAR, screen());
        // Picking the result prefills the create form with 'Template from Tent' and the tent's
        // brand.
        assertEquals("Template from Tent", textOf(view(R.id.editTextGearName)).trim());
        assertEquals("Hilleberg", textOf(view(R.id.spinnerGearBrand)).trim());
        assertEquals(context.getString(R.string.successful_gear_creation_message), save());
        assertTrue(gearScreen().startsWith("All gear (4)"));
        User user = activity.getDataSupplier().getServiceModeManager().getUser();
        Gear copy = user.getGearByName("Template from Tent");
        // The copy gets a new id, keeps the storage location, and has its own photo file named
        // after the new id.
        assertFalse(copy.getGearId().equals(user.getGearByName("Tent").getGearId()));
        assertEquals("Garage", copy.getStorageLocation());
        assertEquals(new File(context.getFilesDir(), copy.getGearId() + ".jpg").getPath(), copy.getImage());
        assertTrue(new File(copy.getImage()).exists());
        assertTrue(databaseText().contains("<name>Template from Tent</name>"));
    }

    /** Opens the gear from all gear with a tap on its row. */
    private void openGear(String name) {
        drawer(R.string.title_section1);
        tap(R.id.expandableListView, row(name));
        assertEquals(NavigationName.SHOWGEAR, screen());
    }

    private MenuItem titled(int titleId) {
        // Finds the item by its visible title, which the tests use for items they look up by
        // string rather than by id.
        Menu m = menu();
        for (int i = 0; i < m.size(); i++) {
            if (context.getString(titleId).contentEquals(m.getItem(i).getTitle())) {
                return m.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + context.getString(titleId));
    }

    /** Waits for Glide to put the photo file into the image view. */
    private boolean loaded(ImageView image) throws InterruptedException {
        // This polls up to 200 times, 10 ms apart (about 2 seconds); Glide loads off the main
        // thread and posts back, which idle() lets run.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return image.getDrawable() != null;
    }

    @Test
    public void showGearWithAllFieldsAndItsPhotoFullScreen() throws Throwable {
        startLoggedIn(hiker());
        openGear("Tent");
        assertEquals("Tent", activity.getSupportActionBar().getTitle());
        // The whole screen text is compared: the weight prints as 1800.0, and 'Quantity item' and
        // 'Public' appear only as labels.
        assertEquals("Type\nTent\nBrand\nHilleberg\nWeight (g)\n1800.0\nColor\nGreen\nStorage location\nGarage\n"
                + "Model year\n2015\nDescription\nTwo persons\nQuantity item\nPublic\nTags\nHiking\n", textOf(fragment().getView()));
        assertFalse(((Switch) view(R.id.switch_ShowGear_quantityItem)).isChecked());
        String tentId = activity.getDataSupplier().getServiceModeManager().getUser().getGearByName("Tent").getGearId();
        assertEquals(tentId, ((TextView) view(R.id.textView_ShowGear_id)).getText().toString());

        click(R.id.show_image_button);
        assertEquals(NavigationName.SHOWIMAGE, screen());
        assertTrue(loaded(view(R.id.enlarged_image)));
        // Back returns from the photo to the gear; the menu item then opens the photo once more.
        activity.onBackPressed();
        idle();
        assertEquals(NavigationName.SHOWGEAR, screen());
        select(titled(R.string.show_gear_image_title));
        assertEquals(NavigationName.SHOWIMAGE, screen());
        assertTrue(loaded(view(R.id.enlarged_image)));
    }

    @Test
    public void editGearShowsChangesOnGearAndInItsLists() throws Throwable {
        startLoggedIn(hiker());
        openGear("Tent");
        click(R.id.fab);
        assertEquals(NavigationName.EDITGEAR, screen());
        assertEquals("Tent", textOf(view(R.id.editTextEditGearName)).trim());
        // An empty name is refused; 'Stove' is refused next because another gear already uses it.
        type(R.id.editTextEditGearName, "");
        assertEquals(context.getString(R.string.fill_out_all_fields_message), save());
        type(R.id.editTextEditGearName, "Stove");
        assertEquals("The name: Stove already exists for another gear.", save());
        assertEquals(NavigationName.EDITGEAR, screen());

        type(R.id.editTextEditGearName, "Tunnel tent");
        type(R.id.editTextEditGearWeight, "2100");
        choose(R.id.spinnerEditGearBrand, "Exped");
        type(R.id.editTextEditCustomTags, "storm");
        click(R.id.buttonEditGearAddCustomTag);
        assertEquals(context.getString(R.string.gear_successfully_updated_message), save());
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertEquals("Tunnel tent", activity.getSupportActionBar().getTitle());
        String shown = textOf(fragment().getView());
        // The brand, the weight and the new '#storm' tag show on the gear screen after saving.
        assertTrue(shown, shown.contains("Brand\nExped\nWeight (g)\n2100.0\n") && shown.contains("Tags\n#storm\nHiking\n"));

        // The list holding the tent holds the changed gear, in memory and in the database file.
        // The new custom tag joins the user's custom tags; the gear's own tag does not.
        User user = activity.getDataSupplier().getServiceModeManager().getUser();
        assertEquals(new HashSet<>(Arrays.asList("storm")), user.getCustomTags());
        assertEquals("Exped", user.getListByName("Hike").getGearByName("Tunnel tent").getGear().getBrand());
        String db = databaseText();
        // split gives one more piece than there are matches, so this counts two name tags: one on
        // the gear and one on its copy inside the Hike list.
        assertEquals(2, db.split("<name>Tunnel tent</name>").length - 1);
        assertFalse(db.contains("<name>Tent</name>"));
        assertTrue(db.contains(">storm</"));
    }

    /** Long-presses the row and picks this entry of its context menu. */
    private void longPress(View row, int titleId) {
        // The context menu appears as a platform AlertDialog whose list entries are MenuItems, so
        // they are matched by title.
        assertTrue(row.performLongClick());
        idle();
        android.app.AlertDialog actions = (android.app.AlertDialog) dialog();
        ListView entries = actions.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (context.getString(titleId).contentEquals(((MenuItem) entries.getItemAtPosition(i)).getTitle())) {
                // The entry is clicked by position with no view, since the dialog's list is not
                // laid out here.
                entries.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + context.getString(titleId));
    }

    private void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void deleteGearFromShowGearMenuAfterConfirming() throws Throwable {
        startLoggedIn(hiker());
        openGear("Tent");
        Gear tent = activity.getDataSupplier().getServiceModeManager().getUser().getGearByName("Tent");
        select(titled(R.string.delete_gear_title));
        // The negative button cancels: the app stays on the gear and the database still holds it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertTrue(databaseText().contains("<name>Tent</name>"));
        select(titled(R.string.delete_gear_title));
        assertEquals(context.getString(R.string.deletegear), textOf(dialog().findViewById(android.R.id.message)).trim());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tent was successfully deleted!", toast());
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        // Exactly Socks and Stove remain, in that order.
        assertEquals("All gear (2)\nSocks\nSmartwool\n\n\nStove\nPrimus\n\n\n", gearScreen());
        assertFalse(databaseText().contains("<name>Tent</name>"));
        // The photo file is deleted together with the gear.
        assertFalse(new File(tent.getImage()).exists());
    }

    @Test
    public void deleteGearByLongPressWithoutConfirmation() throws Throwable {
        // With 'confirmdelete' false, the delete runs straight from the context menu without a
        // dialog.
        prefs().edit().putBoolean("confirmdelete", false).commit();
        startLoggedIn(hiker());
        drawer(R.string.title_section1);
        longPress(row("Tent"), R.string.delete_title);
        assertEquals("Tent was successfully deleted!", toast());
        assertTrue(gearScreen(), gearScreen().startsWith("All gear (2)"));
        User user = activity.getDataSupplier().getServiceModeManager().getUser();
        // The tent is also removed from the Hike list, which is left with no items.
        assertEquals(0, user.getListByName("Hike").getItems().size());
        assertFalse(databaseText().contains("<name>Tent</name>"));
    }

    /** Picks the list in the list picker popup. */
    private void pickList(String name) {
        // The list picker is a PopupWindow, found as the latest one the shadow application has
        // seen.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView lists = picker.getContentView().findViewById(R.id.select_list_listview);
        for (int i = 0; i < lists.getCount(); i++) {
            // Entry views are built with getView(i, null, ...), so no layout pass is needed to
            // read their text.
            View entry = lists.getAdapter().getView(i, null, lists);
            if (name.contentEquals(((TextView) entry).getText())) {
                lists.performItemClick(entry, i, i);
                idle();
                // Picking a list closes the popup.
                assertFalse(picker.isShowing());
                return;
            }
        }
        throw new AssertionError("no list " + name);
    }

    @Test
    public void addQuantityGearToListByLongPressAndNotTwice() throws Throwable {
        startLoggedIn(hiker());
        drawer(R.string.title_section1);
        longPress(row("Socks"), R.string.add_to_list_title);
        ((NumberPicker) dialog().findViewById(R.id.numberpicker)).setValue(3);
        press(DialogInterface.BUTTON_POSITIVE);
        pickList("Ski");
        assertEquals("Socks was added to the list Ski", toast());
        User user = activity.getDataSupplier().getServiceModeManager().getUser();
        assertEquals(3, user.getListByName("Ski").getGearByName("Socks").getQuantity());
        // The count is kept on the list entry and written as <quantity>3</quantity>.
        assertTrue(databaseText().contains("<quantity>3</quantity>"));

        openGear("Tent");
        select(titled(R.string.add_to_list_title));
        pickList("Hike");
        // Tent is already in Hike, so adding it again is refused and Hike keeps one item.
        assertEquals("The gear is already added to this list, ignoring...", toast());
        assertEquals(1, user.getListByName("Hike").getItems().size());
    }
}
