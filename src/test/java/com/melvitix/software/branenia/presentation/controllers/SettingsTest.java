/*
 * Exercises the settings screen's actions end to end: backup export and import, deleting all data,
 * the delete-confirmation switch, the server address, the tutorial, the about pages and the
 * premium upgrade. Before each test, external storage is mounted with a Download folder and
 * storage permissions are granted, because export, import and the tutorial use that folder. hiker
 * builds a user whose single gear has a real JPEG file as its image, so image handling can be
 * checked through decoding and file existence. Preference rows are tapped by finding the
 * Preference object in the list adapter, and the text dialogs are filled and confirmed. Outcomes
 * are checked through toasts, the current screen, the raw database text, shared preferences and
 * files.
 */
package com.melvitix.software.branenia.presentation.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.service.ServerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;

public class SettingsTest extends AppTest {

    /**
     * Exports and the tutorial copy are written here; the import test puts its backup here and
     * types only the file name.
     */
    private File download;

    @Before
    public void storage() {
        // A device with mounted external storage holding a Download folder; the user grants storage access.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed as JPEG at quality 90 gives bytes that really decode, which the
        // export and import checks depend on.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A user with the gear "Tent" (its photo a file the app stored) in the list "Hike". */
    private User hiker(String name) throws Throwable {
        User u = new User(name, "secret1");
        Gear tent = new Gear();
        tent.setName("Tent");
        // The image file is named after the gear id with ".jpg" in the app's files directory, the
        // same name the import test checks to see whether an image was restored.
        File image = new File(context.getFilesDir(), tent.getGearId() + ".jpg");
        Files.write(image.toPath(), jpeg());
        tent.setImage(image.getAbsolutePath());
        u.addGear(tent);
        List hike = new List("Hike");
        ListGear lg = new ListGear();
        lg.setGear(tent);
        hike.addItem(lg);
        u.addList(hike);
        return u;
    }

    private void openSettings(User user) throws Throwable {
        startLoggedIn(user);
        drawer(R.string.title_section6);
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }

    private Preference pref(String key) {
        return ((SettingsFragment) fragment()).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private void tap(String key) {
        ListView list = fragment().getView().findViewById(android.R.id.list);
        Preference p = pref(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object. A fresh row view is built
            // from the adapter only to pass to performItemClick.
            if (list.getAdapter().getItem(i) == p) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps a text preference, types the text in its dialog and presses OK. */
    private void enter(String key, String text) {
        tap(key);
        ((EditTextPreference) pref(key)).getEditText().setText(text);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void press(int button) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void exportWritesBackupWithEmbeddedImagesToDownload() throws Throwable {
        User anna = hiker("anna");
        String imagePath = anna.getGears().iterator().next().getImage();
        openSettings(anna);
        tap("exportdata");
        // Eight digits, an underscore and six digits between the prefix and ".xml"; exactly one
        // such file must exist.
        File[] files = download.listFiles((d, n) -> n.matches("Gearlybackup\\d{8}_\\d{6}\\.xml"));
        assertEquals(1, files.length);
        String xml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("anna") && xml.contains("Tent") && xml.contains("Hike"));
        // The export must not hold the stored file path; instead an image element must hold Base64
        // that decodes to a bitmap.
        assertFalse(xml.contains(imagePath));
        Matcher image = Pattern.compile("<image>([A-Za-z0-9+/=\\s]+)</image>").matcher(xml);
        assertTrue(image.find());
        byte[] bytes = Base64.decode(image.group(1), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // The success toast is the message with the file's absolute path appended.
        assertEquals(context.getString(R.string.file_exported_to_message) + files[0].getAbsolutePath(), toast());
    }

    @Test
    public void importReplacesDatabaseRestoresImagesAndOpensLogin() throws Throwable {
        User bert = hiker("bert");
        Gear tent = bert.getGears().iterator().next();
        // Tent's image is set to Base64 JPEG data instead of a path, so the seeded database holds
        // an embedded image as an export would.
        tent.setImage(Base64.encodeToString(jpeg(), Base64.DEFAULT));
        // A damaged image in the backup (no bitmap decodes from it, as on a device) leaves its gear
        // without an image, and no empty image file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Gear stove = new Gear();
        stove.setName("Stove");
        stove.setImage(Base64.encodeToString("damaged".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        bert.addGear(stove);
        seed(bert);
        // Polls at most 100 times, 20 ms apart, about 2 s in all, for the saved file to contain
        // the seeded user.
        for (int i = 0; i < 100 && !databaseText().contains("bert"); i++) {
            Thread.sleep(20); // seed's save may not have begun when it returns
        }
        File backup = new File(download, "Gearlybackup20240101_120000.xml");
        // The seeded database file is copied into Download under an export-style name to act as
        // the backup.
        Files.copy(databaseFile().toPath(), backup.toPath());
        // Tent's image file is deleted so that its existence afterwards shows the import wrote it
        // from the Base64 data.
        new File(context.getFilesDir(), tent.getGearId() + ".jpg").delete();
        // The app now runs with a different user's data, so the import's replacement shows in the
        // database text.
        openSettings(hiker("anna"));

        enter("importdata", "missing.xml");
        assertEquals("File not found", toast());
        // A failed import leaves the current database untouched.
        assertTrue(databaseText().contains("anna"));

        // Only the file name is typed; the backup itself sits in the Download folder.
        enter("importdata", backup.getName());
        assertEquals(context.getString(R.string.file_import_success_message), toast());
        assertEquals(NavigationName.LOGIN, screen());
        String db = databaseText();
        assertTrue(db.contains("bert") && db.contains("Hike"));
        assertFalse(db.contains("anna"));
        assertTrue(new File(context.getFilesDir(), tent.getGearId() + ".jpg").exists());
        assertFalse(new File(context.getFilesDir(), stove.getGearId() + ".jpg").exists());
        // The damaged image leaves neither a file nor a reference to one in the database.
        assertFalse(db.contains(stove.getGearId() + ".jpg"));
        // A successful import also clears the saved login name.
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void deleteAllDataAsksThenEmptiesDatabaseAndImages() throws Throwable {
        User anna = hiker("anna");
        File image = new File(anna.getGears().iterator().next().getImage());
        openSettings(anna);

        tap("deletelocalstorage");
        assertEquals(context.getString(R.string.deletealldata), textOf(dialog().findViewById(android.R.id.message)).trim());
        // Cancelling keeps the database and the image file and stays on settings.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(databaseText().contains("anna") && image.exists());
        assertEquals(NavigationName.SHOWSETTINGS, screen());

        tap("deletelocalstorage");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(NavigationName.LOGIN, screen());
        assertFalse(databaseText().contains("anna"));
        assertFalse(image.exists());
    }

    private void openFirstRow(int listId) {
        ListView list = view(listId);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        idle();
    }

    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(activity);
        // The activity fills a fresh menu for the options panel, as it would for the screen now
        // shown.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void confirmDeleteOffDeletesGearAndListWithoutDialog() throws Throwable {
        openSettings(hiker("anna"));
        tap("confirmdelete");
        // Tapping the checkbox row switches the setting off from its default of true.
        assertFalse(prefs().getBoolean("confirmdelete", true));
        // The dialog showing now is kept so that the final check can prove no new dialog appeared
        // for either delete.
        Dialog before = dialog();

        drawer(R.string.title_section1);
        openFirstRow(R.id.expandableListView);
        assertEquals(NavigationName.SHOWGEAR, screen());
        RoboMenu menu = menu();
        for (int i = 0; i < menu.size(); i++) {
            // The delete entry is found by its title and selected through the activity's own
            // handler.
            if (context.getString(R.string.delete_gear_title).contentEquals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        idle();
        assertFalse(databaseText().contains("Tent"));

        drawer(R.string.title_section2);
        openFirstRow(R.id.showAllListsExpandableListView);
        assertEquals(NavigationName.SHOWLIST, screen());
        ((RoboMenuItem) menu().findItem(R.id.action_delete_list)).click();
        idle();
        assertFalse(databaseText().contains("Hike"));
        assertEquals(before, dialog());
    }

    @Test
    public void serverAddressAppliesToNextRequestAndAfterRestart() throws Throwable {
        openSettings(hiker("anna"));
        enter("serverip", "https://gear.example.org");
        // A valid address becomes the row's summary and the value ServerManager holds for its next
        // request.
        assertEquals("https://gear.example.org", pref("serverip").getSummary());
        assertEquals("https://gear.example.org", host());

        // After a full restart the saved address must still be applied.
        controller.pause().stop().destroy();
        resetApp();
        start();
        assertEquals("https://gear.example.org", host());

        drawer(R.string.title_section6);
        enter("serverip", "localhost");
        // An invalid value is refused with a toast and the host stays as it was.
        assertEquals("You did not enter a valid url, try again", toast());
        assertEquals("https://gear.example.org", host());
    }

    private static String host() throws Exception {
        // host is a private static field, so it is made accessible and read with a null instance.
        java.lang.reflect.Field f = ServerManager.class.getDeclaredField("host");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void tutorialIsCopiedToDownloadAndOpenedAsPdf() throws Throwable {
        openSettings(hiker("anna"));
        tap("viewTutorial");
        File pdf = new File(download, "Branenia_tutorial.pdf");
        try (InputStream in = context.getAssets().open("Branenia_tutorial.pdf")) {
            // The copy in Download must match the bundled asset byte for byte.
            assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(pdf.toPath())));
        }
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    @Test
    public void tutorialWithoutPdfViewerSaysSo() throws Throwable {
        openSettings(hiker("anna"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles the PDF
        tap("viewTutorial");
        assertEquals(context.getString(R.string.no_pdf_viewer_message), toast());
        assertEquals(NavigationName.SHOWSETTINGS, screen());
    }

    private WebView webView() {
        return dialog().findViewById(R.id.webview);
    }

    @Test
    public void aboutShowsLicencesPolicyCreditsVersionAndStoragePath() throws Throwable {
        openSettings(hiker("anna"));
        tap("linksToLicenseOverview");
        // The licence and privacy texts are loaded as inline data, while the credit pages below
        // are loaded as asset URLs.
        assertEquals(context.getString(R.string.license_text), shadowOf(webView()).getLastLoadDataWithBaseURL().data);
        press(DialogInterface.BUTTON_POSITIVE);
        tap("privacyPolicy");
        assertEquals(context.getString(R.string.privacy_policy_text), shadowOf(webView()).getLastLoadDataWithBaseURL().data);
        press(DialogInterface.BUTTON_POSITIVE);
        String[][] credits = {{"linksToIcons", "icons8credits.html"}, {"linksToFlaticon", "flaticonscredits.html"},
                {"linksToMaterialdesignicons", "materialdesigniconscredits.html"}};
        for (String[] c : credits) {
            tap(c[0]);
            assertEquals("file:///android_asset/" + c[1], shadowOf(webView()).getLastLoadedUrl());
            // Opening the asset throws if the page the URL names is not bundled.
            context.getAssets().open(c[1]).close();
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("2.16", pref("version").getSummary().toString());
        // The summary shows the external storage path.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), pref("showexternalstorage").getSummary());
    }

    @Test
    public void buyPremiumWithoutPlayStoreFailsAndKeepsAds() throws Throwable {
        openSettings(hiker("anna"));
        // The purchase fails in the test environment, so ads stay visible and the upgrade entry
        // stays listed.
        tap("upgradeToPremium");
        assertEquals(context.getString(R.string.purchase_failed_premium), toast());
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        assertNotNull(pref("upgradeToPremium"));
    }

    @Test
    public void paidStateHidesAdsAndUpgradeEntry() throws Throwable {
        // commit() writes synchronously, so the paid flag is in place before the app starts.
        prefs().edit().putBoolean("branenia.software.reluctant.com.paid", true).commit();
        openSettings(hiker("anna"));
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        assertNull(pref("upgradeToPremium"));
    }
}
