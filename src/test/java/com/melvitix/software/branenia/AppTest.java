/*
 * Gives each app test a MainActivity started fresh under Robolectric. resetApp clears the static
 * screen, filter, search and tab state the app keeps between runs and marks onboarding as done.
 * seed writes users to the database file before start builds the activity and drains the main
 * looper. The helpers act as a user would (type, click, drawer, pull) and read results back
 * (screen, fragment, toast, dialog, textOf, databaseText). Database saves run on another thread,
 * so seed, idle and databaseText also wait on the save flags and the file rather than on the
 * looper alone.
 */
package com.melvitix.software.branenia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.controllers.CreateANewListFragment;
import com.melvitix.software.branenia.presentation.controllers.EditListFragment;
import com.melvitix.software.branenia.presentation.controllers.PackingFragment;
import com.melvitix.software.branenia.presentation.controllers.ShowAllGearsFragment;
import com.melvitix.software.branenia.presentation.controllers.ShowAllListsFragment;
import com.melvitix.software.branenia.presentation.controllers.ShowGlobalSearchFragment;
import com.melvitix.software.branenia.presentation.controllers.ShowListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.User;
import se.branenia.common.data.impl.UserDAOXMLImpl;

/**
 * Base of the job tests: runs the app's MainActivity under Robolectric and drives it through its own views.
 * AsyncTasks run inline; their results are delivered when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * controller and activity stay null until start runs or a subclass builds the activity itself;
     * stopApp tears down only when controller is set.
     */
    protected Context context;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The executor is replaced for every AsyncTask started anywhere in the test, so a task's
        // background work has finished before execute returns to the screen that called it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app keeps its screen and start state in static fields; each test starts the app anew.
        setStatic(MainActivity.class, "started", false);
        setStatic(NavigationController.class, "lastNavigationalName", NavigationController.NavigationName.NONE);
        // The screens keep their grouping, filter, search and tab choices in static fields.
        setStatic(ShowGlobalSearchFragment.class, "searchPerformed", false);
        setStatic(ShowGlobalSearchFragment.class, "searchQuery", "");
        // The field's own type is read by reflection and its first enum constant is used, so the
        // test need not name that enum type.
        setStatic(ShowGlobalSearchFragment.class, "filter",
                ShowGlobalSearchFragment.class.getDeclaredField("filter").getType().getEnumConstants()[0]);
        for (String flag : new String[]{"showSeasons", "showActivity", "showDate"}) {
            setStatic(ShowAllListsFragment.class, flag, false);
        }
        setStatic(ShowAllListsFragment.class, "searchQuery", null);
        for (String flag : new String[]{"showCategories", "showDates", "showStorageLocation", "showBrands", "addToPackList"}) {
            setStatic(ShowAllGearsFragment.class, flag, false);
        }
        // Thumbnails are reset to on, unlike the grouping flags above, which are all reset to off.
        setStatic(ShowAllGearsFragment.class, "isThumbnailsEnabled", true);
        for (Class<?> tabs : new Class<?>[]{ShowListFragment.class, CreateANewListFragment.class, EditListFragment.class}) {
            setStatic(tabs, "activeTab", -1);
        }
        setStatic(PackingFragment.class, "addGear", false);
        setStatic(PackingFragment.class, "searchQuery", null);
        // With onboarding marked as done, a plain start stays in MainActivity; FirstStartTest
        // clears the preferences to reach the first-start path instead.
        prefs().edit().putBoolean("onboardingcompleted", true).commit();
    }

    @After
    public void stopApp() {
        // Pending work is drained and a running save gets the idle loop's wait before the activity
        // is paused, stopped and destroyed.
        if (controller != null) {
            idle();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reaches private statics through setAccessible; a misspelt name throws NoSuchFieldException,
     * which fails the test during setup.
     */
    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected File databaseFile() {
        return new File(context.getFilesDir(), "branenia_database.xml");
    }

    /** Writes these users to the app's database file the way the app stores it. */
    protected void seed(User... users) throws Throwable {
        // The app's database class is loaded by name and its constructor opened by reflection, so
        // the seeded data has the same type the app reads; the arguments are passed through as
        // they stand.
        Constructor<?> c = Class.forName("com.melvitix.software.branenia.business.AndroidBraneniaDatabase")
                .getDeclaredConstructor(boolean.class, int.class, int.class);
        c.setAccessible(true);
        BasicBraneniaDatabase db = (BasicBraneniaDatabase) c.newInstance(true, 0, 9);
        for (User u : users) {
            db.addUser(u);
        }
        // Deleting and recreating the file leaves it empty, so the wait below can tell a finished
        // write by its non-zero length.
        File f = databaseFile();
        f.delete();
        f.createNewFile();
        UserDAOXMLImpl dao = new UserDAOXMLImpl(db, f);
        // The save starts on the DAO's own thread, so wait for the file to be written as well.
        for (int i = 0; i < 500 && (f.length() == 0 || dao.isDataStorageInProgress()); i++) {
            Thread.sleep(10);
        }
    }

    /** Seeds the user and stores the credentials, so the app logs in at start. */
    protected void startLoggedIn(User user) throws Throwable {
        seed(user);
        // MainActivity reads these two preferences at start; the assertion after start fails the
        // test if that automatic log-in did not set a user.
        prefs().edit().putString("username", user.getUserName()).putString("password", user.getPassword()).commit();
        start();
        assertNotNull("logged in", activity.getDataSupplier().getServiceModeManager().getUser());
    }

    protected MainActivity start() {
        // setup runs create, start, post-create, resume and visible; the idle after it delivers
        // the results of any tasks the activity started on the way.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper until nothing is pending, and waits for database saves to finish. */
    protected void idle() {
        // At most 20 rounds with a 20 ms sleep each, about 400 ms of waiting in all; a save that
        // runs longer leaves idle returning while it is still in progress.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The null checks let idle run before start has set activity, or while the activity
            // has no data supplier yet.
            boolean saving = activity != null && activity.getDataSupplier() != null
                    && activity.getDataSupplier().isDatabaseSaveInProgress();
            // Returns only when no save is running and no message is left, since a message posted
            // during the round keeps the loop going.
            if (!saving && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected String databaseText() throws Exception {
        // A save is marked in progress only once its thread runs: give a queued one time to start.
        Thread.sleep(50);
        idle();
        // The file is read back as UTF-8 text, so tests can look for stored values in the XML as
        // plain strings.
        return new String(Files.readAllBytes(databaseFile().toPath()), StandardCharsets.UTF_8);
    }

    protected NavigationController.NavigationName screen() {
        // Reports the navigation controller's static current screen; fragment() below looks at
        // what the container actually holds.
        return NavigationController.getCurrentFragment();
    }

    protected Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T view(int id) {
        T v = activity.findViewById(id);
        // A missing view fails with its resource entry name, as in "view button_login", instead of
        // a NullPointerException further on.
        assertNotNull("view " + context.getResources().getResourceEntryName(id), v);
        return v;
    }

    /**
     * Sets the text in one step with no idle, so any work it posts runs only at the next click or
     * idle.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Clicks the drawer entry with this title, as a user does. */
    protected void drawer(int titleId) {
        String title = context.getString(titleId);
        ListView list = view(R.id.navigationList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view and matched on its
            // text; a row that is not a TextView never matches.
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView && title.contentEquals(((TextView) row).getText())) {
                // performItemClick hands the row's position and id to the list's item click
                // listener, as a tap does.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    /** Pulls to refresh as the swipe does: shows the spinner and calls the layout's refresh listener. */
    protected SwipeRefreshLayout pull(int id) throws Exception {
        SwipeRefreshLayout swipe = view(id);
        swipe.setRefreshing(true);
        // setRefreshing(true) alone does not notify the listener, so the private listener field is
        // read and called directly; the layout is returned still refreshing, so a test can check
        // that the screen turns the spinner off again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under this view, for checks on what a screen shows. */
    protected static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that are invisible or gone add nothing, and neither does anything beneath them, so
        // hidden tabs and overlays are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Buttons and edit fields count too, as TextView subclasses; an empty text still adds
            // a blank line.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** A photo the gallery hands back, as a media content Uri. */
    protected Uri photo() throws Exception {
        // The file goes in a static field because Robolectric creates the provider instance
        // itself, from its class.
        Gallery.photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            // An empty 80 by 60 ARGB bitmap is written as PNG; PNG is lossless, so the quality of
            // 100 has no effect.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The provider ignores the Uri, so it only needs to lie under the media authority.
        return Uri.parse("content://media/external/images/media/7");
    }

    /** Stands in for the media store the picked image comes from. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by photo() before any query; a query made before that throws a NullPointerException
         * on the null file.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row holding the file path in the DATA column,
            // whatever projection, selection or order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same file read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are refused: insert returns no Uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
