/*
 * Shows the login screen, checks that both fields are filled, sets local or server service mode
 * from the switch, and asks the data supplier for the user. The answer comes back later through
 * onTaskCompleted or onTaskFailed, where the typed password is checked against the password on the
 * returned user. setNavigationController and setDataSupplier must be called before the view is
 * created, because onViewCreated already uses both. The typed password is kept in a field between
 * the click and that callback. On success the user's name, password and mode go into default
 * shared preferences, the user is set on the service mode manager and the welcome screen is shown.
 * On failure the form comes back and stored options are cleared.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowWelcome;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.AuthorizationUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class LoginFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController {

    /**
     * Fixed name returned by getNavigationName so the navigation controller can identify this
     * screen.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.LOGIN;
    private NavigationController navigationController;
    private DataSupplier dataSupplier;
    /**
     * Filled in on each login click and read later in onTaskCompleted, after the lookup returns,
     * to check the credentials.
     */
    private String password = "";
    /**
     * Always false, so setServerModeSwitch always leaves the server mode switch disabled.
     */
    private final boolean serverModeAllowed = false;

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The setup runs only on first creation. When restored from saved state, the login button
        // gets no listener and stored options are not reset.
        if (savedInstanceState == null) {
            // navigationController must already be set here, otherwise this call throws a
            // NullPointerException.
            navigationController.hideActionBar();
            setLoginButtonOnClickListener();
            disableNavigationDrawerIfNecessary();
            LinearLayout loginLayout = getActivity().findViewById(R.id.root_login_layout);
            loginLayout.setVisibility(View.VISIBLE);
            setServerModeSwitch();
            // Each freshly shown login screen clears stored credentials and falls back to local
            // mode.
            resetUserOptions();

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    private void setServerModeSwitch() {
        Switch serverModeSwitch = getActivity().findViewById(R.id.switch1_server_mode);
        serverModeSwitch.setEnabled(serverModeAllowed);
    }

    private void disableNavigationDrawerIfNecessary() {
        // The drawer is locked only when the service mode manager holds no user. enableUserTouch
        // in onTaskCompleted unlocks it after a successful login.
        if (dataSupplier.getServiceModeManager().getUser() == null) {
            ((MainActivity)getActivity()).getNavigationDrawerFragment().disableUserTouch();
        }
    }

    private boolean validateUserLoginInput(EditText userNameField, EditText passwordField) {
        String userName = userNameField.getText().toString();
        String psw = passwordField.getText().toString();

        // Returns true only if both the username and the password pass
        // ValidationUtil.validStringInput.
        if(!(ValidationUtil.validStringInput(userName) && ValidationUtil.validStringInput(psw))) return false;

        return true;
    }

    private void resetUserOptions() {
        Context context = getActivity().getApplicationContext();
        // Uses the same keys that setupUserSettings writes. commit stores the values
        // synchronously, before the service mode is forced to LOCAL.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.remove(getString(R.string.settings_username));
        e.remove(getString(R.string.settings_password));
        e.putBoolean(getString(R.string.settings_servermode), false);
        e.putBoolean(getString(R.string.settings_deletelocalstorage), false);
        e.commit();
        dataSupplier.getServiceModeManager().setServiceMode(ServiceMode.LOCAL);
    }

    private void setLoginButtonOnClickListener() {

        Button loginButton = getActivity().findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText usernameField = getActivity().findViewById(R.id.editText_username);
                EditText passwordField = getActivity().findViewById(R.id.editText_password);

                // Captured before validation so that onTaskCompleted can compare it once the
                // asynchronous lookup returns.
                password = passwordField.getText().toString();
                String username = usernameField.getText().toString();

                boolean isValid = validateUserLoginInput(usernameField, passwordField);

                if (isValid) {

                    Switch serverModeSwitch = getActivity().findViewById(R.id.switch1_server_mode);
                    ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();

                    // Hides the form and shows progress before the request. The GETUSER and
                    // CREATEUSER branches of onTaskCompleted, and onTaskFailed, each bring the
                    // view back.
                    enableProgressIndicator();

                    // Both branches make the same getUser call; only the service mode set just
                    // before it differs.
                    if (serverModeSwitch.isChecked()) {

                        serviceModeManager.setServiceMode(ServiceMode.SERVER);
                        dataSupplier.getUser(LoginFragment.this, username, password);
                    } else {
                        serviceModeManager.setServiceMode(ServiceMode.LOCAL);
                        dataSupplier.getUser(LoginFragment.this, username, password);
                    }
                    // Runs as soon as the request is sent, not when it completes, so the GUI
                    // follows the mode that was just set.
                    navigationController.setupGuiBasedOnServiceMode();
                } else {
                    AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_all_fields_message));
                }
            }
        });
    }




    private void enableProgressIndicator() {
        LinearLayout loginLayout = getActivity().findViewById(R.id.root_login_layout);
        loginLayout.setVisibility(View.INVISIBLE);
        // Locks the drawer and action bar while the loading message is shown.
        AndroidGuiUtil.disableFragmentViewAndShowProgressBar(navigationController.getDrawerFragment(), navigationController.getActionBar(), getActivity(), getString(R.string.loading_user_in_progress));
    }



    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {


        // The completed operation decides the branch: GETUSER checks credentials, CREATEUSER
        // accepts any user with an id, and anything else is only logged.
        if (result.getOperation() == DataOperations.GETUSER) {

            User userResult = (User) result.getResult();


            boolean hasValidCredentials = false;

            // A null user, or one without an id, leaves hasValidCredentials false. An unknown
            // username therefore ends in the same incorrect-password message.
            if (userResult != null && userResult.getUserId() != null) {

                // Compares the password held by the returned user with the one typed at click
                // time.
                hasValidCredentials = AuthorizationUtil.hasValidHashedCredentials(userResult.getPassword(), password);
            }

            if(hasValidCredentials) {
                // Clearing first, then writing, leaves only the new user's values stored.
                // resetUserOptions sets LOCAL, and setupUserSettings then sets the mode again from
                // the switch.
                resetUserOptions();
                setupUserSettings(userResult);
                navigationController.updateNavigationDrawerUserStatus();

                NavigateToShowWelcome welcomeFragment = new NavigateToShowWelcome();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWWELCOME, welcomeFragment, null);
                ((MainActivity)getActivity()).getNavigationDrawerFragment().enableUserTouch();
                disableProgressIndicator();
            } else {
                // Brings back the login form, hides the progress bar and shows the main view
                // through separate calls, instead of disableProgressIndicator.
                AndroidGuiUtil.setLoginFragmentVisibility(getActivity(), View.VISIBLE);
                AndroidGuiUtil.setProgressBarVisibility(View.INVISIBLE, getActivity());
                AndroidGuiUtil.setMainViewVisibility(true, View.VISIBLE, getActivity());
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.password_incorrect_try_again));
                resetUserOptions();
            }
        } else if (result.getOperation() == DataOperations.CREATEUSER) {
            // No password check is made here. A null user, or one without an id, leaves the login
            // screen in place with no message.
            disableProgressIndicator();
            User userResult = (User) result.getResult();
            if (userResult != null && userResult.getUserId() != null) {
                setupUserSettings(userResult);
                navigationController.updateNavigationDrawerUserStatus();
                NavigateToShowWelcome welcomeFragment = new NavigateToShowWelcome();
                navigationController.navigateTo(NavigationController.NavigationName.SHOWWELCOME, welcomeFragment, null);
            }
        } else {
            // Other operations are only logged. The progress indicator shown at click time stays
            // visible in this case.
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
    }



    private void disableProgressIndicator() {
        LinearLayout loginLayout = getActivity().findViewById(R.id.root_login_layout);
        loginLayout.setVisibility(View.VISIBLE);
        AndroidGuiUtil.enableFragmentViewHideProgressBar(navigationController.getDrawerFragment(), navigationController.getActionBar(), getActivity());
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {

        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        // In server mode the user sees a fixed message about reaching the server. In local mode
        // the exception's own message is shown.
        if(dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)){
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), e.getMessage());
        }
        disableProgressIndicator();
    }

    private void setupUserSettings(User user) {
        Context context = getActivity().getApplicationContext();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores the name and the password as held on the user object.
        e.putString(getString(R.string.settings_username), user.getUserName());
        e.putString(getString(R.string.settings_password), user.getPassword());
        Switch serverModeSwitch = getActivity().findViewById(R.id.switch1_server_mode);

        ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();
        // The mode comes from the switch's state when the result arrives, not from the mode set at
        // click time.
        if (serverModeSwitch.isChecked()) {
            e.putBoolean(getString(R.string.settings_servermode), true);
            serviceModeManager.setServiceMode(ServiceMode.SERVER);
        } else {
            e.putBoolean(getString(R.string.settings_servermode), false);
            serviceModeManager.setServiceMode(ServiceMode.LOCAL);
        }
        // Preferences are committed before the user is set on the manager.
        e.commit();

        serviceModeManager.setUser(user);
        // Hands the updated manager back to the supplier so later lookups see the new user and
        // mode.
        dataSupplier.setServiceModeManager(serviceModeManager);
    }

    @Override
    public void setDataSupplier(DataSupplier ds) {
        this.dataSupplier = ds;
    }

    @Override
    public boolean backAllowed() {
        // Back navigation is always refused from the login screen.
        return false;
    }

    @Override
    public void setActionbarTitle(String title) {
        // Ignore this for login page
    }

    @Override
    public void enableUserTouch() {
        //Ignore this
    }

    @Override
    public void disableUserTouch() {
        //Ignore this
    }
}
