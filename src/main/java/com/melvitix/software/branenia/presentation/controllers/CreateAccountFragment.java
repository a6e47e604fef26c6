/*
 * Runs the account-creation screen: it reads a username, a password and its repeat, plus an
 * optional picture picked from the media store, and asks the DataSupplier to create the user. The
 * Create button first makes sure the storage-write permission is granted, then validates the
 * fields, resets stored settings, sets the service mode and shows a progress overlay before
 * calling createUser with this fragment as callback. The result comes back through onTaskCompleted
 * or onTaskFailed. On success, the fragment attaches the image, saves the user, stores credentials
 * and mode in the default SharedPreferences and navigates to the welcome screen. DataSupplier and
 * NavigationController must be injected through their setters before the view is created, because
 * onViewCreated uses both.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pkmmte.view.CircularImageView;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToLogin;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowWelcome;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.util.Objects;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class CreateAccountFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {

    /**
     * Fixed identity that getNavigationName reports to the navigation code.
     */
    private final NavigationName navigationName = NavigationName.CREATENEWUSER;
    /**
     * Injected through setDataSupplier; used for user creation and for reading and changing the
     * shared ServiceModeManager.
     */
    private DataSupplier dataSupplier;
    private NavigationController navigationController;
    /**
     * Fixed to false here, so setServerModeSwitch always leaves the server-mode switch disabled.
     */
    private final boolean serverModeAllowed = false;
    /**
     * Content URI of the picture the user picked; null means no picture, and createNewUser then
     * uses the createUser overload without an image.
     */
    private Uri selectedFile;

    public CreateAccountFragment() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the code the Create button's listener passes to requestPermissions, so
        // only that request is handled here.
        switch (requestCode) {
            case 1: {
                // An empty grantResults array counts as denied, so the length check comes before
                // reading the first entry.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_LONG).show();
                    // On grant, the creation the button started resumes with whatever is in the
                    // fields at that moment.
                    initUserCreation();
                } else {
                    Toast.makeText(getActivity(), "Permission was denied, Branenia cannot continue... ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the chosen picture so a rebuilt view starts with no image, matching the default
        // drawable that setAddImageButtonListener sets.
        selectedFile = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search/home menu is added only while the navigation drawer is closed.
        if (!((MainActivity) this.getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            inflater.inflate(R.menu.home_and_search, menu);
        }
    }

    @Override
    public NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs only on a fresh view; after a recreation with saved state, none of the
        // listeners, drawer or settings steps run.
        if (savedInstanceState == null) {
            setHasOptionsMenu(true);
            ((MainActivity) this.getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            this.navigationController.hideActionBar();
            setCreateButtonOnClickListener();
            // Locks the drawer when no user is logged in yet.
            disableNavigationDrawerIfNecessary();
            LinearLayout rootLayout = getActivity().findViewById(R.id.root_create_user_view);
            rootLayout.setVisibility(View.VISIBLE);
            setServerModeSwitch();
            // Clears saved credentials and forces LOCAL mode each time the screen is built.
            resetUserOptions();
            setAddImageButtonListener(view);
            setCancelButtonListener(view);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    private void setServerModeSwitch() {
        Switch serverModeSwitch = getActivity().findViewById(R.id.switch1_server_mode);
        // The switch is enabled only when serverModeAllowed is true.
        if (serverModeAllowed) {
            serverModeSwitch.setEnabled(true);
        } else {
            serverModeSwitch.setEnabled(false);
        }
    }

    private void setAddImageButtonListener(View view) {
        CircularImageView addImageButton = view.findViewById(R.id.add_account_image);
        // Clears any earlier bitmap before the default picture is shown.
        addImageButton.setImageBitmap(null);
        addImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.branenia_default_user_image));
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection lets the user pick an existing
                // picture; the result arrives in onActivityResult.
                Intent fileSelectionIntend = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(fileSelectionIntend, getString(R.string.select_file_message)),
                        123);
            }
        });
    }

    private void setCancelButtonListener(View view) {
        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateToLogin destination = new NavigateToLogin();
                // Leaves this screen for the login screen without creating anything.
                navigationController.navigateTo(NavigationName.LOGIN, destination, null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick is handled; a cancelled chooser leaves selectedFile and the shown
        // picture unchanged.
        if (resultCode == Activity.RESULT_OK) {
            selectedFile = data.getData();

            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.file_location), selectedFile.toString());
            final CircularImageView setAccountImage = Objects.requireNonNull(getView()).findViewById(R.id.add_account_image);
            Bitmap bitmap;
            try {
                // The picture is decoded, resized and rotated for the image view from
                // selectedFile, so selectedFile must be set before this call.
                bitmap = getAccountImage();
                if (bitmap != null) {
                    setAccountImage.setImageBitmap(bitmap);
                } else {
                    AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
                    setAccountImage.setImageDrawable(getResources().getDrawable(R.mipmap.branenia_default_user_image));
                    // A picture that cannot be decoded is dropped, so the account is created
                    // without an image.
                    selectedFile = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.failed_to_load_image_message));
                // Any failure while loading also drops the selection.
                selectedFile = null;
            }
        }
    }

    private Bitmap getAccountImage() throws Exception {
        // Reads the image through the activity's ContentResolver using the URI in selectedFile.
        return ImageUtil.resizeAndRotateImageForImageView(getActivity().getContentResolver(), selectedFile);
    }

    private void disableNavigationDrawerIfNecessary() {
        // A user set on the ServiceModeManager counts as logged in; without one the drawer stays
        // locked.
        boolean activeUserSet = dataSupplier.getServiceModeManager().getUser() != null;
        if (!activeUserSet) {
            ((MainActivity) this.getActivity()).getNavigationDrawerFragment().disableUserTouch();
        }
    }

    private void setCreateButtonOnClickListener() {
        Button createUserButton = getActivity().findViewById(R.id.button_create_user);
        createUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK_INT above 22 means API 23 or later, where WRITE_EXTERNAL_STORAGE must be
                // granted at runtime; older versions grant it at install time.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Creation resumes in onRequestPermissionsResult with request code 1.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        initUserCreation();
                    }
                } else {
                    Log.i("createUser()", "Below API 23, no need to check for explicit permissions");
                    initUserCreation();
                }
            }
        });
    }

    private void initUserCreation() {
        EditText userFieldv = getActivity().findViewById(R.id.editText_add_username);
        String username = userFieldv.getText().toString();
        EditText passwordFieldv = getActivity().findViewById(R.id.editText_add_password);
        String password = passwordFieldv.getText().toString();
        EditText repeatPasswordFieldv = getActivity().findViewById(R.id.editText_repeat_password);
        String repeatPassword = repeatPasswordFieldv.getText().toString();

        // The repeat field is passed in, so ValidationUtil decides the match together with the
        // other checks.
        boolean validUserPasswordInput = ValidationUtil.validateUserLoginInput(username, password, repeatPassword);

        if (validUserPasswordInput) {
            // Trimming happens only after validation, so the stored name and password have no
            // leading or trailing blanks.
            createNewUser(username.trim(), password.trim());
        } else {
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_user_and_password_correctly), Toast.LENGTH_LONG);
        }
    }

    private void createNewUser(String username, String password) {
        // Resetting first makes sure no stored credentials from an earlier attempt survive if this
        // one fails.
        resetUserOptions();
        // Also shows the progress overlay, which onTaskCompleted, onTaskFailed or the catch block
        // below hides again.
        setServiceMode();
        try {
            if (selectedFile != null) {
                // The picture URI is passed as a string; the fragment itself receives the outcome.
                dataSupplier.createUser(this, username, password, selectedFile.toString());
            } else {
                dataSupplier.createUser(this, username, password);
            }
            ((MainActivity) this.getActivity()).getNavigationDrawerFragment().enableUserTouch();
        } catch (Exception e) {
            // A synchronous failure undoes the screen changes: overlay removed, drawer locked
            // again if there is still no user, action bar hidden.
            e.printStackTrace();
            disableProgressIndicator();
            disableNavigationDrawerIfNecessary();
            this.navigationController.hideActionBar();
            AndroidGuiUtil.displayMessage(getActivity(), "Failed to create the account, try again");
        }
    }

    private void setServiceMode() {
        Switch serverModeSwitch = getActivity().findViewById(R.id.switch1_server_mode);
        ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();
        // The overlay is shown before the mode switch and the GUI rebuild below.
        enableProgressIndicator();
        // The switch state picks the mode, SERVER when checked and LOCAL otherwise, and
        // setupGuiBasedOnServiceMode then adjusts the GUI to it.
        if (serverModeSwitch.isChecked()) {
            serviceModeManager.setServiceMode(ServiceMode.SERVER);
        } else {
            serviceModeManager.setServiceMode(ServiceMode.LOCAL);
        }
        navigationController.setupGuiBasedOnServiceMode();
    }

    private void resetUserOptions() {
        // Uses the application context, so the same default preferences file is shared with the
        // rest of the app.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(getString(R.string.settings_username));
        editor.remove(getString(R.string.settings_password));
        // The server-mode and delete-local-storage flags are written as false rather than removed,
        // so later reads find an explicit value.
        editor.putBoolean(getString(R.string.settings_servermode), false);
        editor.putBoolean(getString(R.string.settings_deletelocalstorage), false);
        // commit writes synchronously, so the cleared values are in place before the service mode
        // is changed below.
        editor.commit();
        dataSupplier.getServiceModeManager().setServiceMode(ServiceMode.LOCAL);
    }

    private void enableProgressIndicator() {
        // Hides the layout with id root_login_layout while the drawer, action bar and fragment
        // view are disabled and the saving message is shown.
        LinearLayout rootLayout = getActivity().findViewById(R.id.root_login_layout);
        rootLayout.setVisibility(View.INVISIBLE);
        AndroidGuiUtil.disableFragmentViewAndShowProgressBar(navigationController.getDrawerFragment(),
                navigationController.getActionBar(), getActivity(),
                getString(R.string.saving_user_to_database_in_progress));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; the fragment manager attaches
        // it.
        return inflater.inflate(R.layout.create_user_fragment, container, false);
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Only user-creation results are handled; any other operation, including the one reported
        // for updateUser below, is only logged.
        if (result.getOperation() == DataOperations.CREATEUSER) {
            disableProgressIndicator();
            User user = (User) result.getResult();

            // A null user or one without an id leaves the user on this screen with the overlay
            // removed and no message.
            if (user != null && user.getUserId() != null) {
                // The image is attached before updateUser so the saved user carries it.
                exportAndSetUserImage(user);
                dataSupplier.updateUser(this, user);
                // Stores the credentials and mode and sets the user on the ServiceModeManager
                // before the drawer status is refreshed, so the drawer sees the new user.
                setupUserSettings(user);
                navigationController.updateNavigationDrawerUserStatus();
                NavigateToShowWelcome destination = new NavigateToShowWelcome();
                navigationController.navigateTo(NavigationName.SHOWWELCOME, destination, null);
            }
        } else {
            Log.e(this.getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
        }
    }

    private void exportAndSetUserImage(User user) {
        // Uses selectedFile, which may be null when no picture was chosen.
        ImageUtil.addImageToUser(user, selectedFile, getActivity());
    }

    private boolean hasUserProvidedImage(User user) {
        return user.getImage() != null;
    }

    private void disableProgressIndicator() {
        // Reverses enableProgressIndicator: the layout is shown again and the fragment view,
        // drawer and action bar are re-enabled.
        LinearLayout rootLayout = getActivity().findViewById(R.id.root_login_layout);
        rootLayout.setVisibility(View.VISIBLE);
        AndroidGuiUtil.enableFragmentViewHideProgressBar(navigationController.getDrawerFragment(),
                navigationController.getActionBar(), getActivity());
    }

    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(this.getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode a fixed message about reaching the server is shown; in LOCAL mode the
        // exception's own message is shown.
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), e.getMessage());
        }
        disableProgressIndicator();
        // Back to the screen as it was set up: no drawer without a user, no action bar.
        disableNavigationDrawerIfNecessary();
        this.navigationController.hideActionBar();
    }

    private void setupUserSettings(User user) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.settings_username), user.getUserName());
        editor.putString(getString(R.string.settings_password), user.getPassword());
        // Reads the switch again, so the mode stored here matches the one setServiceMode applied
        // before the request.
        Switch switch1 = getActivity().findViewById(R.id.switch1_server_mode);
        ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();
        if (switch1.isChecked()) {
            editor.putBoolean(getString(R.string.settings_servermode), true);
            serviceModeManager.setServiceMode(ServiceMode.SERVER);
        } else {
            editor.putBoolean(getString(R.string.settings_servermode), false);
            serviceModeManager.setServiceMode(ServiceMode.LOCAL);
        }
        // Committed before the user is set, so the saved settings are already in place when the
        // user becomes active.
        editor.commit();
        serviceModeManager.setUser(user);
        // Writes the manager back to the DataSupplier.
        dataSupplier.setServiceModeManager(serviceModeManager);
    }

    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void setActionbarTitle(String title) {

    }

    @Override
    public void onDrawerStateChanged(DrawerState state) {
        // When the drawer closes while this fragment is visible, the screen heading is restored as
        // the action bar title.
        if (state.equals(DrawerState.CLOSED)) {
            if (this.isVisible()) {
                AndroidGuiUtil.setActionbarTitle(getString(R.string.create_account_fragment_heading), getActivity());
            }
        }
    }

    @Override
    public boolean backAllowed() {
        // Reports that back navigation is not allowed from this screen.
        return false;
    }

    @Override
    public void enableUserTouch() {

    }

    @Override
    public void disableUserTouch() {

    }
}
