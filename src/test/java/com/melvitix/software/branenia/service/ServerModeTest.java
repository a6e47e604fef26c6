/*
 * Runs the app in server mode against a BraneniaServer on the loopback address and checks both the
 * screens and the server's XML database file. seedServer builds a hiker with a tent and a trip
 * that holds it, adds them to the server database, and writes the server-mode settings. Each test
 * then calls startApp, which starts the server on a new temporary file before the app logs in. UI
 * steps go through helpers that tap rows, long-press rows with a context-menu entry, pick
 * options-menu entries, confirm dialogs, and switch tabs, while serverFileShows polls the database
 * file. Failure cases stop or restart the server, or put a raw HttpServer with a broken reply on
 * the server's port.
 */
package com.melvitix.software.branenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaredrummler.materialspinner.MaterialSpinner;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.controllers.ListJobsTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Predicate;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.BraneniaSeason;
import se.branenia.server.BraneniaServer;

/**
 * Server mode: the app, set to server mode with stored credentials and the server address in its
 * settings, works against the stand-in Branenia server on 127.0.0.1, whose database file holds the
 * results.
 */
public class ServerModeTest extends AppTest {

    /**
     * Gives each test its own directory, removed after the test, so database files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The name and password must match the credentials seedServer writes to the settings, or the
     * login at start fails.
     */
    private final User hiker = new User("hiker", "secret1");
    private final List trip = new List("Trip");
    /**
     * Tests may add more users before startApp, which hands this database to the server.
     */
    private final BraneniaServer.ServerDatabase database = new BraneniaServer.ServerDatabase();
    /**
     * It is set only by startApp. Every test here calls startApp directly or through
     * shareTwoLists, so stopServer always has a server to stop.
     */
    private BraneniaServer server;
    private File serverFile;

    @Before
    public void seedServer() throws Throwable {
        Gear tent = new Gear();
        tent.setName("Tent");
        tent.setBrand("Hilleberg");
        // This weight is the figure the open-list test expects as the total, shown as "1750.0".
        tent.setWeight(1750f);
        // The app sends its own file path for the photo; photos do not travel.
        tent.setImage(new File(context.getFilesDir(), tent.getGearId() + ".jpg").getPath());
        trip.setSeason(BraneniaSeason.SUMMER);
        trip.setActivityType("Hiking");
        ListGear item = new ListGear();
        item.setGear(tent);
        // The trip's only item is the tent, so packing it packs the whole list.
        trip.addItem(item);
        hiker.addGear(tent);
        hiker.addList(trip);
        database.addUser(hiker);
        // commit writes the settings synchronously, so they are in place before the app reads them
        // at start.
        prefs().edit().putBoolean("servermode", true).putString("serverip", "http://127.0.0.1")
                .putString("username", "hiker").putString("password", "secret1").commit();
    }

    @After
    public void stopServer() {
        // Stopping frees the server's port for the next test.
        server.stop();
    }

    /** Starts the server on the seeded database, then the app, which logs in against it. */
    private void startApp() throws Exception {
        serverFile = folder.newFile("server_database.xml");
        // The server writes its database to this file, which serverFileShows reads back.
        server = new BraneniaServer(database, serverFile);
        server.start();
        // The app starts only after the server is listening, so its login at start can reach it.
        start();
    }

    /** Whether the server's database file comes to show this within two seconds. */
    private boolean serverFileShows(Predicate<String> check) throws Exception {
        // There are 200 tries 10 ms apart, about two seconds in all, so a write that lands after
        // the UI step returns still counts. A timeout returns false and the caller's assertTrue
        // fails.
        for (int i = 0; i < 200; i++) {
            // The whole file is read again on every try and decoded as UTF-8.
            if (check.test(new String(Files.readAllBytes(serverFile.toPath()), StandardCharsets.UTF_8))) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The text of every row the list shows. */
    private String rows(int listId) {
        ListView list = view(listId);
        StringBuilder text = new StringBuilder();
        // Each row is built fresh from the adapter, so rows that are not attached to the screen
        // are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(textOf(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    /**
     * Returns the first position whose row text contains the given text as a substring. fail
     * throws, so the -1 is never returned; it is there only because the method must end with a
     * return.
     */
    private int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textOf(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        fail("no row " + text);
        return -1;
    }

    private void tap(int listId, String text) {
        ListView list = view(listId);
        int i = row(list, text);
        // Unlike the global search helper, this passes the adapter's own item id for the row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Long-presses the row showing this text and picks the context-menu entry with this title. */
    private void longPress(int listId, String text, int titleId) {
        ListView list = view(listId);
        int i = row(list, text);
        View rowView = list.getAdapter().getView(i, null, list);
        // For an expandable list, the info carries the packed position from
        // getExpandableListPosition, so the handler can tell a group row from a child row. A plain
        // list gets position i and id i.
        ContextMenu.ContextMenuInfo info = list instanceof ExpandableListView
                ? new ExpandableListView.ExpandableListContextMenuInfo(rowView, ((ExpandableListView) list).getExpandableListPosition(i), i)
                : new AdapterView.AdapterContextMenuInfo(rowView, i, i);
        // The item never comes from a real long press, so getMenuInfo is overridden to return the
        // built info. Only its title is set, so the handling code has to recognise the entry by
        // its title.
        MenuItem item = new RoboMenuItem(context) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }.setTitle(titleId);
        // Dispatching with the context-menu feature makes the activity treat the item as a
        // context-menu choice.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        idle();
    }

    /** Picks the options-menu entry with this id or title from the menu the screen builds. */
    private void menu(int idOrTitle) {
        MenuBuilder menu = new MenuBuilder(activity);
        // The callback sends the chosen item back to the activity as an options-panel selection,
        // so performItemAction reaches the screen's own handler.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        // The menu is created and then prepared, the same two steps the platform runs, so items
        // the screen hides or changes at prepare time appear as the user would see them.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == idOrTitle || context.getString(idOrTitle).contentEquals(item.getTitle())) {
                menu.performItemAction(item, 0);
                idle();
                return;
            }
        }
        // The failure message uses the resource entry name, which is easier to read than a raw id.
        fail("no menu entry " + context.getResources().getResourceEntryName(idOrTitle));
    }

    private void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void tab(int index) {
        ((FragmentTabHost) fragment().getView()).setCurrentTab(index);
        idle();
    }

    /** The tab with this root shows its content and the FAB takes taps. */
    private void assertUsable(int rootId) {
        assertEquals(View.VISIBLE, view(rootId).getVisibility());
        assertTrue(view(R.id.fab).isEnabled());
    }

    /**
     * Holds AsyncTask jobs while the executor override in editListLeftBeforeItsLoadFailsIsDropped
     * is active, so the test can run them later.
     */
    private final java.util.List<Runnable> held = new ArrayList<>();

    @Test
    public void logsInAtStartAgainstTheServerAndShowsTheNews() throws Exception {
        startApp();
        // The user the app holds after start must be the seeded hiker, which shows that the login
        // at start went through the server.
        assertEquals(hiker.getUserId(), activity.getDataSupplier().getServiceModeManager().getUser().getUserId());
        assertEquals(NavigationName.SHOWWELCOME, screen());
        assertEquals(View.VISIBLE, view(R.id.welcome_fragment_root).getVisibility());
        // The status text is the server-mode prefix followed by " Server" and a newline.
        assertEquals(context.getString(R.string.server_mode_prefix) + " Server\n", textOf(view(R.id.textviewServerStatus)));
    }

    @Test
    public void createdGearIsSavedOnTheServerAndListed() throws Exception {
        startApp();
        drawer(R.string.title_section1);
        // The first FAB tap opens the new-gear form; the second tap, after the name is typed,
        // saves it.
        click(R.id.fab);
        type(R.id.editTextGearName, "Stove");
        click(R.id.fab);
        assertEquals(context.getString(R.string.successful_gear_creation_message), toast());
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        assertTrue(rows(R.id.expandableListView).contains("Tent"));
        assertTrue(rows(R.id.expandableListView).contains("Stove"));
        assertTrue(serverFileShows(s -> s.contains("<name>Stove</name>")));
    }

    @Test
    public void openedGearIsDeletedOnTheServer() throws Exception {
        startApp();
        drawer(R.string.title_section1);
        tap(R.id.expandableListView, "Tent");
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertTrue(textOf(fragment().getView()).contains("Hilleberg"));
        menu(R.string.delete_gear_title);
        confirm();
        assertEquals(NavigationName.SHOWALLGEARS, screen());
        // The check covers the whole file, so it passes only when "Tent" appears nowhere at all,
        // including inside the trip's item.
        assertTrue(serverFileShows(s -> !s.contains("Tent")));
    }

    @Test
    public void createdListIsSavedOnTheServerAndListed() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        assertTrue(rows(R.id.showAllListsExpandableListView).contains("Trip"));
        click(R.id.fab);
        type(R.id.edittext_createlist_name, "Weekend");
        click(R.id.fab);
        assertEquals(context.getString(R.string.successful_list_creation), toast());
        assertEquals(NavigationName.SHOWALLLISTS, screen());
        assertTrue(rows(R.id.showAllListsExpandableListView).contains("Weekend"));
        assertTrue(serverFileShows(s -> s.contains("<listName>Weekend</listName>")));
    }

    @Test
    public void openedListShowsItsGearAndIsDeletedOnTheServer() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Trip");
        assertEquals(NavigationName.SHOWLIST, screen());
        // The total is the weight of the trip's single tent.
        assertTrue(textOf(fragment().getView()).contains(context.getString(R.string.total_weight) + " 1750.0"));
        menu(R.id.action_delete_list);
        confirm();
        assertEquals(NavigationName.SHOWALLLISTS, screen());
        assertTrue(serverFileShows(s -> !s.contains("<listName>Trip</listName>")));
    }

    @Test
    public void listIsMadePublicOnTheServer() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.make_this_item_public_option);
        assertTrue(serverFileShows(s -> s.contains("<shared>true</shared>")));
    }

    @Test
    public void requestsFailingWhileTheServerIsDownLeaveAllListsUsable() throws Throwable {
        startApp();
        drawer(R.string.title_section2);
        // The server is stopped only after the lists have loaded, so the row still exists and only
        // the pack request fails.
        server.stop();
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.pack_this_list_option);
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertTrue(view(R.id.showAllListsExpandableListView).isEnabled());
        assertTrue(view(R.id.fab).isEnabled());
        // After a failed refresh the spinner must stop, so isRefreshing has to be false.
        SwipeRefreshLayout swipe = pull(R.id.swipeContainer);
        idle();
        assertFalse(swipe.isRefreshing());

        // The same server object restarts on the same database and file.
        server.start();
        pull(R.id.swipeContainer);
        idle();
        tap(R.id.showAllListsExpandableListView, "Trip");
        assertEquals(NavigationName.SHOWLIST, screen());
    }

    @Test
    public void listIsPackedUnpackedAndClearedOnTheServer() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.pack_this_list_option);
        assertEquals(NavigationName.SHOWPACKING, screen());
        assertTrue(serverFileShows(s -> s.contains("<packList>")));
        tap(R.id.listViewPackingGears, "Tent");
        // Tapping the trip's only item packs everything, which brings up the all-packed toast.
        assertEquals(context.getString(R.string.all_items_packed_message), toast());
        assertTrue(serverFileShows(s -> s.contains("<packed>true</packed>")));
        tap(R.id.listViewPackingGears, "Tent");
        // A second tap on the same item unpacks it again.
        assertTrue(serverFileShows(s -> s.contains("<packed>false</packed>")));
        menu(R.id.action_clear_list);
        confirm();
        assertEquals(context.getString(R.string.packlist_cleared_message), toast());
        assertEquals(NavigationName.SHOWWELCOME, screen());
        // Clearing removes the pack list from the server's file entirely.
        assertTrue(serverFileShows(s -> !s.contains("<packList>")));
    }

    @Test
    public void failedPackRequestIsShownAndPackingStaysUsable() throws Throwable {
        startApp();
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.pack_this_list_option);
        // The server is stopped after the packing screen has opened, so only the tap's request
        // fails.
        server.stop();
        tap(R.id.listViewPackingGears, "Tent");
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        // Closing the search reloads the pack list, which fails too.
        MenuItem search = ((Toolbar) view(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_filter_packing_items);
        search.expandActionView();
        idle();
        search.collapseActionView();
        idle();
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
    }

    @Test
    public void packingFabSharesTheListWithAnotherUser() throws Throwable {
        // The friend is added before startApp, so the share screen's spinner lists it; as the only
        // other user it is the one selected.
        User friend = new User("friend", "secret2");
        database.addUser(friend);
        startApp();
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.pack_this_list_option);
        click(R.id.fab);
        assertEquals(NavigationName.SHOWSHARELIST, screen());
        assertEquals("friend", ((Spinner) view(R.id.user_spinner)).getSelectedItem());
        click(R.id.add_shared_user_button);
        click(R.id.save_share_list_button);
        assertEquals(NavigationName.SHOWPACKING, screen());
        // The check needs both the friend's id and the trip's list id inside a string element.
        assertTrue(serverFileShows(s -> s.contains(friend.getUserId()) && s.contains("<string>" + trip.getListId())));
    }

    @Test
    public void addingWithNoOtherUserListsNobody() throws Throwable {
        startApp();
        drawer(R.string.title_section2);
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.pack_this_list_option);
        click(R.id.fab);
        assertEquals(NavigationName.SHOWSHARELIST, screen());
        click(R.id.add_shared_user_button);
        // Only the hiker exists on the server, so adding picks nobody and the shared-user list
        // stays empty.
        assertEquals("", textOf(view(R.id.shared_user_listView)));
    }

    @Test
    public void searchFindsTheServersGear() throws Exception {
        startApp();
        // Here the search is reached through the options menu, matched by its title.
        menu(R.string.action_search_title);
        assertEquals(NavigationName.SHOWGLOBALSEARCH, screen());
        type(R.id.global_search_editText, "hille");
        click(R.id.global_search_button);
        assertTrue(rows(R.id.global_search_result_expandableListView).contains("Tent"));
    }

    @Test
    public void gearTemplateIsFoundAndLoadedFromTheServer() throws Exception {
        startApp();
        drawer(R.string.title_section1);
        click(R.id.fab);
        menu(R.id.action_use_template);
        assertEquals(NavigationName.SHOWSEARCH, screen());
        type(R.id.search_lists_editText, "hille");
        click(R.id.search_lists_button);
        tap(R.id.search_lists_result_listView, "Tent");
        assertEquals(NavigationName.CREATENEWGEAR, screen());
        // Loading a template fills the name with "Template from " followed by the gear's name.
        assertEquals("Template from Tent", ((TextView) view(R.id.editTextGearName)).getText().toString());
        click(R.id.fab);
        assertTrue(serverFileShows(s -> s.contains("<name>Template from Tent</name>")));
    }

    /** Two users share a list each with the hiker; the server sends Kungsleden first, Besseggen second. */
    private void shareTwoLists() throws Throwable {
        // Each entry holds the owner id, owner name, list name and gear name. The ids are set by
        // hand so that the hiker's own share can point at user "a".
        for (String[] share : new String[][]{{"a", "ylva", "Kungsleden", "Axe"}, {"b", "liv", "Besseggen", "Rope"}}) {
            User owner = new User(share[1], "secret2");
            owner.setUserId(share[0]);
            List list = new List(share[2]);
            list.setDescription(share[2] + " in summer");
            list.setSeason(BraneniaSeason.SUMMER);
            Gear gear = new Gear();
            gear.setName(share[3]);
            ListGear item = new ListGear();
            item.setGear(gear);
            list.addItem(item);
            owner.addGear(gear);
            owner.addList(list);
            // The owner's map is keyed by the receiving user's id and holds the shared list's id,
            // which shares this list with the hiker.
            owner.getSharedListMap().put(hiker.getUserId(), list.getListId());
            database.addUser(owner);
        }
        // The hiker shares the trip with user "a", so "Trip" appears under lists shared by you.
        hiker.getSharedListMap().put("a", trip.getListId());
        startApp();
        drawer(R.string.title_section4);
        assertEquals(NavigationName.SHOWSHAREDLISTS, screen());
        assertEquals("Besseggen\nKungsleden\n", rows(R.id.listViewSharedToYou));
        assertEquals("Trip\n", rows(R.id.listViewSharedByYou));
    }

    @Test
    public void tappedSharedListOpensThatList() throws Throwable {
        shareTwoLists();
        tap(R.id.listViewSharedToYou, "Kungsleden");
        assertEquals(NavigationName.SHOWLIST, screen());
        assertEquals("Kungsleden", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertTrue(textOf(fragment().getView()).contains("Kungsleden in summer"));
        // After going back, the second tap checks that the other shared list opens, not the one
        // shown before.
        activity.onBackPressed();
        idle();
        tap(R.id.listViewSharedToYou, "Besseggen");
        assertEquals("Besseggen", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void sharedListIsPacked() throws Throwable {
        shareTwoLists();
        // Shared lists use the pack_this_list_title entry, while the user's own lists use
        // pack_this_list_option.
        longPress(R.id.listViewSharedToYou, "Kungsleden", R.string.pack_this_list_title);
        assertEquals(NavigationName.SHOWPACKING, screen());
        // The packing screen must show the owner's gear, the axe.
        assertTrue(rows(R.id.listViewPackingGears).contains("Axe"));
    }

    @Test
    public void stoppedServerStillShowsTheWelcomeScreen() throws Exception {
        startApp();
        server.stop();
        drawer(R.string.title_section6);
        // Going home from settings must still show the welcome screen along with the
        // server-problem toast.
        menu(R.string.return_home);
        assertEquals(NavigationName.SHOWWELCOME, screen());
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertEquals(View.VISIBLE, view(R.id.welcome_fragment_root).getVisibility());
    }

    @Test
    public void stoppedServerShowsProblemReachingServer() throws Exception {
        startApp();
        server.stop();
        drawer(R.string.title_section1);
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        // The failed load leaves all gear usable, and a failed pull stops its spinner.
        assertTrue(view(R.id.expandableListView).isEnabled());
        assertTrue(view(R.id.fab).isEnabled());
        SwipeRefreshLayout swipe = pull(R.id.swipeGearContainer);
        idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void gearAndListDeletedWhileTheServerIsDownAreNotReportedDeleted() throws Exception {
        startApp();
        drawer(R.string.title_section1);
        server.stop();
        longPress(R.id.expandableListView, "Tent", R.string.delete_title);
        confirm();
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        // The server runs again between the two halves so the lists screen can load before it is
        // stopped a second time.
        assertFalse(ShadowToast.showedToast("Tent was successfully deleted!"));
        server.start();
        drawer(R.string.title_section2);
        server.stop();
        longPress(R.id.showAllListsExpandableListView, "Trip", R.string.delete_title);
        confirm();
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertFalse(ShadowToast.showedToast("Trip " + context.getString(R.string.was_succesfully_deleted_message)));
    }

    @Test
    public void gearThatFailedToLoadLeavesItsMenuAndImageInert() throws Exception {
        startApp();
        drawer(R.string.title_section1);
        server.stop();
        tap(R.id.expandableListView, "Tent");
        assertEquals(NavigationName.SHOWGEAR, screen());
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        // Each menu entry is picked while the gear failed to load; the test then only checks that
        // the screen stays SHOWGEAR.
        menu(R.string.add_to_list_title);
        menu(R.string.delete_gear_title);
        menu(R.string.show_gear_image_title);
        click(R.id.show_image_button);
        assertEquals(NavigationName.SHOWGEAR, screen());
    }

    @Test
    public void cutOffReplyShowsParsingProblem() throws Exception {
        startApp();
        server.stop();
        // In its place a server whose reply breaks off inside a string.
        HttpServer cutOff = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BraneniaServer.PORT), 0);
        cutOff.createContext("/branenia/", exchange -> {
            // The body ends inside a JSON string, while the declared length matches the bytes
            // sent, so the transfer completes and only parsing fails.
            byte[] reply = "[{\"name\":\"Tent".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        cutOff.start();
        try {
            drawer(R.string.title_section1);
        } finally {
            cutOff.stop(0);
        }
        // Both toasts are checked: the parse problem at some point, and the reaching-server
        // message as the latest one.
        assertTrue(ShadowToast.showedToast("There was a problem parsing the response from the server..."));
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
    }

    @Test
    public void createListFormStaysUsableWhenTheServerIsGone() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        click(R.id.fab);
        menu(R.id.action_use_template_list);
        type(R.id.search_lists_editText, "trip");
        click(R.id.search_lists_button);
        // The server is stopped after the results are shown, so only loading the tapped template
        // fails.
        server.stop();
        tap(R.id.search_lists_result_listView, "Trip");
        assertEquals(NavigationName.CREATENEWLIST, screen());
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertUsable(R.id.create_new_list_fragment_data_tab_root);
        MaterialSpinner tags = view(R.id.spinner_createlist_tag);
        // Adding a tag needs no server, so the form must still take one and list exactly one row.
        tags.setSelectedIndex(tags.getItems().indexOf("#Rain"));
        click(R.id.button_createlist_tag);
        assertEquals(1, ((ListView) view(R.id.listview_createlist_tags)).getAdapter().getCount());
        // Clearing the recorded toasts makes the next check see only the toast raised by switching
        // tabs.
        ShadowToast.reset();
        tab(1);
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
        assertUsable(R.id.create_new_list_fragment_gear_tab_root);
    }

    @Test
    @Config(shadows = {ListJobsTest.RealTabHost.class, ListJobsTest.RealTabSpec.class})
    public void listAndEditGearTabsReportAFailedLoad() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Trip");
        server.stop();
        tab(1);
        assertEquals("There was a problem reaching the server...", toast());
        assertUsable(R.id.show_list_fragment_gear_root);
        ShadowToast.reset();
        click(R.id.fab);
        assertEquals(NavigationName.EDITLIST, screen());
        assertEquals("There was a problem reaching the server...", toast());
    }

    @Test
    @Config(shadows = {ListJobsTest.RealTabHost.class, ListJobsTest.RealTabSpec.class})
    public void editListLeftBeforeItsLoadFailsIsDropped() throws Exception {
        startApp();
        drawer(R.string.title_section2);
        tap(R.id.showAllListsExpandableListView, "Trip");
        // From here on, AsyncTask jobs are held in the list instead of running, so the edit-list
        // load has not run yet when the user leaves for settings.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(R.id.fab);
        server.stop();
        drawer(R.string.title_section6);
        // The executor is switched back to running jobs at once before the held jobs are released,
        // so any job they start runs straight away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        while (!held.isEmpty()) {
            // Jobs run in the order they were queued, with idle after each one, so their results
            // reach the UI one by one. The screen must still be settings afterwards.
            held.remove(0).run();
            idle();
        }
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }
}
