/*
 * Routes the app between its screens: navigateTo records the target name in a static field, asks a
 * NavigationalTransaction to build a fragment, pushes a NavigationContext onto a bounded back list
 * and replaces whatever is in R.id.container. backPressed walks that list in reverse, falling back
 * to the welcome screen or an exit dialog, and runs under a static semaphore. The floating action
 * button has one listener that checks the last recorded name and either navigates onward or
 * forwards to the visible fragment's performFabAction. setFragmentManager and setupFab must run
 * before the first navigateTo, since it uses both the fragment manager and the fab.
 */
package com.melvitix.software.branenia.presentation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.BillingAgent;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.context.PackingContext;
import com.melvitix.software.branenia.presentation.controllers.CreateANewListFragment;
import com.melvitix.software.branenia.presentation.controllers.CreateNewGearFragment;
import com.melvitix.software.branenia.presentation.controllers.EditAccountInformationFragment;
import com.melvitix.software.branenia.presentation.controllers.EditGearFragment;
import com.melvitix.software.branenia.presentation.controllers.EditListFragment;
import com.melvitix.software.branenia.presentation.controllers.NavigationDrawerFragment;
import com.melvitix.software.branenia.presentation.controllers.PackingFragment;
import com.melvitix.software.branenia.presentation.controllers.ShowListFragment;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;
import com.melvitix.software.branenia.presentation.navigation.NavigateToCreateNewList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToEditAccount;
import com.melvitix.software.branenia.presentation.navigation.NavigateToEditGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToEditList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToLogin;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShareList;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowCreateAccount;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowCreateNewGear;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowWelcome;
import com.melvitix.software.branenia.service.BillingAware;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ResultUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;

/**
 * Controls the navigation between different fragments, either through transactions
 * created from a NavigationTransaction or an already created fragment. Used as a
 * wrapper around the parent activity and delegates requests to it.
 */
public class NavigationController implements DataHandler, BillingAware {
    /**
     * Names each screen; the name also serves as the fragment tag passed to replace, which is why
     * the fab handler finds fragments with findFragmentByTag(name.toString()).
     */
    public enum NavigationName {
        SHOWALLLISTS, SHOWALLGEARS, SHOWSETTINGS, SHOWGEAR, SHOWLIST, CREATENEWLIST, CREATENEWGEAR, SHOWPACKING, EDITGEAR,
        EDITLIST, LOGIN, SHOWWELCOME, SHOWSHARELIST, SHOWSHAREDLISTS, SHOWSEARCH, SHOWGLOBALSEARCH, EXIT, NONE,
        SHOWIMAGE, SHOWACCOUNT, SHOWLISTDATATAB, SHOWLISTGEARTAB, CREATENEWLISTGEARTAB, CREATENEWLISTDATATAB, EDITLISTGEARTAB,
        EDITLISTDATATAB, SHOWTUTORIAL, EDITACCOUNT, CREATENEWUSER, SHOWLOADING, SHOWNAVIGATIONDRAWER, SHOWCUSTOMIZE
    }

    /**
     * Preference key read in the constructor; when it was never written the default true turns
     * delete confirmation on.
     */
    private final String DELETE_CONFIRMATION = "confirmdelete";
    /**
     * Static, so the current screen name is shared by every controller instance and readable from
     * the static getCurrentFragment and handleTaskResult; navigateTo sets it before the new
     * fragment is even built.
     */
    private static NavigationName lastNavigationalName = NavigationName.NONE;
    /**
     * Back history, oldest first; the tail is the newest entry and is read with peekLast and
     * pollLast.
     */
    private final LinkedList<NavigationContext> backList = new LinkedList<>();
    /**
     * One permit with fair ordering, so at most one backPressed runs at a time across all
     * instances and waiting calls proceed in arrival order.
     */
    private final static Semaphore onBackPressedSemaphore = new Semaphore(1, true);
    /**
     * clearAndAddToBackStack trims while the size is at least this limit, so after every push the
     * list holds at most five entries.
     */
    private final int backStackLimit = 6;
    private FragmentManager fragmentManager;
    private AppCompatActivity parentActivity;
    private DataSupplier dataSupplier;
    private BillingAgent billingAgent;
    private final PackingContext packingContext;
    private FloatingActionButton fab;
    /**
     * Static: the last value set through any instance applies to all of them.
     */
    private static boolean deleteConfirmation;
    private final NavigationDrawerFragment drawerFragment;
    /**
     * Read only by backPressed, where false turns the press into a logged no-op; toggled by
     * disableBackAction and enableBackAction.
     */
    private boolean allowBackNavigation = true;

    /**
     * Creates a controller for this context
     *
     * @param parentActivity the parent activity
     */
    public NavigationController(AppCompatActivity parentActivity, NavigationDrawerFragment fragment, PackingContext packContext) {
        this.parentActivity = parentActivity;
        // The stored preference decides the initial confirmation flag. The fragment manager, fab,
        // data supplier and billing agent are not set here but come later from their setters and
        // setupFab.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity.getApplicationContext());
        boolean autodeletelist = sharedPreferences.getBoolean(DELETE_CONFIRMATION, true);
        drawerFragment = fragment;
        this.setDeleteConfirmation(autodeletelist);
        packingContext = packContext;
    }
    public PackingContext getPackingContext(){
        return packingContext;
    }

    public NavigationDrawerFragment getDrawerFragment(){
        return this.drawerFragment;
    }

    /* Checks if navigation drawer is open or not */
    public boolean isDrawerOpen() {
        // The cast requires the parent activity to be a MainActivity, otherwise it throws
        // ClassCastException; the drawer is read from the activity, not from the drawerFragment
        // field.
        MainActivity activity = (MainActivity) parentActivity;
        return activity.getNavigationDrawerFragment().isDrawerOpen();
    }

    /* Shows action bar */
    public void showActionBar() {
        // requireNonNull makes a missing support action bar fail with NullPointerException instead
        // of doing nothing.
        Objects.requireNonNull(parentActivity.getSupportActionBar()).show();
    }

    /* Hides action bar */
    public void hideActionBar() {
        // Same requirement as showActionBar: the activity must have a support action bar.
        Objects.requireNonNull(parentActivity.getSupportActionBar()).hide();

    }

    /**
     * Sets if delete should ask for confirmation before deleting items
     *
     * @param autoDelete true to ask for confirmation, false to delete directly
     */
    public void setDeleteConfirmation(boolean autoDelete) {
        // Writes the static field, so the setting outlives this instance and is seen by every
        // other controller.
        NavigationController.deleteConfirmation = autoDelete;
    }

    /**
     * Gets if deletes should ask for confirmation before deleting items
     *
     * @return true to ask for confirmation, false to delete directly
     */
    public boolean getDeleteConfirmation() {
        return deleteConfirmation;
    }

    /**
     * Used to disable back navigation, for example while displaying a dialog
     */
    public void disableBackAction() {
        this.allowBackNavigation = false;
    }

    /**
     * Used to enable back navigation
     */
    public void enableBackAction() {
        this.allowBackNavigation = true;
    }

    @Override
    public void setBillingAgent(BillingAgent billingAgent) {
        // Supplied through the BillingAware interface; the controller only stores it and hands it
        // out through getBillingAgent.
        this.billingAgent = billingAgent;
    }

    /**
     * Returns the billing agent for all billing related purposes
     *
     * @return the billing agent
     */
    public BillingAgent getBillingAgent() {
        return this.billingAgent;
    }

    /*
    This method initiate fab and set listener to it
     */
    public void setupFab() {
        // Must run after the layout containing R.id.fab is inflated; every fab method in this
        // class dereferences this field.
        fab = parentActivity.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("FAB pressed");
                // Each branch below re-reads getCurrentFragment, and a branch that navigates
                // changes that name, so a later branch can also match during the same click; the
                // visibility checks in those later branches decide whether anything more happens.
                if (NavigationController.getCurrentFragment() == NavigationName.SHOWALLGEARS) {
                    // Reads the arguments of the newest back list entry. When the
                    // add_gear_to_pack_list value is the string "true", the fab goes back to
                    // packing and turns the select-from-packing flag off; any other value, or no
                    // arguments, opens gear creation.
                    Bundle b = backList.peekLast().getFragment().getArguments();
                    if (b != null && Objects.equals(b.getString(parentActivity.getString(R.string.add_gear_to_pack_list)), "true")) {
                        NavigateToPacking packing = new NavigateToPacking();
                        navigateTo(NavigationName.SHOWPACKING, packing, null);
                        getPackingContext().setSelectFromPacking(false);
                    } else {
                        NavigateToShowCreateNewGear createNewGear = new NavigateToShowCreateNewGear();
                        //Navigate to creategear fragment
                        navigateTo(NavigationName.CREATENEWGEAR, createNewGear, null);
                    }
                }

                if (NavigationController.getCurrentFragment() == NavigationName.SHOWALLLISTS) {
                    NavigateToCreateNewList createNewList = new NavigateToCreateNewList();
                    //Navigate to createList fragment
                    navigateTo(NavigationName.CREATENEWLIST, createNewList, null);
                }

                //Basically switch(getActivefragment)
                if (NavigationController.getCurrentFragment() == NavigationName.SHOWGEAR) {
                    //Get gear and put in the bundle to edit the same gear
                    TextView gearIdView = parentActivity.findViewById(R.id.textView_ShowGear_id);
                    Bundle editBundle = new Bundle();
                    // The edit screen receives the gear id under key "id", taken as text from the
                    // id view on the shown gear screen.
                    editBundle.putString("id", gearIdView.getText().toString());
                    NavigateToEditGear editGear = new NavigateToEditGear();
                    //Navigate to editgear
                    navigateTo(NavigationName.EDITGEAR, editGear, editBundle);
                }

                if (NavigationController.getCurrentFragment() == NavigationName.SHOWLIST) {
                    //Get list and put in the bundle to edit the same list
                    TextView listidtextview = parentActivity.findViewById(R.id.textview_showlist_id);
                    Bundle b = new Bundle();
                    b.putString("id", listidtextview.getText().toString());
                    // Finds the list fragment by its tag so the edit screen is given the same
                    // active tab index under the bundle_active_tab key.
                    ShowListFragment sl = (ShowListFragment) parentActivity.getSupportFragmentManager()
                            .findFragmentByTag(NavigationName.SHOWLIST.toString());
                    b.putInt(parentActivity.getString(R.string.bundle_active_tab), sl.getActiveTab());
                    NavigateToEditList editList = new NavigateToEditList();
                    //Navigate to editList fragment
                    navigateTo(NavigationName.EDITLIST, editList, b);
                }

                if (NavigationController.getCurrentFragment() == NavigationName.SHOWPACKING) {
                    Bundle b = new Bundle();
                    PackingFragment p = (PackingFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.SHOWPACKING.toString());
                    // Acts only when the packing fragment is found and visible; the service mode
                    // comes from the data supplier, which must be set by then.
                    if (p != null && p.isVisible()) {
                        // When every item is packed, the fab clears the pack list. Otherwise the
                        // user shares the list in server mode, or is sent to pick gear to add.
                        if (p.isAreAllItemsPacked()) {
                            //If all packed i.e showing clear list icon,just clear the list
                            p.confirmClearPacklist();
                        }
                        else if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {

                            //if server mode,show share list
                            b.putString("id", p.currentList.getListId());
                            // The share screen gets the current list's id under key "id".
                            NavigateToShareList shareList = new NavigateToShareList();
                            //Navigate to share list fragment
                            navigateTo(NavigationName.SHOWSHARELIST, shareList, b);
                        } else {

                            //Else go to add gear page
                            p.selectGearToAdd();
                        }
                    }

                }

                // The editing and creating screens keep their own save logic; the fab only
                // forwards to performFabAction on the fragment found by tag, and only if that
                // fragment is visible.
                if (NavigationController.getCurrentFragment() == NavigationName.EDITLIST) {
                    EditListFragment p = (EditListFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.EDITLIST.toString());
                    if (p != null && p.isVisible()) {
                        p.performFabAction();
                    }
                }
                if (NavigationController.getCurrentFragment() == NavigationName.CREATENEWLIST) {
                    CreateANewListFragment p = (CreateANewListFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.CREATENEWLIST.toString());
                    if (p != null && p.isVisible()) {
                        p.performFabAction();
                    }
                }
                if (NavigationController.getCurrentFragment() == NavigationName.CREATENEWGEAR) {
                    CreateNewGearFragment p = (CreateNewGearFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.CREATENEWGEAR.toString());
                    if (p != null && p.isVisible()) {
                        p.performFabAction();
                    }
                }
                if (NavigationController.getCurrentFragment() == NavigationName.EDITGEAR) {
                    EditGearFragment p = (EditGearFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.EDITGEAR.toString());
                    if (p != null && p.isVisible()) {
                        p.performFabAction();
                    }
                }

                if (NavigationController.getCurrentFragment() == NavigationName.SHOWACCOUNT) {

                    // On the account screen the fab opens account editing with no arguments.
                    NavigateToEditAccount navigateToEditAccount = new NavigateToEditAccount();
                    navigateTo(NavigationName.EDITACCOUNT, navigateToEditAccount, null);
                }

                if (NavigationController.getCurrentFragment() == NavigationName.EDITACCOUNT) {
                    EditAccountInformationFragment p = (EditAccountInformationFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(NavigationName.EDITACCOUNT.toString());
                    if (p != null && p.isVisible()) {
                        p.performFabAction();
                    }
                }

                /*
                Fab action for create new account in Login page
                 */
                if (NavigationController.getCurrentFragment() == NavigationName.LOGIN) {

                    // Opens the account creation screen with no arguments; backPressed later sends
                    // CREATENEWUSER back to LOGIN.
                    NavigateToShowCreateAccount navigateToCreateNewUser = new NavigateToShowCreateAccount();
                    navigateTo(NavigationName.CREATENEWUSER, navigateToCreateNewUser, null);
                }
            }
        });
    }

    /**
     * Returns the name recorded by the latest navigateTo, which changes before the replace
     * transaction is committed, so it can name a screen that is not on display yet.
     */
    public static NavigationName getCurrentFragment() {
        return lastNavigationalName;
    }

    /**
     * Updates the parent activity to be used
     *
     * @param parentActivity the new activity used
     */
    public void setActivity(AppCompatActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Performs a navigation operation
     *
     * @param currentName           the name of the fragment, used for naming back stack
     * @param transaction the navigation transaction
     * @param bundle      the bundle to transfer arguments, or null if no arguments are to
     *                    be transferred
     */
    public void navigateTo(NavigationName currentName, NavigationalTransaction transaction, Bundle bundle) {
        // Recorded first, so code running while the transaction builds the fragment already sees
        // the new name.
        lastNavigationalName = currentName;

        // Define configuration for this transaction
        this.setActionbarTitle("");
        // The title is blanked first so the previous screen's title does not carry over; the
        // configuration is then built for this controller and activity.
        NavigationalTransaction.NavigationConfiguration configuration = transaction
                .getTransactionConfiguration(this, parentActivity);
        // A null bundle leaves the configuration's own bundle alone, but the same argument, null
        // included, is then set as the fragment's arguments.
        if (bundle != null) {
            configuration.setBundle(bundle);
        }

        //Create the nav transaction
        Fragment fragment = null;
        try {
            fragment = transaction.createTransaction(configuration);
        } catch (NotConfiguredException ex) {
            ex.printStackTrace();
        }
        //Add arguments to the fragment
        fragment.setArguments(bundle);

        // Pushes the entry onto the back list first, then commits the replace.
        performFragmentReplaceAndBackHandling(new NavigationContext(currentName, transaction, fragment));

        hideKeyboard();

        // Every navigation re-enables the fab, undoing any earlier disableFab.
        enableFab();
    }

    public void hideKeyboard() {
        //always hide keyboard
        View view = parentActivity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // A missing input method service shows up as NullPointerException from
                // requireNonNull and is logged, not rethrown.
                Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (NullPointerException e) {
                Log.e("hideKeyboard", "Failed to hide keyboard");
            }
        }
    }

    private void performFragmentReplaceAndBackHandling(NavigationContext context) {
        // The back list is updated before the replace, so it already reflects the new screen while
        // commit is still pending, since the fragment manager applies commits asynchronously.
        clearAndAddToBackStack(context);

        // Replace the fragment
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag is the enum name, the same key that the fab handler and the other lookups use.
        fragmentTransaction.replace(R.id.container, context.getFragment(), context.getNavigationName().toString()).commit();
    }

    public void backPressed() {

        try {
            // Blocks until the single permit is free; the finally block gives it back on every
            // path, after navigation or after showing the dialog.
            onBackPressedSemaphore.acquire();
            Log.d("backPressed", "onBackPressedSemaphore acquired");

            hideKeyboard();

            // LOGIN and CREATENEWUSER are handled before the back list is consulted, so their back
            // behaviour is fixed whatever the list holds.
            if (allowBackNavigation) {
                //If in login navigate back to exit dialog
                if (getCurrentFragment().equals(NavigationName.LOGIN)) {
                    //pop-up exit dialog
                    handleExitRequest();
                }
                //If in create/register new user view navigate back to log in page
                else if (getCurrentFragment().equals(NavigationName.CREATENEWUSER)) {
                    NavigateToLogin navigateToLogin = new NavigateToLogin();
                    navigateTo(NavigationName.LOGIN, navigateToLogin, null);
                }

                /*
                 * Condition when backList contains at most one element
                 * Navigate back to the welcome view when not already there
                 * Pop-up exit app dialog when back pressed in the welcome view
                 */
                else if (backList.size() <= 1) {
                    // With one entry or none there is nothing older to return to: on the welcome
                    // screen the exit dialog opens, anywhere else the user goes to welcome.
                    if (getCurrentFragment().equals(NavigationName.SHOWWELCOME)) {
                        //pop-up exit dialog
                        handleExitRequest();
                    } else {
                        // History is cleared so welcome becomes the new root; the navigateTo below
                        // then pushes it as the only entry if its fragment allows back.
                        backList.clear();
                        NavigateToShowWelcome navigateToWelcome = new NavigateToShowWelcome();
                        navigateTo(NavigationName.SHOWWELCOME, navigateToWelcome, null);
                    }
                } else {
                    // Two or more entries: step back to the previous screen.
                    performBackNavigationOperation();
                }
            } else {
                Log.w("backPressed()", "Back pressed but back navigation is not allowed, ignoring");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            onBackPressedSemaphore.release();
            Log.d("backPressed", "onBackPressedSemaphore released");
        }
    }

    /**
     * Shows a cancellable confirmation dialog. Confirming closes it and ends the whole process
     * with System.exit(1); the other button only closes it.
     */
    private void handleExitRequest() {
        //pop-up exit dialog
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                System.exit(1);
            }
        };
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        // Title and message come from the confirm and exit_message string resources.
        Resources resources = parentActivity.getResources();
        AndroidGuiUtil.createConfirmationDialog(resources.getString(R.string.confirm)
                , resources.getString(R.string.exit_message), parentActivity, true, positiveClick, negativeClick).show();
    }

    /**
     * backPressed operation helper method
     */
    private void performBackNavigationOperation() {
        // If the newest entry is the screen now shown, it is dropped first so the pollLast below
        // returns the screen before it. For example, with [A, B] while B is shown, B is dropped, A
        // is polled and shown, and because the list is then empty clearAndAddToBackStack pushes A
        // again.
        this.removeRedundantFragment();

        NavigationContext back = backList.pollLast();

        // Packing is rebuilt from a fresh NavigateToPacking without arguments rather than from the
        // stored transaction.
        if (back.getNavigationName().equals(NavigationName.SHOWPACKING)) {
            NavigateToPacking packing = new NavigateToPacking();
            navigateTo(NavigationName.SHOWPACKING, packing, null);
        } else {
            // Other screens reuse the stored fragment's own arguments, or a new bundle, with the
            // clear-active-tab key removed and the fragment_back_pressed_arg key set to "true".
            Bundle backbundle = back.getFragment().getArguments();
            if (backbundle == null) {
                backbundle = new Bundle();
            } else
                backbundle.remove(parentActivity.getString(R.string.bundle_clear_active_tab_text));
            backbundle.putString(parentActivity.getString(R.string.fragment_back_pressed_arg), Boolean.toString(true));
            this.navigateTo(back.getNavigationName(), back.getNavigationalTransaction(), backbundle);
            // The polled entry is emptied after navigation; navigateTo has already wrapped a new
            // fragment in a new entry.
            back.clear();
        }
    }

    // Drops the top back stack entry when it is the fragment currently shown
    @Deprecated
    private void removeRedundantFragment() {
        // Requires a non-empty back list and a top fragment implementing Navigable; the names are
        // compared as strings.
        NavigationContext back = backList.peekLast();
        Fragment containerFragment = back.getFragment();
        if (containerFragment != null && NavigationController.getCurrentFragment().toString().equals(((Navigable) containerFragment)
                .getNavigationName().toString())) {
            backList.pollLast();
        }
    }

    /**
     * Adds navigation entry into back stack
     */
    private void clearAndAddToBackStack(NavigationContext newEntry) {

        // A new entry is pushed only if its fragment reports backAllowed and, when there is a top
        // entry, its name differs from the top's name, so navigating twice to the same screen
        // leaves a single entry. The new fragment must implement Navigable or the cast throws.
        NavigationContext top = backList.peekLast();
        Fragment currentFragment;
        if (top != null)
            currentFragment = top.getFragment();
        else
            currentFragment = null;

        // Check for back restrictions
        if (currentFragment != null) {
            // Only add to backstack if the name is unique, don't attempt to
            // clear the stack - the backPressed()
            // operation should be prevented as appropriate
            if (!newEntry.getNavigationName().toString().equals(top.getNavigationName().toString()) &&
                    ((Navigable) newEntry.getFragment()).backAllowed()) {
                //Allow this fragment to be in the stack, as back navigation is allowed
                backList.add(newEntry);
            }
        } else {
            //Allow this fragment to be in the stack, as back navigation is allowed
            if (((Navigable) newEntry.getFragment()).backAllowed())
                backList.add(newEntry);
        }
        // Drops the oldest entries first: with five entries a push makes six, the loop removes
        // one, and five remain.
        while (backList.size() >= backStackLimit) {
            backList.pollFirst();
        }
        Log.i("+++++++Stacksize", String.valueOf(backList.size()));
    }

    public void setActionbarTitle(String newTitle) {
        // Requires a support action bar; getSupportActionBar returns null without one.
        ActionBar bar = parentActivity.getSupportActionBar();
        bar.setTitle(newTitle);
    }

    /**
     * Disables the fab
     */
    public void disableFab() {
        // This and the other fab methods require setupFab to have run first.
        fab.setEnabled(false);
    }

    /**
     * Enables the fab
     */
    public void enableFab() {
        fab.setEnabled(true);
    }

    /**
     * Hides fab from current fragment.
     */
    public void hideFab() {
        fab.setVisibility(View.INVISIBLE);
    }

    /**
     * Display fab in current fragment.
     */
    public void showFab() {
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the fab drawable and enables it
     *
     * @param drawable icon for fab
     */
    public void setFab(Drawable drawable) {
        fab.setImageDrawable(drawable);
        fab.setEnabled(true);
        // The tint is always the app accent colour, read from resources through the application
        // context.
        fab.setBackgroundTintList(ColorStateList.valueOf(
                parentActivity.getApplicationContext().getResources().getColor(R.color.branenia_accent_color)));
    }

    /**
     * Sets the fab drawable and enables it, the color of the button will be the
     * given color.
     *
     * @param drawable    icon for fab
     * @param colorResult color to use when displaying the fab
     */
    public void setFab(Drawable drawable, int colorResult) {
        fab.setImageDrawable(drawable);
        fab.setEnabled(true);
        // colorResult is used as an already resolved colour value, not a resource id, because it
        // goes straight into ColorStateList.valueOf.
        fab.setBackgroundTintList(ColorStateList.valueOf(colorResult));
    }


    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        // Supplied through the DataHandler interface; the fab handler, the drawer update and the
        // drawer list all read the service mode through it.
        this.dataSupplier = dataSupplier;
    }

    public DataSupplier getDataSupplier() {
        return dataSupplier;
    }


    public void setFragmentManager(FragmentManager fragmentManager) {
        // Must be set before the first navigateTo, which begins its transactions on this manager.
        this.fragmentManager = fragmentManager;
    }

    public void updateNavigationDrawerUserStatus() {
        // Reads the cached name under the literal key "username", defaulting to "NA", and the
        // display mode flag under "servermode", defaulting to false.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(parentActivity.getApplicationContext());
        String savedUsername = sharedPref.getString(
                "username", "NA");
        boolean isServerMode = sharedPref.getBoolean("servermode", false);
        TextView statusTextView = parentActivity.findViewById(R.id.textviewServerStatus);
        TextView usernameTextView = parentActivity.findViewById(R.id.textviewLoggedInUser);
        // The data supplier must be set; with no current user nothing in the drawer changes and an
        // error is logged.
        User user = this.getDataSupplier().getServiceModeManager().getUser();
        if (user != null) {
            //Set user name and profile image in navigation fragment
            String imagePath = user.getImage();
            ImageView profileView = parentActivity.findViewById(R.id.profile_image_navigation_drawer);
            // Uses the default user image when the path is null, the file does not exist, or
            // loading throws.
            if (imagePath != null && new File(imagePath).exists()) {
                try {
                    profileView.setImageBitmap(ImageUtil.getImageFromFileSystem(parentActivity.getApplicationContext()
                            .getContentResolver(), Uri.fromFile(new File(imagePath))));

                } catch (IOException | NullPointerException e) {
                    Log.e("addImage", "Could not find image");
                    profileView.setImageDrawable(parentActivity.getResources().getDrawable(R.mipmap.branenia_default_user_image));
                }
            } else {
                profileView.setImageDrawable(parentActivity.getResources().getDrawable(R.mipmap.branenia_default_user_image));
            }
            String userAccount = user.getUserName();
            // When the cached name differs from the user's name, the drawer shows the user's name
            // and the settings_username preference is rewritten with commit, which writes
            // synchronously; otherwise the cached name is shown.
            if (!savedUsername.equals(userAccount)) {
                usernameTextView.setText("");
                usernameTextView.setText(user.getUserName());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(parentActivity.getString(R.string.settings_username));
                editor.putString(parentActivity.getString(R.string.settings_username), user.getUserName());
                editor.commit();
            } else {
                usernameTextView.setText("");
                usernameTextView.setText(savedUsername);
            }
            // The status line follows the saved preference flag, not the service mode manager that
            // updateNavigationDrawer consults.
            if (isServerMode) {
                statusTextView.setText("");
                statusTextView.setText(parentActivity.getString(R.string.server_mode_prefix) + " Server");
            } else {
                statusTextView.setText("");
                statusTextView.setText(parentActivity.getString(R.string.server_mode_prefix) + " Local");
            }
        } else
            Log.e("++++++", "Failed to recreate activity, user object was null");
    }

    public void setupGuiBasedOnServiceMode() {
        ListView navigationList = parentActivity.findViewById(R.id.navigationList);
        // Rebuilds the drawer entries for the current service mode; call it again after the mode
        // changes.
        updateNavigationDrawer(navigationList);
    }

    private void updateNavigationDrawer(ListView navigationList) {
        String[] titles;
        // Server mode builds eight drawer entries; every other mode builds nine, with
        // title_section10 and title_section9 in place of title_section4, so from the fourth
        // position on the entries differ between the modes.
        if (this.dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            titles = new String[]{parentActivity.getString(R.string.title_section1), parentActivity.getString(R.string.title_section2), parentActivity.getString(R.string.title_section3),
                    parentActivity.getString(R.string.title_section4), parentActivity.getString(R.string.title_section5), parentActivity.getString(R.string.title_section6),
                    parentActivity.getString(R.string.title_section7), parentActivity.getString(R.string.title_section8)};
        } else {
            titles = new String[]{parentActivity.getString(R.string.title_section1), parentActivity.getString(R.string.title_section2), parentActivity.getString(R.string.title_section3),
                    parentActivity.getString(R.string.title_section10), parentActivity.getString(R.string.title_section9), parentActivity.getString(R.string.title_section5),
                    parentActivity.getString(R.string.title_section6), parentActivity.getString(R.string.title_section7), parentActivity.getString(R.string.title_section8)};
        }
        // The adapter is built on the action bar's themed context, so the support action bar must
        // exist.
        navigationList.setAdapter(new ArrayAdapter<>(
                getActionBar().getThemedContext(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                titles));
        navigationList.deferNotifyDataSetChanged();
    }
    public ActionBar getActionBar() {
        return this.parentActivity.getSupportActionBar();
    }

    /*
    This method tells you if this is currect Fragment visible
     */
    private static boolean isCurrentFragment(NavigationName fragment){
        // Compares against the static last name, so the answer holds for all controllers.
        return lastNavigationalName.equals(fragment);
    }

    public static boolean handleTaskResult(OnTaskCompletedResult taskResult, DataOperations expectedOperation,
                                           NavigationController.NavigationName currentFragment){
        // True only when ResultUtil accepts the result's operation against the expected one and
        // the caller's screen is still the current one, so a task that finishes after the user has
        // moved on is not handled by the old screen.
        return ResultUtil.shouldOperationBeHandled(taskResult.getResult(), taskResult.getOperation(), expectedOperation)
                && isCurrentFragment(currentFragment);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Class for holding fragment, NavigationTransaction and name of the fragment.
     */
    class NavigationContext {
        /**
         * Non-static inner class, so each entry also keeps a reference to its controller; it pairs
         * the screen name, its transaction and the fragment that navigateTo built.
         */
        private NavigationalTransaction navigationalTransaction;
        private NavigationName navigationName;
        private Fragment fragment;

        NavigationContext(NavigationName navigationName, NavigationalTransaction navigationalTransaction,
                          Fragment fragment) {
            this.navigationalTransaction = navigationalTransaction;
            this.navigationName = navigationName;
            this.fragment = fragment;
        }

        public NavigationalTransaction getNavigationalTransaction() {
            return navigationalTransaction;
        }

        public NavigationName getNavigationName() {
            return navigationName;
        }

        public Fragment getFragment() {
            return fragment;
        }

        /**
         * Nulls all three fields; in this class only performBackNavigationOperation calls it,
         * after the entry has already left the back list.
         */
        public void clear() {
            this.navigationName = null;
            this.navigationalTransaction = null;
            this.fragment = null;
        }
    }
}
