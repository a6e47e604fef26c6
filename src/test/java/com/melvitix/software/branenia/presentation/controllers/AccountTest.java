/*
 * Robolectric tests of the account flows: creating an account with a photo, logging in, viewing
 * and editing the account, and the welcome screen. Each test seeds users or a login, starts the
 * main activity and drives it by typing into fields and clicking views. It then checks the screen
 * the navigation reports, toasts, the stored preferences and the text of the database file. The
 * tests use the activity and context that the AppTest base provides, and they follow the same
 * order: prepare, start, act, assert. Helpers at the end fill the create-account form, grant the
 * storage permission, build named gear and click action-bar items by title.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.BuildConfig;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Date;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.User;

import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.CREATENEWUSER;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.EDITACCOUNT;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.LOGIN;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.SHOWACCOUNT;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.SHOWSETTINGS;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.SHOWWELCOME;

/** Account jobs (create an account, log in, view and edit it, the welcome screen), driven through the app's own screens. */
public class AccountTest extends AppTest {

    /**
     * Every test runs with external storage reported as mounted; the create-account test also goes
     * through a write-storage permission request.
     */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void createAccountWithPhotoOpensWelcomeAndSavesUser() throws Exception {
        // No user is seeded, so the app opens on the create-account screen rather than on login.
        start();
        assertEquals(CREATENEWUSER, screen());
        click(R.id.add_account_image);
        // The image click starts a chooser for a result whose EXTRA_INTENT is the gallery pick, so
        // the answer goes back against the chooser intent itself, carrying the photo Uri.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        idle();
        fillAccount("Hiker", "secret1", "secret1");
        click(R.id.button_create_user);
        // Creating the user first requests WRITE_EXTERNAL_STORAGE; the grant is set on the shadow
        // application and the callback is then delivered by hand with PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        assertEquals(SHOWWELCOME, screen());
        // The session user holds the photo as filesDir/<userId>.jpg, the file exists, and the
        // database text holds the name, the password and that file name.
        User user = activity.getDataSupplier().getServiceModeManager().getUser();
        assertEquals("Hiker", user.getUserName());
        assertEquals(new File(context.getFilesDir(), user.getUserId() + ".jpg").getAbsolutePath(), user.getImage());
        assertTrue(new File(user.getImage()).exists());
        String db = databaseText();
        assertTrue(db.contains("Hiker") && db.contains("secret1") && db.contains(user.getUserId() + ".jpg"));
        // Both the 'username' preference and the drawer header carry the new name.
        assertEquals("Hiker", prefs().getString("username", null));
        assertEquals("Hiker", textOf(view(R.id.textviewLoggedInUser)).trim());
    }

    /**
     * Sign-up reached from the login screen's FAB, with refusals checked in order: a short name
     * first, then a name that is already taken.
     */
    @Test
    public void createAccountFromLoginRefusesShortOrTakenName() throws Throwable {
        seed(new User("Hiker", "secret1"));
        grantStorage();
        start();
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        click(R.id.fab);
        assertEquals(CREATENEWUSER, screen());
        // A three-letter name such as 'abc' is refused with the general fill-out message, although
        // the passwords match.
        fillAccount("abc", "secret1", "secret1");
        click(R.id.button_create_user);
        assertEquals(context.getString(R.string.fill_out_user_and_password_correctly), toast());

        // The name check ignores case: 'HIKER' clashes with the seeded 'Hiker', and the toast
        // quotes the spelling that was typed.
        fillAccount("HIKER", "secret1", "secret1");
        click(R.id.button_create_user);
        assertEquals("The name: HIKER already exists for another user.", toast());
        assertEquals(CREATENEWUSER, screen());
        assertEquals(View.VISIBLE, view(R.id.root_login_layout).getVisibility());
        // Neither refusal stored a user, so the count stays at the one seeded.
        assertEquals(1, activity.getDataSupplier().getUsers().size());
        // Still no user: the drawer stays shut and the action bar hidden, as the screen was set up.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) view(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void loginOpensWelcomeAndRefusesWrongPassword() throws Throwable {
        seed(new User("Hiker", "secret1"));
        start();
        assertEquals(LOGIN, screen());
        // The typed 'hiker' differs in case from the stored 'Hiker', yet the refusal names the
        // password, so the login lookup matches names regardless of case.
        type(R.id.editText_username, "hiker");
        type(R.id.editText_password, "secret2");
        click(R.id.button_login);
        assertEquals(context.getString(R.string.password_incorrect_try_again), toast());
        assertEquals(LOGIN, screen());

        type(R.id.editText_password, "secret1");
        click(R.id.button_login);
        assertEquals(SHOWWELCOME, screen());
        // After login it is the stored spelling 'Hiker', not the typed 'hiker', that is saved and
        // shown.
        assertEquals("Hiker", prefs().getString("username", null));
        assertEquals("Hiker", textOf(view(R.id.textviewLoggedInUser)).trim());
        // Once logged in, the drawer is unlocked; before that it stays locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) view(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void profileImageOpensAccountInformation() throws Throwable {
        User user = new User("Hiker", "secret1");
        user.addList(new List("Summit"));
        user.addGear(gear("Tent"));
        user.addGear(gear("Stove"));
        // The user starts with 1 list and 2 gear items; the drawer's profile image opens the
        // account screen, which shows these counts.
        startLoggedIn(user);
        click(R.id.profile_image_navigation_drawer);

        assertEquals(SHOWACCOUNT, screen());
        String shown = textOf(fragment().getView());
        assertTrue(shown, shown.contains("User: Hiker\n"));
        // Created shows the first ten characters of Date.toString(): the day name, the month and
        // the day of the month.
        assertTrue(shown, shown.contains("Created: " + user.getCreationDate().toString().substring(0, 10)));
        assertTrue(shown, shown.contains("Lists: 1\n") && shown.contains("Gear: 2\n"));
    }

    @Test
    public void editAccountSavesNewNameAndPassword() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        click(R.id.profile_image_navigation_drawer);
        // On the account screen the FAB opens the edit screen; on the edit screen the same FAB
        // saves.
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        click(R.id.fab);
        assertEquals(EDITACCOUNT, screen());
        assertTrue(textOf(fragment().getView()).contains("Lists: 0\n"));
        type(R.id.editText_user_name, "Trekker");
        type(R.id.editText_password, "newpass1");
        // The repeat differs from the password only in case and is refused, so the password
        // comparison is case-sensitive.
        type(R.id.editText_repeat_password, "NEWPASS1");
        click(R.id.fab);
        assertEquals(context.getString(R.string.fill_out_user_and_password_correctly), toast());
        assertEquals(EDITACCOUNT, screen());

        type(R.id.editText_repeat_password, "newpass1");
        click(R.id.fab);
        // A successful save returns to the account screen, which shows the new name and the
        // unchanged gear count.
        assertEquals(SHOWACCOUNT, screen());
        String shown = textOf(fragment().getView());
        assertTrue(shown, shown.contains("User: Trekker\n") && shown.contains("Gear: 0\n"));
        // The database text no longer holds the old name or password anywhere, and the stored
        // login and the drawer header now use the new values.
        String db = databaseText();
        assertTrue(db.contains("Trekker") && db.contains("newpass1"));
        assertFalse(db.contains("Hiker") || db.contains("secret1"));
        assertEquals("Trekker", prefs().getString("username", null));
        assertEquals("newpass1", prefs().getString("password", null));
        assertEquals("Trekker", textOf(view(R.id.textviewLoggedInUser)).trim());
    }

    @Test
    public void editAccountRefusesNameOfAnotherUserAndKeepsSession() throws Throwable {
        User other = new User("jotunheimen", "secret2");
        other.addGear(gear("Ice axe"));
        // Two users are seeded and the stored login belongs to hardangervidda, so start logs that
        // user in.
        seed(other, new User("hardangervidda", "secret1"));
        prefs().edit().putString("username", "hardangervidda").putString("password", "secret1").commit();
        start();
        click(R.id.profile_image_navigation_drawer);
        click(R.id.fab);
        // Renaming to the other user's name is refused even though the password fields match.
        type(R.id.editText_user_name, "jotunheimen");
        type(R.id.editText_password, "secret1");
        type(R.id.editText_repeat_password, "secret1");
        click(R.id.fab);
        assertEquals("The name: jotunheimen already exists for another user.", toast());
        // Neither the session user nor the stored login changes after the refusal.
        assertEquals("hardangervidda", activity.getDataSupplier().getServiceModeManager().getUser().getUserName());
        assertEquals("hardangervidda", prefs().getString("username", null));
        // The gear list (title_section1) must not list the other user's 'Ice axe', so the refused
        // rename did not bring in that user's data.
        drawer(R.string.title_section1);
        assertFalse(textOf(fragment().getView()).contains("Ice axe"));
    }

    @Test
    public void welcomeShowsNewestListAndGearNewsAndVersionOpensOnboardingAndIsHome() throws Throwable {
        User user = new User("Hiker", "secret1");
        List older = new List("Autumn walk");
        // Date(0), the epoch, makes 'Autumn walk' the older list, so only 'Spring trek' appears in
        // the news.
        older.setCreationDate(new Date(0));
        user.addList(older);
        user.addList(new List("Spring trek"));
        user.addGear(gear("Tarp"));
        startLoggedIn(user);
        assertEquals(SHOWWELCOME, screen());
        assertEquals(View.VISIBLE, view(R.id.welcome_fragment_root).getVisibility());
        String shown = textOf(fragment().getView());
        assertTrue(shown, shown.contains(" you added the list Spring trek\n") && shown.contains(" you added the gear Tarp\n"));
        assertFalse(shown, shown.contains("Autumn walk"));
        assertTrue(shown, shown.contains(context.getString(R.string.branenia_news)));
        // The version line is built from BuildConfig.VERSION_NAME.
        assertEquals("Version " + BuildConfig.VERSION_NAME, textOf(view(R.id.textViewVersion)).trim());
        // The tutorial image starts OnboardingActivity as a new activity.
        click(R.id.imageView_tutorial);
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.profile_image_navigation_drawer);
        assertEquals(SHOWACCOUNT, screen());
        // The 'return home' item that the account screen adds to the action bar leads back to the
        // welcome screen.
        optionsItem(R.string.return_home);
        assertEquals(SHOWWELCOME, screen());
    }

    @Test
    public void welcomeLeftBeforeItsNewsArrivedDropsTheNews() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        drawer(R.string.title_section1);
        // Home (the handler of the action-bar item), then Settings before the news of that Welcome arrived.
        activity.homeActionBarAction(null);
        // The checks show that the late news neither navigates away from Settings nor hides its
        // view.
        drawer(R.string.title_section6);
        assertEquals(SHOWSETTINGS, screen());
        assertEquals(View.VISIBLE, fragment().getView().getVisibility());
    }

    /** Clicks the action-bar item with this title among the items the current screen adds. */
    private void optionsItem(int titleId) {
        // A fresh MenuBuilder is filled through onCreatePanelMenu with the options-panel feature,
        // which collects the items of the activity and of the current fragment.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles are CharSequences, so contentEquals compares them with the resource string
            // whatever their type.
            if (context.getString(titleId).contentEquals(item.getTitle())) {
                menu.performItemAction(item, 0);
                idle();
                return;
            }
        }
        // When no item matches, the test fails and names the missing title.
        throw new AssertionError("no action-bar item " + context.getString(titleId));
    }

    private void grantStorage() {
        // The permission is granted on the shadow application, so later permission checks by the
        // app report it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Gear gear(String name) {
        // Only the name is set, which is enough for the gear counts and the news text that the
        // tests read.
        Gear gear = new Gear();
        gear.setName(name);
        return gear;
    }

    private void fillAccount(String name, String password, String repeat) {
        // Fills name, password and its repeat into the create-account form, in that order.
        type(R.id.editText_add_username, name);
        type(R.id.editText_add_password, password);
        type(R.id.editText_repeat_password, repeat);
    }
}
