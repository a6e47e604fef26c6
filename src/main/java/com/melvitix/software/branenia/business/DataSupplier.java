/*
 * Routes data requests from screens either to a remote server through ServerManager or to the
 * local XML database through LocalDataRequester, depending on the service mode that init() reads
 * from shared preferences. The request methods that take a calling fragment store it in
 * parentCallback and start one operation with this object as listener. onTaskCompleted and
 * onTaskFailed later forward the outcome to whichever caller parentCallback holds at that moment.
 * setServiceModeManager, setServerManager and init() must run before any request, because init
 * opens the local database that local requests, import and export all use. Two inner AsyncTasks
 * export the local database with images embedded as Base64 and import such a file, turning Base64
 * back into image files. Other helpers delete image files and copy a bundled tutorial PDF.
 */
package com.melvitix.software.branenia.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.data.LocalDataRequester;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.service.ServerManager;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.data.api.UserDAO;
import se.branenia.common.data.impl.UserDAOXMLImpl;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.exception.BraneniaExceptionCode;
import se.branenia.common.util.PersistenceUtil;

/**
 *
 * Class responsible for handling requests from the UI.
 *
 * The purpose of this service is to take the letter box between the UI and the data providers, i.e. a server or a
 * local data provider.
 *
 * Receives requests from the UI and sends them to local data provider through the local data requester, or to the server through
 * the server manager.
 *
 * Is responsible for taking care of data modifications that may be necessity when communicating between client and server,
 * i.e. image files etc..
 */
public class DataSupplier implements OnTaskCompleted {
    /**
     * One Gson instance serializes every outgoing payload. Both backends receive domain objects as
     * JSON strings built with it, so a change to its configuration changes what both sides
     * receive.
     */
    private final Gson gson;
    /**
     * Set by createUserDAO, which runs from init, from createEmptyDatabase and during an import.
     * It stays null until init() has run, so local requests, getUsers, clearLocalDatabase and the
     * export task all need init first.
     */
    private UserDAO userDao;
    /**
     * Static, so every DataSupplier instance shares it. It lets only one forwarded result at a
     * time reach parentCallback, and fair mode hands out the permit in the order threads asked for
     * it.
     */
    private static final Semaphore onTaskCompletedSemaphore;
    /**
     * Also static and fair. Each request method holds it only while it records parentCallback and
     * starts its operation, not while that operation runs. It therefore keeps two dispatches from
     * interleaving, but requests still overlap once they are started.
     */
    private static final Semaphore performDataCallSemaphore;
    /**
     * Supplies the current mode and the logged-in user that is passed to every server call. It is
     * set from outside before init(), which writes the mode into it.
     */
    private ServiceModeManager serviceModeManager;
    /**
     * Must be set before init(), which hands it the application context and the serverip
     * preference. Server-mode requests dereference it directly.
     */
    private ServerManager serverManager;
    /**
     * Holds only the latest caller. A request started before an earlier one has finished replaces
     * it, and the earlier result is then delivered to the newer caller. While imported users are
     * saved, it holds this object, so those results are not forwarded.
     */
    private OnTaskCompleted parentCallback;
    /**
     * Name of the local database file inside the app's internal files directory. Creation,
     * deletion and both DAO constructors build the path from this name, so all of them agree on
     * one file.
     */
    private final String databaseName = "branenia_database.xml";
    private final Context context;
    /**
     * Not read anywhere in this class. Callers reach the one shared flag object through
     * getProgressIndicatorActive and flip it there.
     */
    private final AtomicBoolean progressIndicatorActive;
    /**
     * Name of the tutorial inside the APK assets, and also the name it is saved under in the
     * Download folder.
     */
    private final String tutorialFilename = "Branenia_tutorial.pdf";

    static {
        // With one permit each, both semaphores act as plain mutual-exclusion locks, and fairness
        // keeps waiting callers in arrival order.
        onTaskCompletedSemaphore = new Semaphore(1, true);
        performDataCallSemaphore = new Semaphore(1, true);
    }

    /**
     * Only stores the context and prepares Gson and the progress flag. The managers and the
     * database arrive later through the setters and init(), so the object is unusable for requests
     * right after construction.
     */
    public DataSupplier(Context context) {
        gson = new GsonBuilder().create();
        parentCallback = null;
        this.progressIndicatorActive = new AtomicBoolean(false);
        this.context = context;
    }

    public void setServiceModeManager(ServiceModeManager serviceModeManager) {
        this.serviceModeManager = serviceModeManager;
    }

    public ServiceModeManager getServiceModeManager() {
        return serviceModeManager;
    }

    public void setServerManager(ServerManager serverManager) {
        this.serverManager = serverManager;
    }

    /**
     * Method used to initialize the DataSupplier object
     */
    public void init() throws BraneniaBaseException {
        // Must come first. It writes the mode from preferences into serviceModeManager, so
        // setServiceModeManager must have been called before init.
        setServerMode();

        // Load the local database
        try {
            // Every failure to open the file ends in createEmptyDatabase, which deletes the file
            // and starts with an empty one. Only a failure inside that recovery leaves init as
            // BraneniaBaseException. An unreadable database file is therefore replaced, not kept.
            createUserDAO();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "Database file not found: " + e.toString());
            Log.i("login activity", "Creating a new empty database");
            createEmptyDatabase();
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
            AndroidGuiUtil.displayMessage(context, "Can not read file: " + e.toString());
            createEmptyDatabase();
        } catch (Exception e) {
            Log.e("login activity", "Something went wrong when trying to read database file from local storage");
            e.printStackTrace();
            AndroidGuiUtil.displayMessage(context, "Something unexpected went wrong.." + e.toString());
            createEmptyDatabase();
        }

        // Give the ServerManager the application context
        serverManager.setApplicationContext(context);
        // Calls the server manager's change hook once at startup with the default preferences and
        // the key serverip. setApplicationContext is called first so that the manager has a
        // context when the hook runs.
        serverManager.configurationChanged(PreferenceManager.getDefaultSharedPreferences(context), "serverip");
    }

    private void setServerMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing servermode key reads as false, so an install without that setting starts in
        // LOCAL mode. Only a stored true selects SERVER.
        boolean serverMode = sharedPref.getBoolean("servermode", false);
        if (serverMode) {
            serviceModeManager.setServiceMode(ServiceMode.SERVER);
        } else {
            serviceModeManager.setServiceMode(ServiceMode.LOCAL);
        }
    }

    /**
     * Checks an XML file against an XSD, both given as file paths. Any I/O error or schema or
     * parse error, including a missing file, yields false rather than an exception, so false does
     * not tell a bad document from an unreadable one.
     */
    public static boolean validateXMLSchema(String xsdPath, String xmlPath) {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = factory.newSchema(new File(xsdPath));
            Validator validator = schema.newValidator();
            // An empty string for ACCESS_EXTERNAL_DTD allows no protocol for fetching external
            // DTDs. Implementations that reject the property throw SAXException, which is
            // swallowed here so that validation still runs.
            try {
                // Do not resolve external DTDs or entities of the validated document
                validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (SAXException ignored) {
                // Property not supported by this implementation
            }
            // A String passed to StreamSource is used as a system ID naming the file. A document
            // that breaks the schema throws SAXException, which the outer catch turns into false.
            validator.validate(new StreamSource(xmlPath));
            return true;
        } catch (IOException | SAXException e) {
            return false;
        }
    }

    /**
     * The delete result is ignored, so a missing file is fine. The new empty file is then opened
     * by createUserDAO, and any failure in creating or opening it is rethrown as
     * BraneniaBaseException with code UNKNOWN and the original message.
     */
    private void createEmptyDatabase() throws BraneniaBaseException {
        // If existing file is broken, delete it and create an empty one
        new File(context.getFilesDir(), databaseName).delete();
        try {
            new File(context.getFilesDir(), databaseName).createNewFile();
            createUserDAO();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("createEmptyDatabase()", "something went wrong creating an empty database");
            throw new BraneniaBaseException(e.getMessage(), BraneniaExceptionCode.UNKNOWN);
        }
    }

    /**
     * Removes only the database file. Image files referenced by users stay on disk, and userDao
     * keeps whatever it had loaded. clearLocalDatabase removes the images as well.
     */
    public void deleteLocalDatabase() {
        new File(context.getFilesDir(), databaseName).delete();
    }


    /**
     * The default check looks at gear.getImage(), not at imagePath, so callers pass the gear's own
     * image path. Returns false when the image is the shared default, when File.delete fails, or
     * when anything throws. For example, a null image makes contains throw NullPointerException,
     * which is caught and gives false.
     */
    public boolean deleteLocalGearImageFile(String imagePath, Gear gear) {
        try {
            // Check that the image file is not the default gear image file
            if (!gear.getImage().contains(ImageUtil.getDefaultGearImageFileName())) {
                return new File(imagePath).delete();
            }
        } catch (Exception e) {
            Log.e("deleteImageFile", "Failed to delte file");
        }
        return false;
    }

    /**
     * Applies the same rule to a user's image. The shared default user image is never deleted; any
     * other path is deleted and the File.delete result is returned.
     */
    public boolean deleteLocalUserImageFile(String imagePath, User user) {
        try {
            // Check that the image file is not the default user image file
            if (!user.getImage().contains(ImageUtil.getDefaultUserImageFileName())) {
                return new File(imagePath).delete();
            }
        } catch (Exception e) {
            Log.e("deleteImageFile", "Failed to delte file");
        }
        return false;
    }

    /**
     *
     * Method used to delete a file saved on the file system of the client.
     * @param imagePath The path to the image
     * @return True if the image was successfully deleted, else false
     */
    @Deprecated
    public boolean deleteLocalFile(String imagePath) {
        // Unlike the gear and user variants, this makes no default-image check, so any path passed
        // in is deleted.
        try {
            return new File(imagePath).delete();
        } catch (Exception e) {
            Log.e("deleteImageFile", "Failed to delte file");
        }
        return false;
    }


    public void clearLocalDatabase() throws BraneniaBaseException {
        // Image files are removed while their users can still be read from userDao.
        // createEmptyDatabase then replaces both the file and the DAO, so these two steps cannot
        // be swapped.
        Set<User> users = userDao.getUsers();
        deleteImageFiles(users);
        // refresh database
        createEmptyDatabase();
    }

    /**
     * For each user, the global gear images, the list gear images and the user image are deleted.
     * The Glide cache is cleared once after the loop, so Glide holds no cached copies of the
     * deleted files.
     */
    private void deleteImageFiles(Set<User> users) {
        for (User user : users) {
            deleteGlobalGearImages(user);

            deleteGearInListImages(user);

            deleteUserImages(user);

        }
        ImageUtil.clearGlideCacheData(context);
    }

    private void deleteUserImages(User user) {
        // Only strings that pass the image file format check are treated as paths. A null image or
        // any other value, such as Base64 data, is left alone.
        if (user.getImage() != null) {
            if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, user.getImage()))
                deleteLocalUserImageFile(user.getImage(), user);
        }
    }

    private void deleteGearInListImages(User user) {
        // Delete the images of all gears in each user list
        HashSet<List> lists = (HashSet<List>) user.getBraneniaLists();
        for (List list : lists) {
            for (ListGear listGear : list.getItems()) {
                if (listGear.getGear().getImage() != null) {
                    // Only delete when the image string is a valid image file name
                    if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, listGear.getGear().getImage()))
                        deleteLocalGearImageFile(listGear.getGear().getImage(), listGear.getGear());
                }
            }
        }
    }

    private void deleteGlobalGearImages(User user) {
        // Delete all global gear images
        HashSet<Gear> globalGears = (HashSet<Gear>) user.getGears();
        for (Gear globalGear : globalGears) {
            if (globalGear.getImage() != null) {
                if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, globalGear.getImage()))
                    deleteLocalGearImageFile(globalGear.getImage(), globalGear);
            }
        }
    }

    public void exportDatabaseToExternalFile(OnTaskCompleted callBackListener, String filename) {
        // Returns at once. The export runs on a background thread, and its outcome goes to
        // callBackListener, not to parentCallback.
        new FileExportTask(callBackListener, DataOperations.EXPORTDATABASE, filename).execute();
    }

    /**
     * Builds the export form of one user, and FileExportTask calls it for every user in userDao.
     * It works on the object from the User copy constructor, replaces each image path there with
     * Base64 data or null, and installs the processed gear and list sets on that object.
     */
    private User addExternalImageFilesIntoUser(User user) {
        User newUser = new User(user);
        // Replace the image file names of the clone with images stored as Base64 strings
        HashSet<Gear> newGearBraneniaSet = addBase64ImagesToGears(newUser);
        // The helpers change the sets they get from newUser in place and return those same sets.
        // The setters below therefore put back the very objects that were just processed.
        HashSet<List> newListBraneniaSet = addBase64ImagesToListGears(newUser);
        // Handle user image
        addBase64ImageToUser(newUser);
        newUser.setGears(newGearBraneniaSet);
        newUser.setBraneniaLists(newListBraneniaSet);
        return newUser;
    }

    private void addBase64ImageToUser(User user) {
        // Only strings shaped like image file names are converted. A path containing the default
        // user image name becomes null, so the importer later assigns the default again. Any other
        // path is read, encoded and stored as Base64, and a missing file or a failed read gives
        // null.
        if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, user.getImage())) {
            // Check if this is a default image, if so add null value to image field
            if(user.getImage().contains(ImageUtil.getDefaultUserImageFileName())) {
                user.setImage(null);
            } else {
                // Get the bitmap from the saved file in the file system
                try {
                    // requireNonNull turns a null bitmap from getImageFromFileSystem into
                    // NullPointerException. The catch below then clears the image, exactly as for
                    // a read error.
                    String base64String = ImageUtil.encodeToBase64(Objects.requireNonNull(
                            ImageUtil.getImageFromFileSystem(context.getContentResolver(), Uri.fromFile(new File(user.getImage())))
                    ), true);
                    if (base64String != null) {
                        user.setImage(base64String);
                    } else {
                        // Failed to encode image file, simply remove the image
                        user.setImage(null);
                    }
                } catch (NullPointerException | IOException e) {
                    Log.e("addImage", "Could not find image file");
                    // Failed to read image file, simply remove the image
                    user.setImage(null);
                }
            }
        }
    }

    /**
     * Applies the same conversion as for the user image to every gear in every list. The try sits
     * inside the inner loop, so one unreadable image clears only that gear's image and the loop
     * goes on with the next gear.
     */
    private HashSet<List> addBase64ImagesToListGears(User user) {
        // Process all gears in each user list
        HashSet<List> newListsMap = (HashSet<List>) user.getBraneniaLists();
        for (List list : newListsMap) {
            for (ListGear listGear : list.getItems()) {
                try {
                    if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, listGear.getGear().getImage())) {
                        // Check if this is a default image, if so add null value to image field
                        if(listGear.getGear().getImage().contains(ImageUtil.getDefaultGearImageFileName())) {
                            listGear.getGear().setImage(null);
                        } else {
                            // Get the bitmap from the saved file in the file system
                            String base64String = ImageUtil.encodeToBase64(Objects.requireNonNull(
                                    ImageUtil.getImageFromFileSystem(context.getContentResolver(), Uri.fromFile(new File(listGear.getGear().getImage())))
                            ), true);
                            if (base64String != null) {
                                listGear.getGear().setImage(base64String);
                            } else {
                                // Failed to encode image file, simply remove the image
                                listGear.getGear().setImage(null);
                            }
                        }
                    }
                } catch (NullPointerException | IOException e) {
                    Log.e("addImage", "Could not find image file");
                    // Failed to read image file, simply remove the image
                    listGear.getGear().setImage(null);
                }
            }
        }
        return newListsMap;
    }

    /**
     * Applies the same conversion to gears held directly by the user. Each gear has its own try,
     * so a failure clears only that gear's image, and the returned set is the user's own set after
     * processing.
     */
    private HashSet<Gear> addBase64ImagesToGears(User user) {
        // Process all global gears
        HashSet<Gear> newGears = (HashSet<Gear>) user.getGears();
        for (Gear gear : newGears) {
            try {
                if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, gear.getImage())) {
                    // Check if this is a default image, if so add null value to image field
                    if(gear.getImage().contains(ImageUtil.getDefaultGearImageFileName())) {
                        gear.setImage(null);
                    } else {
                        // Get the bitmap from the saved file in the file system
                        System.out.println("+++Processing gear: " + gear.getName());
                        String base64String = ImageUtil.encodeToBase64(Objects.requireNonNull(
                                ImageUtil.getImageFromFileSystem(context.getContentResolver(), Uri.fromFile(new File(gear.getImage())))
                        ), true);
                        if (base64String != null) {
                            gear.setImage(base64String);
                        } else {
                            // Failed to encode image file, simply remove the image
                            gear.setImage(null);
                        }
                    }
                }
            } catch (NullPointerException | IOException e) {
                Log.e("addImage", "Could not find image file");
                // Failed to read image file, simply remove the image
                gear.setImage(null);
            }
        }
        return newGears;
    }

    public void exportServerDataToFile(OnTaskCompleted callBackListener, String filename, ArrayList<User> users) {
        createExportDatabaseFromServerData(users);
        new FileExportTask(callBackListener, DataOperations.EXPORTDATABASE, filename).execute();
    }

    public void importDatabaseFromExternalStorage(OnTaskCompleted callBackListener, String filename){
        // Returns at once. FileImportTask reads the given file name from the Download folder of
        // external storage in the background and reports a Boolean result to callBackListener.
        new FileImportTask(callBackListener, DataOperations.IMPORTDATABASE, filename).execute();
    }

    /**
     * Turns an imported user's Base64 images back into files, then saves the user. Passing this as
     * callback sets parentCallback to this object, and the forwarding methods skip forwarding when
     * parentCallback is this, so these per-user saves reach no screen. updateUser only starts a
     * save in local mode.
     */
    private void extractUserImagesToSeparateFiles(User user) {
        // Handle all global gears
        HashSet<Gear> gears = exportUserGearImages(user);
        // Handle all gears in each user list
        HashSet<List> braneniaLists = exportUserListGearImages(user);
        // Handle user image
        exportUserImage(user);
        // The gear set is copied into a new HashSet before it is stored, while the list set is
        // stored as the same object the helper returned.
        user.setGears(new HashSet<>(gears));
        user.setBraneniaLists(braneniaLists);
        updateUser(this, user);
    }


    private void exportUserImage(User user) {
        // Handle if no user image is found (i.e. default image). Image file paths are not
        // carried over from an imported file, since they refer to no image extracted by this app
        if (user.getImage() == null
                || ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, user.getImage())) {
            ImageUtil.addDefaultUserImage(user, context);
        } else {
            {
                // decode user image
                File imageFile = ImageUtil.saveImageToFile(
                        ImageUtil.getBitmapFromBase64(user.getImage()),
                        context,
                        user.getUserId() + ".jpg",
                        false,
                        true
                );
                if (imageFile != null) {
                    // The file was successfully saved, store its path in the user
                    user.setImage(imageFile.getAbsolutePath());
                } else {
                    // Catch if an error occurs when going from Base64 to file
                    user.setImage(null);
                }
            }
        }
    }

    private HashSet<List> exportUserListGearImages(User user) {
        // Handle all gears in each user list
        HashSet<List> newListsMap = (HashSet<List>) user.getBraneniaLists();
        for (List list : newListsMap) {
            for (ListGear listGear : list.getItems()) {
                // Handle if no image is found (i.e. default image). Image file paths are not
                // carried over from an imported file, since they refer to no image extracted by this app
                if (listGear.getGear().getImage() == null
                        || ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, listGear.getGear().getImage())) {
                    ImageUtil.addDefaultGearImage(listGear.getGear(), context);
                } else {
                    {
                        // decode image
                        File imageFile = ImageUtil.saveImageToFile(
                                ImageUtil.getBitmapFromBase64(listGear.getGear().getImage()),
                                context,
                                listGear.getGear().getGearId() + ".jpg",
                                true,
                                true
                        );

                        if (imageFile != null) {
                            // The file was successfully saved, store its path in the gear
                            listGear.getGear().setImage(imageFile.getAbsolutePath());
                        } else {
                            // Catch if an error occurs when going from Base64 to file
                            listGear.getGear().setImage(null);
                        }
                    }
                }
            }
        }
        return newListsMap;
    }

    private HashSet<Gear> exportUserGearImages(User user) {
        // Handle all global gears
        HashSet<Gear> globalGears = (HashSet<Gear>) user.getGears();
        for (Gear globalGear : globalGears) {
            // Handle if no image is found (i.e. default image). Image file paths are not
            // carried over from an imported file, since they refer to no image extracted by this app
            if (globalGear.getImage() == null
                    || ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, globalGear.getImage())) {
                ImageUtil.addDefaultGearImage(globalGear, context);
            } else {
                {
                    // decode image
                    File imageFile = ImageUtil.saveImageToFile(
                            ImageUtil.getBitmapFromBase64(globalGear.getImage()),
                            context,
                            globalGear.getGearId() + ".jpg",
                            true,
                            true
                    );
                    if (imageFile != null) {
                        // The file was successfully saved, store its path in the gear
                        globalGear.setImage(imageFile.getAbsolutePath());
                    } else {
                        // Catch if an error occurs when going from Base64 to file
                        globalGear.setImage(null);
                    }
                }
            }
        }
        return globalGears;
    }

    /**
     *
     * Method used as callback from the export tutorial dialog.
     */
    public void exportTutorialToFile() {
        // Copies the bundled tutorial PDF to the Download folder of external storage. Failures are
        // only logged, so the caller gets no indication of whether the copy worked.
        copyAssets();
    }

    private void copyAssets() {
        AssetManager assetManager = context.getAssets();
        // Both streams are closed also when opening the output file or copying fails
        try (InputStream in = assetManager.open(tutorialFilename)) {
            // The target is the Download folder under external storage, and FileOutputStream
            // replaces any existing file of the same name there.
            String outDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

            File outFile = new File(outDir, tutorialFilename);

            try (OutputStream out = new FileOutputStream(outFile)) {
                copyFile(in, out);
                out.flush();
            }
        } catch(IOException e) {
            Log.e("tag", "Failed to copy asset file: " + tutorialFilename, e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream. Only the bytes
     * actually read are written, so a 2500-byte asset is written as 1024, 1024 and 452 bytes.
     * Neither stream is closed here; the caller owns both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Writes a bitmap as a JPEG of quality 65 to the internal files directory under the given name
     * plus .jpg. The write happens only when external storage is mounted and writable. An existing
     * file is kept untouched but still returned. The result is null when storage is not mounted,
     * and the external storage directory itself when it is not writable.
     */
    private File exportBitmapToFile(Bitmap image, String filename) {
        FileOutputStream out = null;
        File imageFile = null;
        try {
            if (hasExternalStorageAccessible()) {
                // We can read and write the media
                imageFile = Environment.getExternalStorageDirectory();

                if (imageFile.canWrite()) {
                    // Example: filename abc gives abc.jpg in context.getFilesDir(), whatever the
                    // external storage directory is.
                    imageFile = new File(context.getFilesDir(), filename + ".jpg");
                    // Check if this file already exists, if so, don't overwrite
                    if (imageFile.exists()) {
                        Log.w("exportBitmapToFile", "File already exists");
                    } else {
                        try {
                            out = new FileOutputStream(imageFile);
                            image.compress(Bitmap.CompressFormat.JPEG, 65, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.e("", "The directory could not be written to");
                }

            } else {
                Log.e("", "No external storage could be found, or it was unavailable");
            }

        } catch (Exception ex) {
            Log.e("Exception", "Something went wrong : " + ex.toString());
            AndroidGuiUtil.displayMessage(context.getApplicationContext(), "Something went wrong: " + ex.toString());
            ex.printStackTrace();
        }
        return imageFile;
    }

    /**
     * The major and minor version numbers come from string resources parsed with Integer.valueOf,
     * so a non-numeric resource throws NumberFormatException. Both the live database and export
     * copies are built here, so both receive the same version numbers.
     */
    private AndroidBraneniaDatabase createAndroidBraneniaDatabaseInstance() {
        return new AndroidBraneniaDatabase(
                true,
                Integer.valueOf(context.getString(R.string.branenia_major_version)),
                Integer.valueOf(context.getString(R.string.branenia_minor_version)));
    }

    /**
     * Opens the DAO on the default database file, using a freshly built database object.
     * Exceptions from UserDAOXMLImpl propagate to init or createEmptyDatabase, which decide how to
     * recover.
     */
    private void createUserDAO() throws Exception {
        File databaseFile = createDatabaseFile();
        AndroidBraneniaDatabase braneniaDatabase = createAndroidBraneniaDatabaseInstance();
        userDao = new UserDAOXMLImpl(braneniaDatabase, databaseFile);
    }

    private File createDatabaseFile() {
        return new File(context.getFilesDir(), databaseName);
    }

    /**
     * Variant used by the import. The DAO is built around the already parsed imported database
     * instead of a fresh one, but on the same file path, so later local reads and saves go through
     * the imported data.
     */
    private void createUserDAO(AndroidBraneniaDatabase braneniaDatabase) throws Exception {
        // Get the default file in the internal storage
        File databaseFile = new File(context.getFilesDir(), databaseName);
        userDao = new UserDAOXMLImpl(braneniaDatabase, databaseFile);
    }


    /**
     * Method used to determine if the external storage is mounted.
     * @return True if the external storage is mounted, read-write or read-only
     */
    private boolean hasExternalStorageAccessible() {
        // Read-only media also counts as accessible. Callers that write must therefore still check
        // canWrite, as the export task and exportBitmapToFile do.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Interface functions
     */
    public void getLists(OnTaskCompleted callingFragment) {
        // The request methods below share one pattern. Each takes the dispatch lock, records the
        // caller, and starts one operation with this object as listener. In server mode it calls
        // the server with the logged-in user; otherwise it uses a new LocalDataRequester over
        // userDao. An empty string is passed where the operation has no argument.
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETLISTS, "");
            } else {
                // Each call creates a new LocalDataRequester, because an AsyncTask can be executed
                // only once. It captures the current userDao, so a DAO swapped later does not
                // affect requests already started.
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETLISTS, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * The list id is the only argument, and it goes unchanged to whichever backend is active.
     */
    public void getList(OnTaskCompleted callingFragment, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETLIST, listId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETLIST, context);
                localDataRequester.execute(listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Looks up one gear by id in the active backend; the id is passed through unchanged.
     */
    public void getGear(OnTaskCompleted callingFragment, String gearId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETGEAR, gearId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETGEAR, context);
                localDataRequester.execute(gearId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }

    }

    public void getGears(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                // The calling fragment sets itself as callback
                parentCallback = callingFragment;
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETGEARS, "");
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETGEARS, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Reached when a request method catches InterruptedException. The message shown depends on the
     * current mode, not on what failed. The caller's callback is not invoked here, so the screen
     * gets no result for that request.
     */
    private void handleException(Exception e) {
        Log.e(getClass().toString(), "++++handleException()");
        if (serviceModeManager.getServiceMode().equals(ServiceMode.SERVER)) {
            Log.e(getClass().toString(), "Exception caught when trying to communicate with server");
            Log.e(getClass().toString(), Log.getStackTraceString(e));
            AndroidGuiUtil.displayMessage(context, "Exception caught when trying to communicate with server");
        } else {
            Log.e(getClass().toString(), "Exception caught when trying to perform local storage I/O");
            Log.e(getClass().toString(), Log.getStackTraceString(e));
            AndroidGuiUtil.displayMessage(context, "Exception caught when trying to perform local storage I/O");
        }
        performDataCallSemaphore.release();
    }

    public void deleteGear(OnTaskCompleted callingFragment, String gearId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback, fetch it here
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.DELETEGEAR, gearId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.DELETEGEAR, context);
                localDataRequester.execute(gearId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void createGear(OnTaskCompleted callingFragment, Gear gear) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback, fetch it here
            parentCallback = callingFragment;
            // Keep the two payload shapes apart when changing this. The server is sent a JSON
            // array holding the one gear, such as [{...}], while the local requester gets the bare
            // object {...}.
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                ArrayList<Gear> gearsContainer = new ArrayList<>();
                gearsContainer.add(gear);
                String gearString = gson.toJson(gearsContainer);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATENEWGEAR, gearString);
            } else {
                String gearString = gson.toJson(gear);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATENEWGEAR, context);
                localDataRequester.execute(gearString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Uses the same payload shapes as createGear: a one-element array for the server and a bare
     * gear object for the local requester.
     */
    public void updateGear(OnTaskCompleted callingFragment, Gear gear) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback, fetch it here
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                ArrayList<Gear> gearsContainer = new ArrayList<>();
                gearsContainer.add(gear);
                String gearString = gson.toJson(gearsContainer);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.UPDATEGEAR, gearString);
            } else {
                String gearString = gson.toJson(gear);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.UPDATEGEAR, context);
                localDataRequester.execute(gearString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Local mode only. In server mode nothing is started and the caller gets no callback, although
     * parentCallback is still replaced. The whole set is sent as one JSON array.
     */
    public void createGears(OnTaskCompleted callingFragment, Set<Gear> gears) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() != ServiceMode.SERVER) {
                String gearsString = gson.toJson(gears);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATENEWGEARS, context);
                localDataRequester.execute(gearsString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * As with gears, the server gets a one-element JSON array holding the list, and the local
     * requester gets the bare list object.
     */
    public void createList(OnTaskCompleted callingFragment, List newList) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                ArrayList<List> listsContainer = new ArrayList<>();
                listsContainer.add(newList);
                String listString = gson.toJson(listsContainer);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATENEWLIST, listString);
            }  else {
                String listString = gson.toJson(newList);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATENEWLIST, context);
                localDataRequester.execute(listString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Uses the same payload shapes as createList, with the UPDATELIST operation.
     */
    public void updateList(OnTaskCompleted callingFragment, List list) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                ArrayList<List> listsContainer = new ArrayList<>();
                listsContainer.add(list);
                String listString = gson.toJson(listsContainer);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.UPDATELIST, listString);
            }  else {
                String listString = gson.toJson(list);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.UPDATELIST, context);
                localDataRequester.execute(listString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void deleteList(OnTaskCompleted callingFragment, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback, fetch it here
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.DELETELIST, listId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.DELETELIST, context);
                localDataRequester.execute(listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Builds a User from the id and password and sends it as JSON. The server call also carries
     * serviceModeManager's current user, which may still be unset before login.
     */
    public void getUser(OnTaskCompleted callingFragment, String userID, String password) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                User user = new User(userID, password);
                String userNameString = gson.toJson(user);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETUSER, userNameString);
            } else {
                User user = new User(userID, password);
                String userNameString = gson.toJson(user);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETUSER, context);
                localDataRequester.execute(userNameString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Synchronous read straight from the local DAO. It bypasses the lock, the service mode and
     * parentCallback, so it reflects the local database even in server mode.
     */
    public Set<User> getUsers() {
        return userDao.getUsers();
    }

    /**
     * Performs the same direct local lookup for one user id, without the lock or a callback.
     */
    @Deprecated
    public User getUser(String userId) {
        return userDao.getUser(userId);
    }

    /**
     * Builds the new user from the id and password, with no image, and sends the same JSON user
     * object to either backend.
     */
    public void createUser(OnTaskCompleted callingFragment, String userId, String password) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            User user = new User(userId, password);
            // Create user response
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                String newUserString = gson.toJson(user);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATEUSER, newUserString);
            } else {
                String newUserString = gson.toJson(user);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATEUSER, context);
                localDataRequester.execute(newUserString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Overload that also stores imageFileName in the user before it is serialized, so the file
     * name travels inside the JSON.
     */
    public void createUser(OnTaskCompleted callingFragment, String userId, String password, String imageFileName) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            User user = new User(userId, password);
            user.setImage(imageFileName);
            // Create user response
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                String newUserString = gson.toJson(user);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATEUSER, newUserString);
            } else {
                String newUserString = gson.toJson(user);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATEUSER, context);
                localDataRequester.execute(newUserString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }

    }

    /**
     * The server call passes null as its argument, while the local requester gets an empty string.
     */
    public void getPackList(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETPACKLIST, null);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETPACKLIST, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Unlike createList, this wraps the list in a one-element JSON array in both modes.
     */
    public void createPackList(OnTaskCompleted callingFragment, List list) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                ArrayList<List> listsContainer = new ArrayList<>();
                listsContainer.add(list);
                String listString = gson.toJson(listsContainer);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATEPACKLIST, listString);
            } else {
                ArrayList<List> listsContainer = new ArrayList<>();
                listsContainer.add(list);
                String listString = gson.toJson(listsContainer);
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CREATEPACKLIST, context);
                localDataRequester.execute(listString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * The server is told only the gear id. The local requester gets the gear id and the list id as
     * two execute arguments, in that order.
     */
    public void setGearPacked(OnTaskCompleted callingFragment, String gearId, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GEARPACKED, gearId);
            }  else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GEARPACKED, context);
                localDataRequester.execute(gearId, listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Mirror of setGearPacked using GEARUNPACKED; the same argument split between server and local
     * applies.
     */
    public void setGearUnpacked(OnTaskCompleted callingFragment, String gearId, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GEARUNPACKED, gearId);
            }  else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GEARUNPACKED, context);
                localDataRequester.execute(gearId, listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Passes null as the argument for the server and an empty string locally, as getPackList does.
     */
    public void clearPackList(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CLEARPACKLIST, null);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.CLEARPACKLIST, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Server-only. In local mode only an error is logged, the caller's callback never fires, and
     * parentCallback still points at the caller.
     */
    public void getAllUsers(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETALLUSERS, null);
            } else {
                Log.e("BraneniaError", "getAllUsers() called in local mode, this should not happen!");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Server-only, and silent towards the caller in local mode. Gson writes the map as a JSON
     * object of string keys to string values.
     */
    public void createSharedList(OnTaskCompleted callingFragment, Map<String, String> sharedPackLists) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                String sharedPackListString = gson.toJson(sharedPackLists);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATESHAREDLIST, sharedPackListString);
            } else {
                Log.e("BraneniaError", "createSharedList() called in local mode, this should not happen!");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Server-only; like getAllUsers, local mode only logs an error and the caller waits for
     * nothing.
     */
    public void getSharedPackListsWithNames(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETSHAREDPACKLISTSWITHNAMES, null);
            } else {
                Log.e("BraneniaError", "getSharedPackListsWithNames() called in local mode, this should not happen!");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Server-only. It uses the CREATEPACKLIST operation like createPackList, but sends a bare
     * PackList object instead of an array of lists.
     */
    public void setPackList(OnTaskCompleted callingFragment, PackList packList) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                String packListString = gson.toJson(packList);
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.CREATEPACKLIST, packListString);
            } else {
                Log.e("BraneniaError", "setPackList() called in local mode, this should not happen!");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void searchLists(OnTaskCompleted callingFragment, String searchString, ServiceMode serviceMode) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            // An explicit SERVER or LOCAL mode forces that backend whatever the current mode is,
            // and AUTOMATIC follows the current mode. For example, searchLists(f, "tent",
            // ServiceMode.LOCAL) searches the local database even while the app is in server mode.
            if(serviceMode != ServiceMode.AUTOMATIC){
                if(serviceMode == ServiceMode.SERVER ) {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHLISTS, searchString);
                } else {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHLISTS, context);
                    localDataRequester.execute(searchString);
                }
            } else {
                // Automatic mode follows the current service mode
                if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHLISTS, searchString);
                } else {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHLISTS, context);
                    localDataRequester.execute(searchString);
                }
            }

        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void searchGears(OnTaskCompleted callingFragment, String searchString, ServiceMode serviceMode) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceMode != ServiceMode.AUTOMATIC){
                if(serviceMode == ServiceMode.SERVER ) {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHGEARS, searchString);
                } else {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHGEARS, context);
                    localDataRequester.execute(searchString);
                }
            } else {
                // If we are on server side OR we want to perform search on the server side, do so!
                if(serviceModeManager.getServiceMode() != ServiceMode.SERVER && serviceMode != ServiceMode.SERVER) {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHGEARS, context);
                    localDataRequester.execute(searchString);
                } else {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHGEARS, searchString);
                }
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void getTemplateList(OnTaskCompleted callingFragment, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            // Fetches one list by id, following the current mode. getTemplateGear below does the
            // same for a gear.
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETTEMPLATELIST, listId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETTEMPLATELIST, context);
                localDataRequester.execute(listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void getTemplateGear(OnTaskCompleted callingFragment, String gearId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETTEMPLATEGEAR, gearId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETTEMPLATEGEAR, context);
                localDataRequester.execute(gearId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * The public and private toggles for gears and lists take only the id and follow the current
     * mode, like getGear.
     */
    public void setGearPublic(OnTaskCompleted callingFragment, String gearId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SETGEARPUBLIC, gearId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SETGEARPUBLIC, context);
                localDataRequester.execute(gearId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void setGearPrivate(OnTaskCompleted callingFragment, String gearId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SETGEARPRIVATE, gearId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SETGEARPRIVATE, context);
                localDataRequester.execute(gearId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void setListPublic(OnTaskCompleted callingFragment, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SETLISTPUBLIC, listId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SETLISTPUBLIC, context);
                localDataRequester.execute(listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void setListPrivate(OnTaskCompleted callingFragment, String listId) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SETLISTPRIVATE, listId);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SETLISTPRIVATE, context);
                localDataRequester.execute(listId);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void searchAll(OnTaskCompleted callingFragment, String searchString, ServiceMode serviceMode) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            // Chooses the backend exactly as searchLists does: an explicit mode wins, and
            // AUTOMATIC follows the current mode.
            if(serviceMode != ServiceMode.AUTOMATIC){
                if(serviceMode == ServiceMode.SERVER ) {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHALL, searchString);
                } else {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHALL, context);
                    localDataRequester.execute(searchString);
                }
            } else {
                // Automatic mode follows the current service mode
                if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                    serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.SEARCHALL, searchString);
                } else {
                    LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.SEARCHALL, context);
                    localDataRequester.execute(searchString);
                }
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Server-only, with the same silent local path as the other shared pack list requests.
     */
    public void getSharedPackListsMapWithNames(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETSHAREDPACKLISTSMAPWITHNAMES, null);
            } else {
                Log.e("BraneniaError", "getSharedPackListsMapWithNames() called in local mode, this should not happen!");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Unlike the server-only reads, news also has a local path. The server gets null, and the
     * local requester gets an empty string.
     */
    public void getNews(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETNEWS, null);
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETNEWS, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * These two meta-information requests send an empty string to either backend and follow the
     * current mode.
     */
    public void getListsMetaInformation(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETLISTSMETAINFORMATION, "");
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETLISTSMETAINFORMATION, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    public void getGearsMetaInformation(OnTaskCompleted callingFragment) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            if(serviceModeManager.getServiceMode() == ServiceMode.SERVER) {
                serverManager.startServerOperation(this, serviceModeManager.getUser(), DataOperations.GETGEARSMETAINFORMATION, "");
            } else {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.GETGEARSMETAINFORMATION, context);
                localDataRequester.execute("");
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     * Serializes the user in both modes, but only local mode starts a save; in server mode the
     * call only replaces parentCallback. The import relies on this method to store each imported
     * user.
     */
    public void updateUser(OnTaskCompleted callingFragment, User user) {
        try {
            // Semaphore is used to serialize requests
            performDataCallSemaphore.acquire();
            // The calling fragment sets itself as callback
            parentCallback = callingFragment;
            String userString = gson.toJson(user);
            // Only supported in local mode
            if(serviceModeManager.getServiceMode() != ServiceMode.SERVER) {
                LocalDataRequester localDataRequester = new LocalDataRequester(this, serviceModeManager, userDao, DataOperations.UPDATEUSER, context);
                localDataRequester.execute(userString);
            }
        } catch (InterruptedException e) {
            handleException(e);
        } finally {
            performDataCallSemaphore.release();
        }
    }

    /**
     *
     * Function used to call the callback of the calling activity, i.e. the login activity
     *
     * @param result
     */
    @Override
    public void onTaskCompleted(OnTaskCompletedResult result) {
        // Receives results from the operations started with this object as listener. The lock
        // delivers results to the screen one at a time. A result is dropped when parentCallback is
        // this object or a Fragment that is no longer added. Any exception, including one thrown
        // by the screen's own handler, is passed to handleTaskCompletedException.
        try {
            // Serialize callbacks to the parent
            onTaskCompletedSemaphore.acquire();
            if (parentCallback != this && isShown(parentCallback)) {
                // This object must not call itself recursively
                parentCallback.onTaskCompleted(result);
            }
        } catch (Exception e) {
            handleTaskCompletedException(e);
        } finally {
            onTaskCompletedSemaphore.release();
        }
    }

    @Override
    public void onTaskFailed(BraneniaBaseException braneniaException) {
        // Applies the same filtering as onTaskCompleted, but without the lock. A null exception is
        // replaced by a new one with code UNKNOWN, so the screen receives an exception object in
        // both cases.
        Log.e(getClass().toString(), "++++onTaskFailed()");
        if (parentCallback != this && isShown(parentCallback)) {
            if(braneniaException != null) {
                parentCallback.onTaskFailed(braneniaException);
            } else {
                parentCallback.onTaskFailed(new BraneniaBaseException(BraneniaExceptionCode.UNKNOWN));
            }
        }
    }

    /**
     * A screen that is gone (left, or its activity recreated) before its result arrived is not
     * called: it has no view, navigation or supplier left to handle it.
     */
    private static boolean isShown(OnTaskCompleted callback) {
        // Callbacks that are not Fragments, such as activities, pass this test. A null callback
        // also passes, since null is not an instance of Fragment.
        return !(callback instanceof Fragment) || ((Fragment) callback).isAdded();
    }

    /**
     * Logs the exception, shows a message, then reports UNKNOWN to parentCallback directly,
     * without the isShown or this checks. When parentCallback is this object, its own onTaskFailed
     * drops the report.
     */
    private void handleTaskCompletedException(Exception e) {
        Log.e(getClass().toString(), "++++handleTaskCompletedException()");
        if (e instanceof InterruptedException) {
            Log.e(getClass().toString(), "Thread interrupted!");
            Log.e(getClass().toString(), Log.getStackTraceString(e));
        }
        Log.e(getClass().toString(), "Exception caught when to perform callback to calling fragment");
        Log.e(getClass().toString(), Log.getStackTraceString(e));
        AndroidGuiUtil.displayMessage(context, "Exception caught when to perform callback to calling fragment");
        parentCallback.onTaskFailed(new BraneniaBaseException(BraneniaExceptionCode.UNKNOWN));
    }

    public boolean isDatabaseSaveInProgress() {
        // Delegates to the DAO to report whether a save is still in progress; userDao must have
        // been set by init.
        return userDao.isDataStorageInProgress();
    }

    public AtomicBoolean getProgressIndicatorActive() {
        // Returns the shared flag object itself rather than its value, so every holder sees
        // changes made through it.
        return progressIndicatorActive;
    }

    private BasicBraneniaDatabase createExportDatabaseFromServerData(ArrayList<User> users) {
        // Not implemented
        return null;
    }

    /**
     * Inner, non-static task, so it can use the context, userDao and image helpers of the
     * enclosing DataSupplier. doInBackground does the work off the main thread and records any
     * failure in currentException. onPostExecute runs on the main thread and calls exactly one of
     * onTaskFailed or onTaskCompleted on callBackListener.
     */
    class FileExportTask extends AsyncTask<String, Integer, OnTaskCompletedResult> {

        private final DataOperations operation;
        private final OnTaskCompleted callBackListener;
        /**
         * Rebuilt at the start of each run. It carries the operation and, as its result, the
         * written file's absolute path or an empty string.
         */
        private OnTaskCompletedResult onTaskCompletedResult;
        private BraneniaBaseException currentException;
        private final String filename;

        FileExportTask(OnTaskCompleted callBackListener, DataOperations operation, String filename) {
            this.callBackListener = callBackListener;
            this.operation = operation;
            this.filename = filename;
        }

        @Override
        protected OnTaskCompletedResult doInBackground(String... args) {
            return exportDataToExternalFolder();
        }

        /**
         * Builds a database object with the app's version, adds an export copy of every local user
         * with images embedded as Base64, and has userDao write it to the Download folder under
         * filename. If storage is missing or not writable, nothing is written and no exception is
         * recorded. The listener then gets onTaskCompleted with an empty path, so it must check
         * for one.
         */
        private OnTaskCompletedResult exportDataToExternalFolder() {
            File file;
            String path = "";
            currentException = null;
            onTaskCompletedResult = new OnTaskCompletedResult();
            onTaskCompletedResult.setOperation(operation);
            try {
                if (hasExternalStorageAccessible()) {
                    // We can read and write the media
                    file = Environment.getExternalStorageDirectory();

                    if (file.canWrite()) {
                        // Store outside of application folder, in download directory
                        file = new File(file.getAbsolutePath() + "/Download");

                        // Create the export database
                        AndroidBraneniaDatabase braneniaDatabase = createAndroidBraneniaDatabaseInstance();
                        // Add all users, with their images embedded as Base64 strings
                        for (User user : userDao.getUsers()) {
                            // One failing user aborts the whole export through
                            // BraneniaAddException, and no partial file is written by this method.
                            braneniaDatabase.addUser(addExternalImageFilesIntoUser(user));
                        }

                        // Example: filename backup.xml gives the Download folder of external
                        // storage plus /backup.xml, and that absolute path becomes the result.
                        file = new File(file, filename);

                        userDao.exportUserDataToStorage(file, braneniaDatabase);

                        path = file.getAbsolutePath();

                        // Remove cache files created by glide
                        ImageUtil.clearGlideCacheData(context);
                    } else {
                        Log.e("", "The directory could not be written to");
                    }

                } else {
                    Log.e("", "No external storage could be found, or it was unavailable");
                }
            } catch (BraneniaAddException e) {
                currentException = new BraneniaBaseException("Failed to export file", BraneniaExceptionCode.UNKNOWN);
                Log.e("exportData", "Failed to export user, could not add to database");
                e.printStackTrace();
                AndroidGuiUtil.displayMessage(context, "Failed to export user. Aborting export" + e.toString());
            } catch (FileNotFoundException e) {
                Log.e("exportData", "File not found: " + e.toString());
                AndroidGuiUtil.displayMessage(context, "File not found: " + e.toString());
                currentException = new BraneniaBaseException("Failed to export file", BraneniaExceptionCode.NOTFOUND);
            } catch (IOException e) {
                Log.e("exportData", "Can not read file: " + e.toString());
                AndroidGuiUtil.displayMessage(context, "Can not read file: " + e.toString());
                currentException = new BraneniaBaseException("Failed to export file", BraneniaExceptionCode.DENIED);
            } catch (Exception e) {
                currentException = new BraneniaBaseException("Failed to export file", BraneniaExceptionCode.UNKNOWN);
                Log.e("exportData", "Something went wrong when trying to write database file to local storage");
                e.printStackTrace();
                AndroidGuiUtil.displayMessage(context, "Something unexpected went wrong.." + e.toString());
            } finally {
                // Runs on every path, so a failed run still returns a result holding the empty
                // path set at the start, or the path of the last successful step.
                onTaskCompletedResult.setResult(path);
            }
            return onTaskCompletedResult;
        }

        @Override
        protected void onPostExecute(OnTaskCompletedResult result) {
            // On failure only the exception reaches the listener; the result object with its path
            // is not passed on.
            if (currentException != null) {
                Log.e(getClass().getSimpleName(), "Exception caught during I/O operation.");
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(currentException));
                callBackListener.onTaskFailed(currentException);
            } else {
                callBackListener.onTaskCompleted(result);
            }
        }
    }

    /**
     * Asynchronous task used to import local database file. Somewhat memory consuming since basically
     * copying the parsed xml file objects.
     */
    class FileImportTask extends AsyncTask<String, Integer, OnTaskCompletedResult> {

        private final DataOperations operation;
        private OnTaskCompletedResult onTaskCompletedResult;
        private final OnTaskCompleted callBackListener;
        private final String filename;
        private BraneniaBaseException currentException;
        /**
         * Set to true only after every import step has finished. It becomes the Boolean result, so
         * a failed import reports false as well as an exception.
         */
        boolean success = false;


        FileImportTask(OnTaskCompleted callBackListener, DataOperations operation, String filename) {
            this.callBackListener = callBackListener;
            this.operation = operation;
            this.filename = filename;
        }

        @Override
        protected OnTaskCompletedResult doInBackground(String... args) {
            return importExternalDatabaseFile();
        }

        /**
         * Reads the whole file and parses it first. Only then does it delete the current users'
         * image files, switch userDao to the parsed data, and write each user's Base64 images to
         * files. Parsing before deleting means a missing or malformed file leaves the current
         * database and its images untouched.
         */
        private OnTaskCompletedResult importExternalDatabaseFile() {
            currentException = null;
            onTaskCompletedResult = new OnTaskCompletedResult();
            onTaskCompletedResult.setOperation(operation);
            try {
                File file;
                file = Environment.getExternalStorageDirectory();

                // Read from download folder of device
                file = new File(file.getAbsolutePath() + "/Download");
                file = new File(file, filename);


                // Lines are appended without their line breaks, so the parser sees the file as one
                // line: "<a>" and "<b/>" on two lines become "<a><b/>". Closing fi closes the
                // stream that both reader wrappers read from.
                FileInputStream fi = new FileInputStream(file);
                InputStreamReader isReader = new InputStreamReader(fi);
                BufferedReader reader = new BufferedReader(isReader);
                StringBuilder sb = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                fi.close();
                // Create database file object

                AndroidBraneniaDatabase braneniaDatabase = createAndroidBraneniaDatabaseInstance();

                // Convert to local object
                AndroidBraneniaDatabase importedDatabase = PersistenceUtil.createPersister().read(braneniaDatabase.getClass(), sb.toString(), true);

                // Image deletion walks the users of the old DAO, so it must happen before
                // createUserDAO replaces userDao with the imported data.
                deleteImageFiles(userDao.getUsers());

                // Create new local database file using extracted data
                createUserDAO(importedDatabase);

                // Extract images for each user
                for (User user : importedDatabase.getUsers()) {
                    // Runs after the DAO switch because each user is saved through updateUser,
                    // which starts a LocalDataRequester over the new userDao. These saves report
                    // to this object, not to callBackListener.
                    extractUserImagesToSeparateFiles(user);
                }

                success = true;
            } catch (FileNotFoundException e) {
                Log.e("importData", "File not found: " + e.toString());
                currentException = new BraneniaBaseException("File not found", BraneniaExceptionCode.NOTFOUND);
            } catch (IOException e) {
                Log.e("importData", "Can not read file: " + e.toString());
                currentException = new BraneniaBaseException("Can not read file:", BraneniaExceptionCode.DENIED);
            } catch (Exception e) {
                Log.e("importData", "Something went wrong when trying to read database file from local storage");
                e.printStackTrace();
                currentException = new BraneniaBaseException("Something unexpected went wrong... Failed to import file", BraneniaExceptionCode.UNKNOWN);
            } finally {
                // Send results when done with all custom exception handling
                onTaskCompletedResult.setResult(success);
            }
            return onTaskCompletedResult;
        }

        @Override
        protected void onPostExecute(OnTaskCompletedResult result) {
            // Exactly one listener method is called. On failure the Boolean false result is not
            // delivered, only the exception.
            if(currentException != null) {
                Log.e(getClass().getSimpleName(), "Exception caught during I/O operation.");
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(currentException));
                callBackListener.onTaskFailed(currentException);
            } else {
                callBackListener.onTaskCompleted(result);
            }

        }
    }
}
