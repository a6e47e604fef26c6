/*
 * Shows the app's settings screen from the preferences XML resource and turns each entry into an
 * action. Click listeners open dialogs, the tutorial PDF, the premium purchase flow, a database
 * export, and the delete-all-data flow; a shared-preference change listener reacts to the server
 * address, the chosen import file and the delete-confirmation switch. Long data operations run
 * through dataSupplier with this fragment as callback: the view is disabled with a progress bar,
 * and onTaskCompleted or onTaskFailed enables it again. The data supplier, navigation controller,
 * billing agent and configuration listener arrive through setters and must be set before the view
 * is created or the user acts.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.BillingAgent;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.configuration.ConfigurationListener;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.presentation.components.DrawerListener.DrawerState;
import com.melvitix.software.branenia.presentation.navigation.NavigateToLogin;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowSettings;
import com.melvitix.software.branenia.service.BillingAware;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.service.PayCallback;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

/**
 * Fragment for displaying and updating settings
 */
public class SettingsFragment extends PreferenceFragment implements
		OnSharedPreferenceChangeListener, Navigable, OnTaskCompleted, DataHandler,
		UserTouchController, DrawerListener, BillingAware {

	/**
	 * Keys of entries in the preferences XML; findPreference and the change listener match on
	 * these exact strings.
	 */
	private final String KEY_PREF_SYNC_CONN = "serverip";
	private final String DELETE_LOCAL_STORAGE = "deletelocalstorage";
	private final String EXPORT_DATA_PREF = "exportdata";
	private final String IMPORT_DATA_PREF = "importdata";
	private final String DELETE_CONFIRMATION = "confirmdelete";
	private final String VERSION_PREF = "version";
	private final String SHOW_EXTERNAL_STORAGE = "showexternalstorage";

	/**
	 * Identity of this screen, passed to NavigationController.handleTaskResult so only results
	 * addressed to settings are handled here.
	 */
	private final NavigationName navigationName = NavigationName.SHOWSETTINGS;
	private DataSupplier dataSupplier;
	private NavigationController navigationController;
	/**
	 * Static, so a value set through any instance is seen by all; onSharedPreferenceChanged calls
	 * it without a null check when the server address changes.
	 */
	private static ConfigurationListener configurationListener;
	private BillingAgent billingtAgent;
	/**
	 * Null until the first export click builds a name; onTaskCompleted reuses it for the
	 * GETALLUSERS result.
	 */
	private String filePath = null;
	private final boolean allowExportImportForServer = true;


	@Override
	public NavigationName getNavigationName() {
		return this.navigationName;
	}

	public void setConfigurationListener(ConfigurationListener configurationListener) {
		SettingsFragment.configurationListener = configurationListener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Setup runs only when there is no saved state; it dereferences navigationController and
		// dataSupplier, so both setters must have been called first.
		if (savedInstanceState == null) {
			((MainActivity) getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
			setActionbarTitle(getString(R.string.settings_fragment_heading));
			AndroidGuiUtil.setVersionNumber(findPreference(VERSION_PREF), getActivity());
			setLocalStoragePath();
			setupExportAndImportOptions();
			SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(
							this.getActivity().getApplicationContext()
					);
			// Defaults to true when the key was never stored, so deletes ask for confirmation
			// until the user turns it off.
			boolean confirmDelete = sharedPreferences.getBoolean(DELETE_CONFIRMATION, true);
			navigationController.setDeleteConfirmation(confirmDelete);
			setPreferenceListeners();
		} else {
			Log.d("onViewCreated()", "-----Recreation not attempted");
		}
	}

	/**
	 * Also called from refreshPreferences, because re-inflating the screen creates new Preference
	 * objects with no listeners; checkForPaidVersion runs after the upgrade listener is set, so
	 * the entry may be removed right after getting one.
	 */
	private void setPreferenceListeners(){
		setOnLicensesClickListener();
		setOnPrivacyPolicyClickListener();
		setOnTutorialClickListener();
		setOnDeleteClickListener();
		setOnIconsCreditsClickListener();
		setOnUpgradeToPremiumClickListener();
		checkForPaidVersion();
		setOnExportDataClickListener();
	}

	/**
	 * Removes the upgrade preference if the user already has
	 * purchased the preference.
	 */
	private void checkForPaidVersion(){
		// Both the upgradeToPremium entry and the About_category group must exist in the XML, or
		// the cast or removal fails.
		if(AndroidGuiUtil.hasPaidVersionSetInLocalPreferences(getActivity())){
			Preference preference = findPreference("upgradeToPremium");
			PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("About_category");
			aboutCategory.removePreference(preference);
		}
	}

	private void setOnUpgradeToPremiumClickListener(){
		Objects.requireNonNull(getPreferenceManager().findPreference("upgradeToPremium"))
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						// On a purchase, navigating to settings again builds a fresh screen whose
						// checkForPaidVersion drops the upgrade entry, and ads are set up again in
						// MainActivity; a failed or cancelled purchase only shows a long toast.
						PayCallback payCallback = new PayCallback() {
							@Override
							public void paymentSuccess(boolean userPurchase) {
								if(userPurchase){
									//Reload the settings so the upgrade option is hidden
									NavigateToShowSettings navigateToShowSettings = new NavigateToShowSettings();
									((NavigationController)navigationController).navigateTo(
											NavigationName.SHOWSETTINGS,
											navigateToShowSettings,
											null);
									((MainActivity)getActivity()).initAds();
								}else {
									String message = getString(R.string.purchase_failed_premium);
									AndroidGuiUtil.displayMessage(
											getActivity().getApplicationContext(),
											message,
											Toast.LENGTH_LONG);
								}
							}
						};

						// billingtAgent must have been set through setBillingAgent before the user
						// taps this entry.
						billingtAgent.buyPremium(getActivity(), payCallback);
						return true;
					}
		});
	}

	private void setOnDeleteClickListener(){
		findPreference(DELETE_LOCAL_STORAGE).
				setOnPreferenceClickListener(new
						OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(
							Preference preference) {
						// One editor per click, shared by both dialog buttons; nothing is written
						// until a button is pressed.
						final Editor editor;
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity()
										.getApplicationContext());
						editor = prefs.edit();

						DialogInterface.OnClickListener onClickListener = new
								DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();

										// Clears stored credentials and sets server mode and the
										// delete toggle to false before the database is touched.
										editor.remove(getString(R.string.settings_username));
										editor.remove(getString(R.string.settings_password));
										editor.putBoolean(getString(R.string.settings_servermode), false);
										editor.putBoolean(getString(R.string.settings_deletelocalstorage), false);
										editor.commit();

										// The service mode manager is switched to LOCAL, kept
										// across clearLocalDatabase, attached to the supplier
										// again, and the supplier is then passed to
										// navigationController once more.
										ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();
										serviceModeManager.setServiceMode(ServiceMode.LOCAL);

										try {
											disableUserTouch();
											//Block navigation while the database is cleared
											AndroidGuiUtil.disableNavigationDrawerAndActionBar(
													getActivity(),
													navigationController.getDrawerFragment(),
													navigationController.getActionBar());
											dataSupplier.clearLocalDatabase();
											dataSupplier.setServiceModeManager(serviceModeManager);
											navigationController.setDataSupplier(dataSupplier);

											// A failed init is only logged and shown; the flow
											// still rebuilds the GUI for the service mode and goes
											// on to login.
											try {
												dataSupplier.init();
											} catch (BraneniaBaseException e) {
												Log.e("initDataSupplier",
														"Failed to init datasupplier, cannot continue");
												AndroidGuiUtil.displayMessage(
														getActivity().getApplicationContext(),
														getString(R.string.failed_to_init_storage));
											}
											navigationController.setupGuiBasedOnServiceMode();
											navigationController.updateNavigationDrawerUserStatus();
										} catch (BraneniaBaseException e) {
											Log.e("onViewCreated",
													"Failed to clear the local database: " +
															e.getMessage());
											// The empty storage could not be set up: say so and stay in
											// the settings, usable again, instead of going to login.
											AndroidGuiUtil.displayMessage(
													getActivity().getApplicationContext(),
													getString(R.string.failed_to_init_storage));
											AndroidGuiUtil.enableFragmentViewHideProgressBar(
													navigationController.getDrawerFragment(),
													navigationController.getActionBar(),
													getActivity());
											return;
										}

										// Runs only when the clear succeeded, whether or not init
										// did.
										NavigateToLogin navigateToLogin = new NavigateToLogin();
										navigationController
												.navigateTo(NavigationName.LOGIN, navigateToLogin, null);
									}
								};

						DialogInterface.OnClickListener onCancelClickListener = new
								DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// Cancelling changes nothing but the delete toggle, which
										// is set back to false so it does not stay checked.
										editor.putBoolean(getString(R.string.settings_deletelocalstorage), false);
										editor.commit();
									}
								};

						AndroidGuiUtil.createConfirmationDialog(
								getActivity().getResources().getString(R.string.confirm),
								getActivity().getResources().getString(R.string.deletealldata),
								getActivity(), true,
								onClickListener,
								onCancelClickListener).show();
						// Returning true marks the click as handled.
						return true;
					}

				});
	}

	private void setOnLicensesClickListener(){

		// Objects.requireNonNull throws NullPointerException if the key is missing from the
		// preferences XML; the tutorial and privacy entries below work the same way.
		Objects.requireNonNull(getPreferenceManager()
		.findPreference("linksToLicenseOverview")).setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						displayLicensesAlertDialog();
						return true;
					}

		});
	}
	private void setOnTutorialClickListener(){

		Objects.requireNonNull(getPreferenceManager()
			.findPreference("viewTutorial")).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							displayTutorialAlertDialog();
							return true;
						}

			});
	}
	private void setOnPrivacyPolicyClickListener(){

		Objects.requireNonNull(getPreferenceManager()
				.findPreference("privacyPolicy")).setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						displayPrivacyPolicyAlertDialog();
						return true;
					}

				});

	}
	private void setOnExportDataClickListener(){
		Objects.requireNonNull(getPreferenceManager()
				.findPreference(EXPORT_DATA_PREF)).setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
						// The name has the form Gearlybackup<yyyyMMdd_HHmmss>.xml, so each export
						// gets a name from the current second.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
						Date date = new Date();
						filePath = "Gearlybackup"+formatter.format(date)+".xml";
						if(ValidationUtil.validFilenameInput(filePath)) {
							// Only LOCAL mode starts work here: back is blocked, a progress bar
							// shown, and the export runs with this fragment as callback, answering
							// in onTaskCompleted as EXPORTDATABASE. Any other mode starts nothing.
							if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.LOCAL)) {
								navigationController.disableBackAction();
								//User informed via progress bar that the export is in progress
								AndroidGuiUtil.disableFragmentViewAndShowProgressBar(
										navigationController.getDrawerFragment(),
										navigationController.getActionBar(), getActivity(),
										getString(R.string.exporting_database_in_progress));
								dataSupplier.exportDatabaseToExternalFile(SettingsFragment.this, filePath);
							} else if (dataSupplier.getServiceModeManager().getServiceMode()
									.equals(ServiceMode.SERVER)) {
							}
							// The screen is rebuilt as soon as the export has been started, not
							// when it finishes.
							refreshPreferences(prefs, EXPORT_DATA_PREF);
						}else{
							if(filePath==null){
								Log.d("prefChange", "Filepath null, ignoring...");
							}else {
								// A name rejected by ValidationUtil gives a long toast and starts
								// no export.
								AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.enter_valid_filename_message), Toast.LENGTH_LONG);
							}
						}
						return true;
					}

				});
	}
	private void setOnIconsCreditsClickListener(){
		// Each of the three credit entries opens IconCreditsFragment for its own site value.
		Preference icons8LinksPreference = getPreferenceManager()
				.findPreference("linksToIcons");
		Preference flaticonPreference = getPreferenceManager()
				.findPreference("linksToFlaticon");
		Preference materialDesignIconsPreference = getPreferenceManager()
				.findPreference("linksToMaterialdesignicons");

		Objects.requireNonNull(icons8LinksPreference).setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						displayIconsCreditsDialog(IconCreditsFragment.WEBSITE.ICONS8);
						return true;
					}

				});

		Objects.requireNonNull(flaticonPreference).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				displayIconsCreditsDialog(IconCreditsFragment.WEBSITE.FLATICON);
				return true;
			}
		});

		Objects.requireNonNull(materialDesignIconsPreference).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				displayIconsCreditsDialog(IconCreditsFragment.WEBSITE.MATERIALDESIGN);
				return true;
			}
		});

	}
	private void setupExportAndImportOptions(){
		// Both export and import entries end up enabled whatever the service mode returned here.
		dataSupplier.getServiceModeManager().getServiceMode();
		findPreference(EXPORT_DATA_PREF).setEnabled(true);
		findPreference(IMPORT_DATA_PREF).setEnabled(true);
	}

	private void displayLicensesAlertDialog() {
		LicenseDialogFragment licenseFragment = LicenseDialogFragment.newInstance();
		licenseFragment.show(getActivity().getSupportFragmentManager(), "LicensesDialog");
	}

	private void displayIconsCreditsDialog(IconCreditsFragment.WEBSITE website) {
		IconCreditsFragment iconCreditsFragment = IconCreditsFragment.newInstance(website);
		iconCreditsFragment.show(getActivity().getSupportFragmentManager(), "Icon credits dialog");
	}

	private void displayTutorialAlertDialog() {

		// The tutorial is written first, and then a viewer is opened on
		// Download/Branenia_tutorial.pdf under the external storage directory.
		dataSupplier.exportTutorialToFile();

		File myDir = Environment.getExternalStorageDirectory();
		File folder = new File(myDir.getAbsolutePath());
		// A child starting with a slash is still resolved under the parent, so with a root of
		// /storage/emulated/0 this gives /storage/emulated/0/Download.
		File file = new File(folder,"/Download");
		Uri uri = Uri.fromFile(new File(file, "Branenia_tutorial.pdf"));

		Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
		pdfOpenintent.setDataAndType(uri, "application/pdf");

		// Lets the receiving viewer read the file behind the Uri.
		pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(pdfOpenintent);
		} catch (ActivityNotFoundException e) {
			// No PDF viewer is installed on the device.
			AndroidGuiUtil.displayMessage(getActivity(), getString(R.string.no_pdf_viewer_message));
		}
	}

	private void displayPrivacyPolicyAlertDialog() {
		PrivacyPolicyDialogFragment privacyPolicyDialogFragment = PrivacyPolicyDialogFragment.newInstance();
		privacyPolicyDialogFragment.show(getActivity().getSupportFragmentManager(), "PrivacyPolicyDialog");
	}

	private void setLocalStoragePath(){
		Preference storageLocationPreference = findPreference(SHOW_EXTERNAL_STORAGE);
		File location = Environment.getExternalStorageDirectory();
		// If no external storage directory is returned, the summary keeps its XML value.
		if(location != null){
			storageLocationPreference.setSummary(location.getAbsolutePath());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		super.setHasOptionsMenu(true);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The home menu is added only while the navigation drawer is closed.
		if(!((MainActivity)getActivity()).getNavigationDrawerFragment().isDrawerOpen() ) {
			inflater.inflate(R.menu.home, menu);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String prefKey) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Only three keys are acted on; changes to any other key are ignored.
		if(prefKey.equals(KEY_PREF_SYNC_CONN)){

			Preference connectionPref = findPreference(prefKey);
			// Shows the new address as summary, or an empty string if none is stored.
			connectionPref.setSummary(sharedPref.getString(prefKey, ""));
			configurationListener.configurationChanged(sharedPref, prefKey);

		}else if(prefKey.equals(IMPORT_DATA_PREF)){
			navigationController.disableBackAction();
			// The stored value is the chosen file name; when it is null, a debug line is logged
			// and nothing else happens.
			String fileName = prefs.getString(IMPORT_DATA_PREF, null);

			if(fileName != null) {
				//User informed via progress bar that import is in progress
				AndroidGuiUtil.disableFragmentViewAndShowProgressBar(
						navigationController.getDrawerFragment(),
						navigationController.getActionBar(),
						getActivity(),
						getString(R.string.import_database_in_progress));
				// Starts the import with this fragment as callback; the result comes back in
				// onTaskCompleted as IMPORTDATABASE, and the stored file name is then cleared
				// through refreshPreferences.
				dataSupplier.importDatabaseFromExternalStorage(this, fileName);
				ImageUtil.clearGlideCacheDataAndMemory(getActivity());
				refreshPreferences(prefs, IMPORT_DATA_PREF);
			}else{
				Log.d("prefChange", "fileName null, ignoring...");
			}

		}else if(prefKey.equals(DELETE_CONFIRMATION)){
			//Change in the delete confirmation preference, update the navigation controller
			boolean confirmDelete = prefs.getBoolean(DELETE_CONFIRMATION, true);
			// Keeps navigationController's delete-confirmation flag in step with the switch.
			navigationController.setDeleteConfirmation(confirmDelete);
		}

	}

	/**
	 * Workaround to make sure the import button i.e the import file location
	 * is not static after a file has been selected
	 *
	 * @param prefKey The preference to clear
	 */
	private void refreshPreferences(SharedPreferences preferences,
									String prefKey){
		//Get current value of confirm delete and set the preference to it after
		//the pref has been refreshed
		boolean confirmDelete = preferences.getBoolean(DELETE_CONFIRMATION, true);

		// Steps: capture confirmdelete, remove the given key and commit, drop and re-inflate the
		// screen, write confirmdelete back, push it to navigationController, then restore the
		// version text and listeners. If confirmdelete was false it stays false, and the
		// controller gets false too.
		Editor editor = preferences.edit();
		editor.remove(prefKey);
		editor.putString("", "");
		editor.commit();
		// Clearing the screen first keeps addPreferencesFromResource from adding a second copy of
		// every entry to the old hierarchy.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.preferences);

		// The same editor is reused after its first commit; the second commit stores the captured
		// value.
		editor.putBoolean(DELETE_CONFIRMATION, confirmDelete);
		editor.commit();

		navigationController.setDeleteConfirmation(confirmDelete);

		AndroidGuiUtil.setVersionNumber(findPreference(VERSION_PREF), getActivity());

		setPreferenceListeners();

	}

	/**
	 * The same reset as the delete flow, plus clearing the current user; called after a successful
	 * import, just before going to login.
	 */
	private void resetUserOptions(){
		Editor editor;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		editor = prefs.edit();
		editor.remove(getString(R.string.settings_username));
		editor.remove(getString(R.string.settings_password));
		editor.putBoolean(getString(R.string.settings_servermode), false);
		editor.putBoolean(getString(R.string.settings_deletelocalstorage), false);
		editor.commit();

		ServiceModeManager serviceModeManager = dataSupplier.getServiceModeManager();
		serviceModeManager.setServiceMode(ServiceMode.LOCAL);
		serviceModeManager.setUser(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Changes are delivered only between onResume and onPause; onPause removes the same
		// listener.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void setNavigationController(NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	@Override
	public void enableUserTouch() {

	}

	@Override
	public void disableUserTouch() {

	}

	@Override
	public boolean backAllowed() {
		// This fragment never blocks back itself; blocking during tasks goes through
		// navigationController.
		return true;
	}

	@Override
	public void onDrawerStateChanged(DrawerState drawerState) {
		// When the drawer closes while this fragment is visible, the settings heading is set as
		// title again.
		if (drawerState.equals(DrawerState.CLOSED)) {
			if(this.isVisible()){
				setActionbarTitle(getString(R.string.settings_fragment_heading));
			}
		}
	}

	@Override
	public void setActionbarTitle(String string) {
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(string);
	}

	public static String getWeightUnitOfMeasure(){
		// Always returns the fixed unit g.
		return "g";
	}

	@Override
	public void setDataSupplier(DataSupplier dataSupplier) {
		this.dataSupplier = dataSupplier;
	}

	@Override
	public void onTaskCompleted(OnTaskCompletedResult result) {
		// Back is enabled first, whatever the result; then the result is matched by operation and
		// this screen's name.
		navigationController.enableBackAction();

		if(NavigationController.handleTaskResult(result,
				DataOperations.GETALLUSERS, navigationName)){
			//If export to server request was completed handle it here
			ArrayList users = (ArrayList) result.getResult();
			dataSupplier.exportServerDataToFile(this, filePath, users);
			Log.e(getClass().toString()
					, getString(R.string.failed_to_handle_result)
					+ " result type: "+ result.getOperation());

		}else if(NavigationController.handleTaskResult(result,
				DataOperations.IMPORTDATABASE, navigationName)){
			//If import to local storage request was completed handle it here
			boolean success = (Boolean) result.getResult();

			if(success){
				AndroidGuiUtil.displayMessage(
						getActivity(),
						getString(R.string.file_import_success_message),
						Toast.LENGTH_LONG);
				resetUserOptions();

				//Enable the view again, disabled while the import was in progress
				AndroidGuiUtil.enableFragmentViewHideProgressBar(
						navigationController.getDrawerFragment(),
						navigationController.getActionBar(),
						getActivity());

				NavigateToLogin navigateToLogin = new NavigateToLogin();
				navigationController.navigateTo(NavigationName.LOGIN, navigateToLogin, null);
			}else{
				//Enable the view again, disabled while the import was in progress
				AndroidGuiUtil.enableFragmentViewHideProgressBar(
						navigationController.getDrawerFragment(),
						navigationController.getActionBar(),
						getActivity());
				AndroidGuiUtil.displayMessage(
						getActivity(),
						getString(R.string.file_import_failed),
						Toast.LENGTH_LONG);
			}
		}else if(NavigationController.handleTaskResult(result,
				DataOperations.EXPORTDATABASE, navigationName)){
			//If export to local storage request was completed handle it here
			String exportedPath = (String) result.getResult();

			// A null or empty path counts as failure; the failure toast joins two messages, and
			// the view is enabled again in both branches.
			if(exportedPath != null && !Objects.equals(exportedPath, "")){

				AndroidGuiUtil.displayMessage(getActivity(),
						getString(R.string.file_exported_to_message)+exportedPath,
						Toast.LENGTH_LONG);
				AndroidGuiUtil.enableFragmentViewHideProgressBar(
						navigationController.getDrawerFragment(),
						navigationController.getActionBar(),
						getActivity());
			}else{
				AndroidGuiUtil.displayMessage(
						getActivity(),
						getString(R.string.problem_saving_file_to_storage)
								+ getString(R.string.make_sure_has_external_storage_message),
						Toast.LENGTH_LONG);
				AndroidGuiUtil.enableFragmentViewHideProgressBar(
						navigationController.getDrawerFragment(),
						navigationController.getActionBar(),
						getActivity());
			}
		}else{
			// Any result not matched above is logged and the view enabled again, so the screen is
			// not left locked.
			Log.e(getClass().toString()
					, getString(R.string.failed_to_handle_result)
					+ " result type: "+ result.getOperation());
			//In case of a failure make sure the interaction is possible again
			AndroidGuiUtil.enableFragmentViewHideProgressBar(
					navigationController.getDrawerFragment(),
					navigationController.getActionBar(),
					getActivity());
		}
	}

	@Override
	public void onTaskFailed(BraneniaBaseException e) {
		//In case of a failure make sure the interaction is possible again
		AndroidGuiUtil.enableFragmentViewHideProgressBar(
				navigationController.getDrawerFragment(),
				navigationController.getActionBar(),
				getActivity());

		// Shows the exception message as given, after interaction has been enabled again.
		AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(),
				e.getMessage());
	}

	@Override
	public void setBillingAgent(BillingAgent billingtAgent) {
		// Used only by the premium upgrade click.
		this.billingtAgent = billingtAgent;
	}
}
