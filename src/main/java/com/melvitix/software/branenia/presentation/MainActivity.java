/*
 * Hosts the app's main screen: it wires one ServiceModeManager, DataSupplier and ServerManager
 * into a NavigationController, which swaps the fragment chosen from the navigation drawer or the
 * action bar. onCreate builds these in a fixed order: drawer fragment, controller, data supplier,
 * billing check, service-mode GUI, fab, then onboarding. onStart either picks the first screen
 * through initUser, or checks on later starts that a valid user is still set. Loading a stored
 * user is asynchronous: dataSupplier.getUser answers through onTaskCompleted or onTaskFailed,
 * which choose the next screen and remove the progress bar. Ads are set up only once the billing
 * agent answers, and exit waits on a background thread for database saves still in progress.
 */
package com.melvitix.software.branenia.presentation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.BillingAgent;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.context.PackingContext;
import com.melvitix.software.branenia.presentation.controllers.NavigationDrawerFragment;
import com.melvitix.software.branenia.presentation.navigation.NavigateToCustomize;
import com.melvitix.software.branenia.presentation.navigation.NavigateToExit;
import com.melvitix.software.branenia.presentation.navigation.NavigateToLogin;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.presentation.navigation.NavigateToSharedLists;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllLists;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowCreateAccount;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowCreateNewGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowGlobalSearch;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowSettings;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowTutorial;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowWelcome;
import com.melvitix.software.branenia.service.CheckLicenseCallback;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.service.ServerManager;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.AuthorizationUtil;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, OnTaskCompleted {

    /**
     * Host and port handed to the ServerManager field below; both are fixed constants, so every
     * instance of this activity uses the same server.
     */
    private static final String host = "http://203.0.113.10";
    private static final String port = "9000";
    /**
     * Single background thread used only by waitForDataStorageToFinish, so the polling loop never
     * blocks the UI thread and the progress bar can be drawn meanwhile.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final ServerManager serverManager = new ServerManager(host, port);
    /**
     * Static, so it outlives a single activity instance; when it is non-null as a user finishes
     * loading, onTaskCompleted opens the create-gear screen with this URI instead of the welcome
     * screen.
     */
    private static Uri selectedfile;
    /**
     * Static flag shared across instances: onStart runs initUser only while it is false and sets
     * it afterwards, and onDestroy resets it so the next instance picks its first screen again.
     */
    private static boolean started = false;
    private NavigationController navigationController;
    private DataSupplier dataSupplier;
    private ServiceModeManager serviceModeManager;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private int drawerSelectExectionDelay = 150;

    public ServerManager getServerManager() {
        return serverManager;
    }

    public DataSupplier getDataSupplier() {
        return dataSupplier;
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    /**
     * Releases the banner ad view and clears started, so a new instance of the activity goes
     * through initUser instead of the later-start check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdView adView = findViewById(R.id.adView);
        adView.destroyDrawingCache();
        adView.destroy();
        started = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are not recreated: onStart's initUser starts the app anew, so no saved screen is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        serviceModeManager = new ServiceModeManager();
        mNavigationDrawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.navigation_drawer);
        // The controller needs the drawer fragment, so the fragment lookup must come first; the
        // drawer then gets the controller back before setUp attaches it to the drawer layout.
        navigationController = new NavigationController(this, mNavigationDrawerFragment, createNavigationalContext());
        mNavigationDrawerFragment.setNavigationController(getNavigationController());
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        // Must run before the service-mode GUI and fab setup below, because it hands the
        // DataSupplier to the controller; on init failure it shows a message and finishes the
        // activity.
        initDataSupplier();
        setupPremiumPurchaseStatus();
        navigationController.setupGuiBasedOnServiceMode();
        navigationController.setupFab();
        setActionBarColor();
        disableUriExposureCheck();
        // Runs last, so the onboarding activity opens on top of a main screen that is already
        // fully set up.
        handleOnboarding();
    }

    private PackingContext createNavigationalContext() {
        return new PackingContext();
    }

    /**
     * Starts OnboardingActivity whenever the onboardingcompleted preference is missing or false;
     * this activity keeps running underneath it.
     */
    private void handleOnboarding() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean completedOnboarding = preferences.getBoolean("onboardingcompleted", false);
        if (!completedOnboarding) {
            startActivity(new Intent(MainActivity.this, OnboardingActivity.class));
        }
    }

    /**
     * Hands a new BillingAgent to the controller, then checks the license; each of the three
     * callbacks ends in initAds, so ads are set up only once billing has answered, whatever the
     * outcome.
     */
    private void setupPremiumPurchaseStatus() {
        final BillingAgent agent = new BillingAgent(this);
        navigationController.setBillingAgent(agent);
        agent.checkAndApplyVersionChanges(MainActivity.this, new CheckLicenseCallback() {
            @Override
            public void checkSuccessful(boolean succeeded) {
                // A failed billing connection is only reported; initAds still runs and decides on
                // ads from the stored paid flag, not from this result.
                if (!succeeded) {
                    AndroidGuiUtil.displayMessage(getApplicationContext(), getString(R.string.failed_to_connect_google_billing_message), Toast.LENGTH_LONG);
                }
                initAds();
            }

            @Override
            public void purchaseIsPending() {
                AndroidGuiUtil.displayMessage(getApplicationContext(), getString(R.string.purchase_is_pending), Toast.LENGTH_LONG);
                initAds();
            }

            @Override
            public void noPurchase() {
                initAds();
            }
        });
    }

    /**
     * On Android N and later, looks up StrictMode.disableDeathOnFileUriExposure by reflection and
     * calls it statically with a null receiver; if the lookup or call throws, the stack trace is
     * printed and startup goes on.
     */
    private void disableUriExposureCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * requireNonNull makes a missing action bar fail at once with a NullPointerException.
     */
    private void setActionBarColor() {
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.branenia_accent_color)));
    }

    /**
     * Public and called from every billing callback; it decides between loading a banner and
     * removing it, based on the paid flag in the default preferences.
     */
    public void initAds() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean paidCustomer = sharedPrefs.getBoolean("branenia.software.reluctant.com.paid", false);

        AdView adView = findViewById(R.id.adView);

        // The paid flag defaults to false, so a missing preference counts as unpaid and a banner
        // is requested.
        if (!paidCustomer) {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(getApplicationContext(), "ADMOB_APP_ID_PLACEHOLDER");
            // Load an ad into the AdMob banner view.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            // Paid users get the banner destroyed, disabled and set to GONE, so it no longer takes
            // any space in the layout.
            adView.destroy();
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The supplier shares this activity's ServiceModeManager and ServerManager, and the controller
     * receives it before init is tried; if init throws, the error is logged, a message is shown
     * and the activity finishes.
     */
    private void initDataSupplier() {
        dataSupplier = new DataSupplier(getApplicationContext());
        dataSupplier.setServiceModeManager(serviceModeManager);
        dataSupplier.setServerManager(serverManager);
        navigationController.setDataSupplier(dataSupplier);
        try {
            dataSupplier.init();
        } catch (final BraneniaBaseException e) {
            Log.e("initDataSupplier", "Failed to init datasupplier, cannot continue");
            AndroidGuiUtil.displayMessage(getApplicationContext(), "Failed to initialize the storage, Branenia cannot continue. Please contact the developer");
            finish();
        }
    }

    /**
     * The first start while started is false goes through initUser; later starts, for example
     * returning from onboarding or the background, only make sure a valid user is still set.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            initUser();
            started = true;
        } else {
            // The short-circuit makes sure getUser() is not null before its name and password are
            // read.
            if (serviceModeManager.getUser() == null ||
                    !AuthorizationUtil.validUser(serviceModeManager.getUser().getUserName(), serviceModeManager.getUser().getPassword())) {
                FragmentManager fm = getSupportFragmentManager();
                navigationController.setFragmentManager(fm);
                // Log in and Create account are used without a user (also while the photo picker or the
                // onboarding is on top), and so is the start while a stored log-in (initUser) loads.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Uses the same NA defaults and validUser check as initUser, so both agree on what
                // counts as a stored log-in.
                boolean storedLogIn = AuthorizationUtil.validUser(sharedPrefs.getString("username", "NA"), sharedPrefs.getString("password", "NA"));
                NavigationController.NavigationName current = NavigationController.getCurrentFragment();
                // For example, with no user set, SHOWALLGEARS on screen and no valid stored
                // log-in, the app moves to LOGIN and locks the drawer and action bar; on LOGIN or
                // CREATENEWUSER nothing changes.
                if (!current.equals(NavigationController.NavigationName.LOGIN) && !current.equals(NavigationController.NavigationName.CREATENEWUSER) && !storedLogIn){
                    NavigateToLogin navigateToLogin = new NavigateToLogin();
                    navigationController.navigateTo(NavigationController.NavigationName.LOGIN, navigateToLogin, null);
                    AndroidGuiUtil.disableNavigationDrawerAndActionBar(this, mNavigationDrawerFragment, Objects.requireNonNull(getSupportActionBar()));
                }
            }
        }
    }

    /**
     * Picks the first screen: a valid stored name and password start an asynchronous user load, an
     * empty user store opens account creation, and anything else opens login with the views
     * re-enabled.
     */
    private void initUser() {
        FragmentManager fm = getSupportFragmentManager();
        navigationController.setFragmentManager(fm);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userName = sharedPrefs.getString("username", "NA");
        String password = sharedPrefs.getString("password", "NA");
        if (AuthorizationUtil.validUser(userName, password)) {
            // The drawer and action bar stay disabled behind a progress bar until onTaskCompleted
            // or onTaskFailed re-enables them.
            AndroidGuiUtil.disableFragmentViewAndShowProgressBar(mNavigationDrawerFragment, getSupportActionBar(), this, getString(R.string.loading_user_in_progress));
            // Passes this activity as the OnTaskCompleted listener, so the result of the load
            // comes back to onTaskCompleted.
            dataSupplier.getUser(this, userName, password);
        } else if (isDatabaseEmpty()) {
            NavigateToShowCreateAccount navigateTo = new NavigateToShowCreateAccount();
            navigationController.navigateTo(NavigationController.NavigationName.CREATENEWUSER, navigateTo, null);
        } else {
            NavigateToLogin navigateToLogin = new NavigateToLogin();
            navigationController.navigateTo(NavigationController.NavigationName.LOGIN, navigateToLogin, null);
            AndroidGuiUtil.enableFragmentViewHideProgressBar(mNavigationDrawerFragment, getSupportActionBar(), this);
        }
    }

    /**
     * A null list and an empty list both count as empty, which sends a fresh install to account
     * creation instead of login.
     */
    private boolean isDatabaseEmpty() {
        return dataSupplier.getUsers() == null || dataSupplier.getUsers().size() == 0;
    }

    /**
     * Chooses the target by comparing the tapped row's text with the section title strings, not by
     * position; the first match wins, and text that matches no title does nothing. The cast needs
     * the row view to be a TextView.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, View incomingView) {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment manager and activity are handed to the controller again before every
        // navigation from the drawer.
        navigationController.setFragmentManager(fm);
        navigationController.setActivity(this);
        TextView incomingTextView = (TextView) incomingView;
        if (incomingTextView.getText().equals(getString(R.string.title_section1))) {
            NavigateToShowAllGear navigateTo = new NavigateToShowAllGear();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLGEARS, navigateTo, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section2))) {
            NavigateToShowAllLists navigateTo = new NavigateToShowAllLists();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, navigateTo, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section3))) {
            NavigateToPacking navigateTo = new NavigateToPacking();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWPACKING, navigateTo, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section4))) {
            NavigateToSharedLists navigateTo = new NavigateToSharedLists();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWSHAREDLISTS, navigateTo, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section9))) {
            NavigateToShowGlobalSearch navigateTo = new NavigateToShowGlobalSearch();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWGLOBALSEARCH, navigateTo, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section5))) {
            NavigateToShowTutorial navigateToTutorial = new NavigateToShowTutorial();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWTUTORIAL, navigateToTutorial, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section6))) {
            NavigateToShowSettings navigateToSettings = new NavigateToShowSettings();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWSETTINGS, navigateToSettings, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section7))) {
            // Logout asks for confirmation first; declining leaves the session as it is.
            handleLogoutConfirmation();
        } else if (incomingTextView.getText().equals(getString(R.string.title_section10))) {
            NavigateToCustomize navigateToCustomize = new NavigateToCustomize();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWCUSTOMIZE, navigateToCustomize, null);
        } else if (incomingTextView.getText().equals(getString(R.string.title_section8))) {
            // We have to check for ongoing database saves before exit, so no works are cancelled
            // mid-execution, leaving the database in inconsistent state.
            if (dataSupplier.isDatabaseSaveInProgress()) {
                getNavigationDrawerFragment().closeDrawer();
                AndroidGuiUtil.disableFragmentViewAndShowProgressBar(mNavigationDrawerFragment, getSupportActionBar(), this, getString(R.string.saving_to_database_in_progress));
                // The wait runs on the executor while the progress bar stays up; the process ends
                // only once no save is in progress.
                waitForDataStorageToFinish();
                // Clears Glide's in-memory image cache on the UI thread while the background wait
                // goes on.
                Glide.get(this).clearMemory();
            } else {
                NavigateToExit navigateToExit = new NavigateToExit();
                navigationController.navigateTo(NavigationController.NavigationName.EXIT, navigateToExit, null);
            }
        }
    }

    /**
     * Polls isDatabaseSaveInProgress every 10 ms on the single executor thread; the System.exit(1)
     * sits in finally, so the process ends even if the sleep is interrupted or the check throws.
     */
    private void waitForDataStorageToFinish() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (dataSupplier.isDatabaseSaveInProgress()) {
                        Log.d("wait", "Waiting for data persistence to finish...");
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.exit(1);
                }
            }
        });
    }

    /**
     * The positive button cancels the dialog and then runs performLogout; the negative button only
     * cancels it.
     */
    private void handleLogoutConfirmation() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                performLogout();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        AndroidGuiUtil.createConfirmationDialog(getResources().getString(R.string.confirm), getResources().getString(R.string.logoutmessage), this,
                true, dialogClickListener, negativeListener).show();
    }

    /**
     * The drawer and action bar are locked before login is shown, so no other screen can be
     * reached from the drawer until a user logs in again.
     */
    private void performLogout() {
        // The session ends with the log out: no user is left for the screens after it.
        serviceModeManager.setUser(null);
        AndroidGuiUtil.disableNavigationDrawerAndActionBar(this, mNavigationDrawerFragment, Objects.requireNonNull(getSupportActionBar()));
        NavigateToLogin navigateToLogin = new NavigateToLogin();
        navigationController.navigateTo(NavigationController.NavigationName.LOGIN, navigateToLogin, null);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Resets the action bar to standard navigation mode and shows its title; it is called only
     * from onCreateOptionsMenu while the drawer is closed.
     */
    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Returns true only while the drawer is closed, after restoring the action bar, so the options
     * menu is displayed; with the drawer open it returns false and no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return false;
    }


    /**
     * Acts only on GETUSER results and ignores every other operation. It first removes the
     * progress bar shown by initUser, then picks create-gear, welcome or login depending on the
     * loaded user, any pending file and the stored password.
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult onTaskCompletedResult) {
        if (onTaskCompletedResult.getOperation() == DataOperations.GETUSER) {
            AndroidGuiUtil.enableFragmentViewHideProgressBar(mNavigationDrawerFragment, getSupportActionBar(), this);
            User returnedUser = (User) onTaskCompletedResult.getResult();
            if (returnedUser != null) {
                // A pending file takes priority, and its URI string is passed to the create-gear
                // screen under the fileLocation key.
                if (selectedfile != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fileLocation", selectedfile.toString());
                    NavigateToShowCreateNewGear navigateTo = new NavigateToShowCreateNewGear();
                    navigationController.navigateTo(NavigationController.NavigationName.CREATENEWGEAR, navigateTo, bundle);
                    // Cleared after use, so the next user load does not open the create-gear
                    // screen again.
                    selectedfile = null;
                } else if (verifyStoredUserPasswordWithDatabase(returnedUser)) {
                    serviceModeManager.setUser(returnedUser);
                    NavigateToShowWelcome navigateToWelcome = new NavigateToShowWelcome();
                    navigationController.navigateTo(NavigationController.NavigationName.SHOWWELCOME, navigateToWelcome, null);
                } else {
                    NavigateToLogin navigateToLogin = new NavigateToLogin();
                    navigationController.navigateTo(NavigationController.NavigationName.LOGIN, navigateToLogin, null);
                    AndroidGuiUtil.displayMessage(getApplicationContext(), "The user could not be found, or the password stored in settings was incorrect, please try again");
                }
                // The drawer's user status is refreshed in each non-null branch, including the one
                // where the password check fails.
                navigationController.updateNavigationDrawerUserStatus();
            } else {
                NavigateToLogin navigateToLogin = new NavigateToLogin();
                navigationController.navigateTo(NavigationController.NavigationName.LOGIN, navigateToLogin, null);
                AndroidGuiUtil.displayMessage(getApplicationContext(), "The user could not be found, please try again");
            }
        }
    }

    /**
     * Reads the stored password preference, defaulting to NA, and passes it with the loaded user's
     * password to hasValidHashedCredentials; the result decides between the welcome and login
     * screens.
     */
    private boolean verifyStoredUserPasswordWithDatabase(User newlyLoadedUser) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String passwordPreference = sharedPrefs.getString("password", "NA");
        return AuthorizationUtil.hasValidHashedCredentials(newlyLoadedUser.getPassword(), passwordPreference);
    }

    /**
     * Logs the failure, shows a server or database message depending on the current ServiceMode,
     * then re-enables the views and drawer touch that initUser disabled, so the user is not left
     * behind a progress bar.
     */
    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(this.getClass().toString(), "++++onTaskFailed()");
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getApplicationContext(), "There was a problem reaching the server...");
        } else {
            AndroidGuiUtil.displayMessage(getApplicationContext(), "There was a problem retrieving your data from the database...");
        }
        AndroidGuiUtil.enableFragmentViewHideProgressBar(mNavigationDrawerFragment, getSupportActionBar(), this);
        mNavigationDrawerFragment.enableUserTouch();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does the controller handle
        // the back press.
        if (getNavigationDrawerFragment().isDrawerOpen()){
            getNavigationDrawerFragment().closeDrawer();
        } else {
            navigationController.backPressed();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void homeActionBarAction(MenuItem item) {
        // Opens the welcome screen only while the supplier's ServiceModeManager holds a user;
        // otherwise the press is logged and ignored.
        if (dataSupplier.getServiceModeManager().getUser() != null) {
            NavigateToShowWelcome navigateToWelcome = new NavigateToShowWelcome();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWWELCOME, navigateToWelcome, null);
        } else {
            Log.i("homeActionBarAction", "User pressed home, but no user was set, ignoring....");
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void searchActionBarAction(MenuItem item) {
        // Uses the same user check as the home action, then opens the global search screen.
        if (dataSupplier.getServiceModeManager().getUser() != null) {
            NavigateToShowGlobalSearch navigateToSearch = new NavigateToShowGlobalSearch();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWGLOBALSEARCH, navigateToSearch, null);
        } else {
            Log.i("homeActionBarAction", "User pressed home, but no user was set, ignoring....");
        }
    }

}
