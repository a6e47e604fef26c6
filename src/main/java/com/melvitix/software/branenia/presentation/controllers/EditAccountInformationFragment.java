/*
 * Shows the current user's account details and lets the user edit the username, password and
 * profile image, then saves the changes through the DataSupplier. The user is read from the
 * ServiceModeManager when the view is first created. Picking an image goes through the system
 * picker and onActivityResult, which stores the chosen URI in selectedFile. The FAB runs
 * saveAccountInfo, which validates the fields, builds an edited User, keeps it in updatedUser and
 * starts an asynchronous update with this fragment as the callback. onTaskCompleted then installs
 * updatedUser, stores the credentials in the default SharedPreferences, refreshes the drawer and
 * moves to the show-account screen. setDataSupplier must be called before the view is created, and
 * setNavigationController before a result arrives, because both fields are used without null
 * checks.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pkmmte.view.CircularImageView;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.FabOperations;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAccountInfo;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class EditAccountInformationFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable,
        SearchView.OnQueryTextListener, UserTouchController, FabOperations, DrawerListener {

    /**
     * Returned by getNavigationName and passed to handleTaskResult so that only results meant for
     * this screen are acted on.
     */
    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.EDITACCOUNT;

    private NavigationController navigationController;

    private DataSupplier dataSupplier;

    /**
     * URI of the picked image. It is non-null only after onActivityResult has loaded the image
     * into the view, and saveAccountInfo attaches an image only when it is set.
     */
    private Uri selectedFile;

    /**
     * The edited user sent in the last update request. onTaskCompleted reads it, so it must be
     * assigned before updateUser is called; it stays null until the first save.
     */
    private User updatedUser = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the pick here means a recreated view starts without the image chosen for the
        // old view.
        selectedFile = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.edit_account_info_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup runs only on first creation. When the fragment is restored from saved state, no
        // listener, title or user data is set; only a debug line is logged.
        if (savedInstanceState == null) {
            // Instruct the app to call onCreateOptionsMenu
            this.setHasOptionsMenu(true);

            // Must run before populateUserInformation: it puts the default image in place, which
            // the user's own image then replaces if one is stored.
            setAddImageButtonListener(view);

            ((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);

            // Dereferences dataSupplier, so setDataSupplier must already have been called.
            populateUserInformation();

            setActionbarTitle(getString(R.string.edit_account_fragment_heading));

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext());

            // Adjust the top margin of the user image
            AndroidGuiUtil.handleTopMargin(sharedPreferences, getActivity(), R.id.edit_account_image, 60);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when the drawer is closed; onDrawerStateChanged restores this
        // screen's title once the drawer closes.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /* Interface Navigable and the method to return ID */
    @Override
    public NavigationController.NavigationName getNavigationName() {
        return this.navigationName;
    }

    /* UI-related helper methods */

    /**
     * Populates the account info of the user on the screen
     */
    private void populateUserInformation() {

        // Get needed info
        ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();

        // getBraneniaLists and getGears must return non-null collections, or the size calls throw.
        User currentUser = serviceModeManager.getUser();
        String userName = currentUser.getUserName();
        String password = currentUser.getPassword();
        int nrOfLists = currentUser.getBraneniaLists().size();
        int nrOfGears = currentUser.getGears().size();
        Date createdDate = currentUser.getCreationDate();
        String imageFileName = currentUser.getImage();

        // Get handle of layout
        EditText userNameEditText = getActivity().findViewById(R.id.editText_user_name);
        // These ids are also on the account screen this one replaces, so look in this screen's own view.
        TextView createdTextView = getView().findViewById(R.id.textView_created);
        EditText passwordEditText = getActivity().findViewById(R.id.editText_password);
        EditText repeatpasswordEditText = getActivity().findViewById(R.id.editText_repeat_password);
        TextView numberOfListsTextView = getView().findViewById(R.id.textView_nr_of_lists);
        TextView numberOfGearsTextView = getView().findViewById(R.id.textView_nr_of_gears);
        com.pkmmte.view.CircularImageView userImage = getActivity().
                findViewById(R.id.edit_account_image);

        // Simple checks to see that unit tests doesn't crash
        if (userNameEditText != null)
            userNameEditText.setText(userName);
        // Both password fields get the stored password, so the repeat check passes until the user
        // edits one of them.
        if (password != null) {
            passwordEditText.setText(password);
            repeatpasswordEditText.setText(password);
        }
        // The stored image value is treated as a file system path and wrapped in a file URI for
        // Glide.
        if (imageFileName != null) {
            ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(),
                    Uri.fromFile(new File(imageFileName)), userImage);
        }
        if (createdDate != null)
            createdTextView.setText(createdTextView.getText().toString() + " " + createdDate.toString());
        if (numberOfListsTextView != null)
            numberOfListsTextView.setText(numberOfListsTextView.getText().toString() + " " + nrOfLists);
        if (numberOfGearsTextView != null)
            numberOfGearsTextView.setText(numberOfGearsTextView.getText().toString() + " " + nrOfGears);
    }

    /**
     * Creates a listener for the add image button. Clicking the button opens a chooser from which the
     * user can select which image to use.
     */
    private void setAddImageButtonListener(View view) {
        // Clears any bitmap and shows the default image before the click listener is attached.
        CircularImageView circularImageView = view.findViewById(R.id.edit_account_image);
        circularImageView.setImageBitmap(null);
        circularImageView.setImageDrawable(getResources().getDrawable(R.mipmap.branenia_default_user_image));
        circularImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK on external image content opens the gallery; the chooser lets the
                // user pick the app used.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_message)),
                        123);
            }
        });
    }

    /**
     * If the activity result contains the proper data, set the image view of the edit account screen
     * to the selected image.
     *
     * @param requestCode the code for the sent request
     * @param resultCode  the result of the request; should be Activity.RESULT_OK if all went well
     * @param data        if resultCode is Activity.RESULT_OK, this should contain the reference to
     *                    the selected image's data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult does not look at requestCode. A result other than RESULT_OK, such as a
        // cancel, leaves the previous image and selectedFile as they were.
        if (resultCode == Activity.RESULT_OK) {
            selectedFile = data.getData();
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.file_location), selectedFile.toString());
            // requireNonNull throws if the view has already been destroyed when the result
            // arrives.
            CircularImageView circularImageView = Objects.requireNonNull(getView())
                    .findViewById(R.id.edit_account_image);

            try {
                // A null bitmap and a thrown exception are handled the same way. The user gets a
                // message and selectedFile is cleared, so a picture that failed to load is never
                // attached on save.
                Bitmap bitmap = ImageUtil.resizeAndRotateImageForImageView(getActivity().getContentResolver(),
                        selectedFile);

                if (bitmap != null) {
                    circularImageView.setImageBitmap(bitmap);
                } else {
                    AndroidGuiUtil.displayMessage(getActivity(),
                            getString(R.string.failed_to_load_image_message));
                    selectedFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AndroidGuiUtil.displayMessage(getActivity(),
                        getString(R.string.failed_to_load_image_message));
                selectedFile = null;
            }
        }
    }

    /* Interface Navigable and its methods */

    /**
     * The method for setting up the NavigationController
     *
     * @param navigationController the controller handling navigation between screens
     */
    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    @Override
    public void setActionbarTitle(String title) {
        AndroidGuiUtil.setActionbarTitle(title, getActivity());
    }

    /* Interface OnTaskCompleted and it's methods */

    /**
     * Handle the result from a successful data operation
     *
     * @param onTaskCompletedResult A result containing all the results returned from the
     *                              asynchronous request.
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult onTaskCompletedResult) {

        // handleTaskResult decides whether this is an UPDATEUSER result for this screen. Any other
        // result is only logged.
        if (NavigationController.handleTaskResult(onTaskCompletedResult, DataOperations.UPDATEUSER,
                navigationName)) {
            // Makes the edited user the current one. The username and password are then saved to
            // preferences; apply writes them in the background.
            dataSupplier.getServiceModeManager().setUser(updatedUser);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext());
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(getString(R.string.settings_username), updatedUser.getUserName());
            sharedPreferencesEditor.putString(getString(R.string.settings_password), updatedUser.getPassword());
            sharedPreferencesEditor.apply();
            // The drawer's user status is refreshed before leaving this screen for the account
            // view.
            navigationController.updateNavigationDrawerUserStatus();
            NavigateToShowAccountInfo extra = new NavigateToShowAccountInfo();
            navigationController.navigateTo(NavigationController.NavigationName.SHOWACCOUNT, extra, null);
        } else {
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " +
                    onTaskCompletedResult.getOperation());
        }
    }

    /**
     * Handle a failed data operation.
     *
     * @param e The root cause of the failure
     */
    @Override
    public void onTaskFailed(BraneniaBaseException e) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        // In SERVER mode a generic server-problem message is shown. In other modes the exception's
        // own message is shown to the user.
        if (dataSupplier.getServiceModeManager().getServiceMode().
                equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
                    e.getMessage());
        }
    }

    /**
     * Setup the DataSupplier
     *
     * @param dataSupplier that supplies data from the DAO or server
     */
    @Override
    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    /* FAB related methods */
    @Override
    public void performFabAction() {
        saveAccountInfo();
    }

    /**
     * Validates the three text fields, builds an edited copy of the user and starts the
     * asynchronous update. Invalid input only shows a long toast.
     */
    private void saveAccountInfo() {

        EditText usernameEditText = getActivity().findViewById(R.id.editText_user_name);
        EditText passwordEditText = getActivity().findViewById(R.id.editText_password);
        EditText passwordRepeatEditText = getActivity().findViewById(R.id.editText_repeat_password);

        // Validation uses the raw field text, but the stored values are trimmed. If the stored
        // name is "user1" and the field holds "user1 ", the two differ, so setUserName is called
        // with "user1".
        if (ValidationUtil.validateUserLoginInput(usernameEditText.getText().toString(), passwordEditText.getText().toString(),
                passwordRepeatEditText.getText().toString())) {

            // Save non-image user info
            User currentUser = dataSupplier.getServiceModeManager().getUser();
            // Changes are made on a new User built from the current one. The ServiceModeManager's
            // user is replaced only after the update succeeds, in onTaskCompleted.
            User user = new User(currentUser);
            if (!user.getUserName().equals(usernameEditText.getText().toString())) {
                user.setUserName(usernameEditText.getText().toString().trim());
            }
            if (!user.getPassword().equals(passwordEditText.getText().toString())) {
                user.setPassword(passwordEditText.getText().toString().trim());
            }

            // Add image to user
            if (selectedFile != null) {
                ImageUtil.addImageToUser(user, selectedFile, this.getActivity());
            }

            updatedUser = user;

            // Passes this fragment as the callback, so the outcome arrives in onTaskCompleted or
            // onTaskFailed.
            dataSupplier.updateUser(this, updatedUser);
        } else {
            AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.fill_out_user_and_password_correctly),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Removes the stored username and password, turns off the server-mode and delete-local-storage
     * flags, and switches the service mode to LOCAL. commit writes the preferences before the mode
     * changes.
     */
    private void resetUserOptions() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().
                getApplicationContext());
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove(getString(R.string.settings_username));
        sharedPreferencesEditor.remove(getString(R.string.settings_password));
        sharedPreferencesEditor.putBoolean(getString(R.string.settings_servermode), false);
        sharedPreferencesEditor.putBoolean(getString(R.string.settings_deletelocalstorage), false);
        sharedPreferencesEditor.commit();
        dataSupplier.getServiceModeManager().setServiceMode(ServiceMode.LOCAL);
    }

    @Override
    public boolean backAllowed() {
        // Returning false reports to navigation that back is not allowed from this screen.
        return false;
    }

    @Override
    public void onDrawerStateChanged(DrawerState drawerState) {
        // Sets the title back to this screen's heading whenever the drawer closes while the
        // fragment is visible.
        if (drawerState.equals(DrawerState.CLOSED) && isVisible())
            AndroidGuiUtil.setActionbarTitle(getString(R.string.edit_account_fragment_heading), getActivity());
    }

    @Override
    public void enableUserTouch() {

    }

    @Override
    public void disableUserTouch() {

    }
}
