/*
 * Exercises MainActivity's session handling through AppTest's helpers: automatic log-in from
 * stored credentials and its two failure toasts, the log-out confirmation, stop and start or
 * recreate keeping or resetting state, and exit. Exit is observed by installing a SecurityManager
 * whose checkExit records the status and throws, so System.exit does not end the JVM; exitStatus
 * wraps this for a single action. The save test installs one for a whole block instead, and holds
 * the DAO's private write lock to keep a save in progress.
 */
package com.melvitix.software.branenia.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.locks.ReentrantLock;

import se.branenia.common.business.domain.User;
import se.branenia.common.data.api.UserDAO;

import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.CREATENEWUSER;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.LOGIN;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.SHOWALLLISTS;
import static com.melvitix.software.branenia.presentation.NavigationController.NavigationName.SHOWWELCOME;

/** Session jobs of MainActivity: automatic log-in, log out and exit. */
public class SessionTest extends AppTest {

    @Test
    public void storedCredentialsLogInAtStart() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        assertEquals(SHOWWELCOME, screen());
        // The overlay being gone shows the log-in finished and no longer covers the screen.
        assertEquals(View.GONE, view(R.id.progress_overlay).getVisibility());
        assertEquals("Hiker", textOf(view(R.id.textviewLoggedInUser)).trim());
    }

    @Test
    public void rotationStartsTheAppAnewWithoutRestoringTheScreen() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        drawer(R.string.title_section2);
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(SHOWWELCOME, screen());
        // After recreate the welcome screen shows again with two fragments held, and the list
        // screen opened before the rotation is not restored; the drawer works afterwards.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        drawer(R.string.title_section2);
        assertEquals(SHOWALLLISTS, screen());
    }

    @Test
    public void changedStoredPasswordSendsToLogin() throws Throwable {
        seed(new User("Hiker", "secret1"));
        // A known user with a wrong stored password; the next test uses an unknown user with a
        // correct one, and the two toasts differ.
        prefs().edit().putString("username", "Hiker").putString("password", "changed").commit();
        start();
        assertEquals(LOGIN, screen());
        assertEquals("The user could not be found, or the password stored in settings was incorrect, please try again", toast());
    }

    @Test
    public void storedCredentialsOfUnknownUserSendToUsableLogin() throws Throwable {
        seed(new User("Hiker", "secret1"));
        prefs().edit().putString("username", "Ghost").putString("password", "secret1").commit();
        start();
        assertEquals(LOGIN, screen());
        assertEquals("The user could not be found, please try again", toast());
        // The overlay must be gone for the login fields to be usable, which the manual log-in
        // below then proves.
        assertEquals(View.GONE, view(R.id.progress_overlay).getVisibility());
        type(R.id.editText_username, "Hiker");
        type(R.id.editText_password, "secret1");
        click(R.id.button_login);
        assertEquals(SHOWWELCOME, screen());
    }

    @Test
    public void logoutAsksThenOpensLoginWithoutStoredCredentials() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        drawer(R.string.title_section7);
        // Declining keeps both the session and the stored credentials.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SHOWWELCOME, screen());
        assertEquals("secret1", prefs().getString("password", null));

        drawer(R.string.title_section7);
        assertEquals(context.getString(R.string.logoutmessage), shownMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LOGIN, screen());
        // Both keys must be removed, not just emptied.
        assertFalse(prefs().contains("username") || prefs().contains("password"));
        assertNull(activity.getDataSupplier().getServiceModeManager().getUser());
    }

    @Test
    public void stopAndStartKeepCreateAccountAndLoginAsTyped() throws Throwable {
        start();
        assertEquals(CREATENEWUSER, screen());
        type(R.id.editText_add_username, "Hiker");
        stopAndStart(); // as when the photo picker or the onboarding was on top
        assertEquals(CREATENEWUSER, screen());
        assertEquals("Hiker", textOf(view(R.id.editText_add_username)).trim());

        click(R.id.button_cancel);
        assertEquals(LOGIN, screen());
        type(R.id.editText_username, "Hiker");
        stopAndStart();
        assertEquals(LOGIN, screen());
        assertEquals("Hiker", textOf(view(R.id.editText_username)).trim());
    }

    @Test
    public void stopAndStartWhileStoredLogInLoadsStillLogsIn() throws Throwable {
        seed(new User("Hiker", "secret1"));
        prefs().edit().putString("username", "Hiker").putString("password", "secret1").commit();
        // Only create and start run, with no idle, so the stored log-in's result is still queued
        // on the looper while the lifecycle goes through stop, restart, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertNull("still loading", activity.getDataSupplier().getServiceModeManager().getUser());
        controller.stop().restart().start().resume();
        idle();
        assertEquals(SHOWWELCOME, screen());
        assertEquals("secret1", prefs().getString("password", null));
    }

    private void stopAndStart() {
        // Pause comes before stop, as when another activity covers this one.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    @Test
    public void exitFromDrawerEndsTheApp() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        // The exit from the drawer is expected to ask for status 1.
        assertEquals(Integer.valueOf(1), exitStatus(() -> drawer(R.string.title_section8)));
    }

    @Test
    public void backOnWelcomeAsksBeforeExit() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        activity.onBackPressed();
        assertEquals(context.getString(R.string.exit_message), shownMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SHOWWELCOME, screen());
    }

    @Test
    public void backOnLoginExitsAfterConfirm() throws Throwable {
        seed(new User("Hiker", "secret1"));
        start();
        activity.onBackPressed();
        assertEquals(context.getString(R.string.exit_message), shownMessage());
        assertEquals(Integer.valueOf(1), exitStatus(() -> press(DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void exitWaitsForDatabaseSaveInProgress() throws Throwable {
        startLoggedIn(new User("Hiker", "secret1"));
        // Private fields are read by name: the data supplier's userDao and then that DAO's
        // dataWritelock.
        UserDAO dao = field(activity.getDataSupplier(), "userDao");
        ReentrantLock writeLock = field(dao, "dataWritelock");
        NoExit noExit = new NoExit();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(noExit);
        try {
            // Holding the write lock on the test thread blocks the save started next, so
            // isDatabaseSaveInProgress stays true until the unlock below.
            writeLock.lock();
            dao.saveDatabaseToLocalStorage();
            // Waits up to about five seconds for the save thread to mark itself in progress before
            // exit is chosen.
            for (int i = 0; i < 500 && !activity.getDataSupplier().isDatabaseSaveInProgress(); i++) {
                Thread.sleep(10);
            }
            // Not wrapped in exitStatus, because the exit comes later from another thread, where
            // only the manager installed for the whole block catches it.
            drawer(R.string.title_section8);
            assertEquals(View.VISIBLE, view(R.id.progress_overlay).getVisibility());
            assertEquals(context.getString(R.string.saving_to_database_in_progress), textOf(view(R.id.progress_message)).trim());
            // The 100 ms pause gives an early exit time to show before the test asserts that none
            // happened.
            Thread.sleep(100);
            assertNull("no exit while saving", noExit.status);

            writeLock.unlock();
            for (int i = 0; i < 500 && noExit.status == null; i++) {
                Thread.sleep(10);
            }
            assertEquals(Integer.valueOf(1), noExit.status);
            assertFalse(activity.getDataSupplier().isDatabaseSaveInProgress());
        } finally {
            // The lock is still held only if an assertion failed before the unlock; unlocking a
            // lock the thread does not hold would throw IllegalMonitorStateException.
            if (writeLock.isHeldByCurrentThread()) {
                writeLock.unlock();
            }
            System.setSecurityManager(before);
        }
    }

    private void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    private String shownMessage() {
        // The text is read from the platform's message view inside the dialog.
        return textOf(dialog().findViewById(android.R.id.message)).trim();
    }

    /** Runs the action and returns the status the app asked System.exit for, without ending the JVM. */
    private static Integer exitStatus(Runnable action) {
        NoExit noExit = new NoExit();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(noExit);
        try {
            action.run();
        } catch (SecurityException expected) {
            // thrown in place of the exit
        } finally {
            System.setSecurityManager(before);
        }
        // Null when the action never called System.exit.
        return noExit.status;
    }

    /** Records System.exit and refuses it; allows everything else. */
    private static final class NoExit extends SecurityManager {
        /**
         * Volatile because checkExit can run on another thread while the test thread polls this
         * field.
         */
        volatile Integer status;

        /**
         * Both overloads allow everything, so setting and later restoring the security manager,
         * and all other work, go through.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // The exception travels up through the caller of System.exit; exitStatus catches it.
            throw new SecurityException("exit " + status);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the runtime class itself; a field declared in a
        // superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
