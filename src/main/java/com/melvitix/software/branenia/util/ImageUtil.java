package com.melvitix.software.branenia.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaBaseException;

/**
 * Responsible for adding images to model objects that can have images attached to them (gear and user) and the handling
 *  of that.
 */
public class ImageUtil {
    //Quality compression rate if compression is used when saving images to file
    public static final int defaultCompressionRate = 65;
    //Quality compression rate if no compression is used when saving images to file
    public static final int noCompressionRate = 100;
    //Format that should be used when creating a new image file in storage
    public static final String imageStorageFormat = ".jpg";
    //Preferred image quality to save gear images
    private static final int defaultImageQuality = 30;
    //Format used when compression is requested
    private static final Bitmap.CompressFormat defaultCompressionFormat = Bitmap.CompressFormat.JPEG;
    //Format used when no compression is requested
    private static final Bitmap.CompressFormat defaultNoCompressionFormat = Bitmap.CompressFormat.PNG;
    //Max height of a scaled portrait image
    private static final int maxBitmapHeight = 400;
    //Max width of a scaled landscape image
    private static final int maxBitmapWidth = 598;
    /**
     * Resource ids of the bundled default images. They are decoded and written to a file before
     * being attached, because gear and user store a file path, not a resource id.
     */
    public static final int defaultGearImage = R.mipmap.branenia_default_gear_image;
    public static final int defaultUserImage = R.mipmap.branenia_default_user_image;
    //The width and height used on scaled square images
    private static final int maxBitmapHeightAndWeightForSquareImages = 598;
    /**
     * Target size for compressForThumbnail, a 4:3 ratio of 80x60 pixels.
     */
    private static final int gearThumbnailHeight = 60;
    private static final int gearThumbnailWidth = 80;
    /**
     * These names end in .png because the default images are always saved with compress set to
     * false, which writes PNG.
     */
    private static final String defaultGearImageFileName = "branenia_default_gear_image.png";
    private static final String defaultUserImageFileName = "branenia_default_user_image.png";
    /**
     * In the test routines, an image value with one of these endings is treated as a file path,
     * and anything else as base64.
     */
    public static final String[] allowedImageFormats = {".jpg", ".png"};

    /**
     * Used when handling the decoding of base64 images and used for displaying scaled down version of this.
     */
    private static final int scaledBitmapImageSampleSize = 1;

    /**
     * Used when handling the decoding of base64 thumbnails into bitmaps, for displaying something in something smaller
     * than the usual.
     */
    private static final int thumbnailSampleSize = 4;

    /**
     * Adds an image in the form of a content resolver uri to the supplied gear. Note that if the uri is set to null,
     * but the gear already contains a photo, this bitmap will be kept and not deleted/replaced.
     * @param gear The gear awaiting storage that should be have an image attached to it.
     * @param uri The uri points to a supplied image file that should be resized and compressed to sufficiently deliver
     *            a high performing file size and image size when deliver it to multi split views and botton nav views.
     * @param activity The activity that the call originates from.
     */
    public static void addImageToGear(Gear gear, Uri uri, Activity activity) {
        //Add the uri content to the gear with this activity.
        if (hasSuppliedAnImage(uri)) {
            // A supplied uri always replaces the image. If saving fails, the gear's image becomes
            // null, even when it had one before.
            addExternalFileGearImage(gear, uri, activity);
        } else { //if no external image is supplied and there is no image in the gear that already exist
            if (gear.getImage() != null) {
                // Returning here also skips the Glide cache clear, since nothing on disk changed.
                return;
            }
            addDefaultGearImage(gear, activity);
        }
        // The new file is written under the same path, <gearId>.jpg. Without clearing, Glide's
        // disk cache could keep showing the previous picture.
        clearGlideCacheData(activity);
    }

    /**
     * Adds an external image to a gear by storing a resized and rotated copy in the file system and setting its path
     * as the gear's image attribute.
     * @param gear The gear to which a new image should be added.
     * @param uri The uri containing the source image to be stored.
     * @param activity The activity from which this operation was executed.
     */
    private static void addExternalFileGearImage(Gear gear, Uri uri, Activity activity) {
        //A slightly more optimized but rotated and resized version stored in the file system and this path them also
        // stored on the image variable within the gear.
        File fileForIST = saveExternalImageFileToLocalStorage(uri, gear.getGearId() + imageStorageFormat,
                activity, true);

        //If the saving was successfull attach this, otherwise add a null.
        if (fileForIST != null) {
            // The stored file is <gearId>.jpg in the app files directory, so each new image for a
            // gear replaces the last one.
            gear.setImage(fileForIST.getAbsolutePath());
        } else {
            gear.setImage(null);
        }
    }

    /**
     * Adds the default selected gear image as the supplied image for the newly added gear, i.e. no external image.
     * @param gear The gear to which the image should be attached.
     * @param context The context within which this was called from.
     */
    public static void addDefaultGearImage(Gear gear, Context context) {
        //Define the default gear image file storage.
        File imageFile = ImageUtil.saveImageToFile(
                ImageUtil.getBitmapFromFileSystem(context, ImageUtil.getDefaultGearImageResource()),
                context.getApplicationContext(), ImageUtil.getDefaultGearImageFileName(), false, false);

        // When saving fails, the gear keeps whatever image value it already had.
        if (imageFile != null) {
            gear.setImage(imageFile.getAbsolutePath().toString());
        }
    }

    /**
     * Glide requires clearDiskCache off the main thread and clearMemory on it. The disk clear runs
     * asynchronously and may finish after this method returns.
     */
    public static void clearGlideCacheDataAndMemory(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
        Glide.get(context).clearMemory();
    }

    /**
     * Only the disk cache is cleared here. Bitmaps already held in Glide's memory cache can still
     * be shown.
     */
    public static void clearGlideCacheData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * Adds an image in the string format to the supplied user. Note that if the string is set to null, but the user
     * already contains a photo, this bitmap will be kept and not deleted/replaced.
     *
     * @param user      The user that awaits this operation.
     * @param uri       The uri pointing to the image file that was selected in the image picker or whatever it was called.
     * @param context      The activity that called this method.
     */
    public static User addImageToUser(final User user, Uri uri, final Context context) {
        // Same rules as addImageToGear: a null uri keeps an existing image and adds the default
        // only when there is none.
        if (hasSuppliedAnImage(uri)) {
            //Add the uri content to the user with this context.
            addExternalFileUserImage(user, uri, context);
        } else { //if no external image is supplied and there is no image in the user that already exist
            if (user.getImage() != null) {
                return user;
            }
            addDefaultUserImage(user, context);
        }
        clearGlideCacheData(context);
        return user;
    }

    private static void addExternalFileUserImage(User user, Uri uri, Context context) {
        // The file is <userId>.jpg, replaced on every new image. A failed save sets the user's
        // image to null.
        File fileForIST = saveExternalImageFileToLocalStorage(uri, user.getUserId() + imageStorageFormat,
                context, true);

        if (fileForIST != null) {
            user.setImage(fileForIST.getAbsolutePath());
        } else {
            user.setImage(null);
        }
    }

    /**
     * The default file is written only if it does not exist yet, because deleteOldFileOnWrite is
     * false. Later calls reuse the same PNG.
     */
    public static void addDefaultUserImage(User user, final Context context) {
        //Define the default user image file storage.
        File imageFile = ImageUtil.saveImageToFile(ImageUtil.getDefaultUserImage(context),
                context.getApplicationContext(), ImageUtil.getDefaultUserImageFileName(), false, false);

        if (imageFile != null) {
            user.setImage(imageFile.getAbsolutePath());
        }
    }

    /**
     * Prepares and rotates an external file as a bitmap, then saves this to the file system.
     * @param uri       The uri of the image that is stored in this external location and should be stored in the file
     *                  system
     * @param activity     The context from which this was handled.
     * @param bitmapName The name that should be used when storing this as a file.
     * @param overwrite Whether an existing file with the same name should be replaced.
     * @return The file used to represent this optimized image in the file system.
     */
    public static File saveExternalImageFileToLocalStorage(Uri uri, String bitmapName, Context activity, boolean overwrite) {

        // This can be null when the load fails, or when rotation runs out of memory.
        Bitmap imageBitmap = ImageUtil.resizeAndRotateImageForImageView(activity.getContentResolver(), uri);

        // The old file is always replaced here. The overwrite argument lands in the compress
        // parameter, so true gives JPEG at 65 and false gives PNG at 100.
        return ImageUtil.saveImageToFile(imageBitmap, activity.getApplicationContext(), bitmapName, true,
                overwrite);
    }

    /**
     * Retrieves the bitmap from an base64 string.
     *
     * @return The bitmap, or null if none is provided or it could not be decoded.
     */
    public static Bitmap getScaledBitmapFromBase64(String encodedImage) {
        //No need to scale this as it is scaled down as it's stored
        return decodeBase64(encodedImage, getDefaultOptionsForScaledBitmap());
    }

    public static Bitmap getBitmapFromBase64(String encodedImage) {
        // Without options the image is decoded at full size with the default ARGB_8888 config.
        return decodeBase64(encodedImage, null);
    }

    public static Bitmap getThumbnailFromBase64(String encodedImage) {
        // A sample size of 4 quarters each dimension. For example, a stored 598x400 image decodes
        // to about 150x100.
        return decodeBase64(encodedImage, getDefaultOptionsForThumbnail());
    }

    /**
     * Compresses an image to a smaller format.
     * @param image
     * @return The image scaled to 80x60 pixels.
     */
    public static Bitmap compressForThumbnail(Bitmap image) {
        // The aspect ratio is not kept. A 598x400 image (about 1.50:1) is squeezed into 80x60
        // (1.33:1).
        Bitmap compressedImage = Bitmap.createScaledBitmap(image, gearThumbnailWidth, gearThumbnailHeight, true);
        // The density tag only changes how the bitmap is scaled when drawn. It stays 80x60 pixels.
        compressedImage.setDensity(200);
        return compressedImage;
    }

    /**
     * Scaling happens before rotation, so the size limits apply to the stored orientation. For
     * example, 4000x3000 with ROTATE_90 scales to 598x448 and then becomes 448x598.
     */
    public static Bitmap resizeAndRotateImageForImageView(ContentResolver contentResolver, Uri uri) {
        ExifInterface ei = null;
        String filePath = null;
        Bitmap foundImage = null;
        try {
            //Get the image from file system and resize it
            foundImage = resizeForScaledBitmap(getImageFromFileSystem(contentResolver, uri));
            //Get the path were we can read the orientation
            filePath = getPathFromNonMedia(uri, contentResolver);
            // Rotates only if needed
            ei = new ExifInterface(filePath);
            // A missing orientation tag gives null, and parseInt(null) throws
            // NumberFormatException. The catch then returns the scaled image unrotated.
            int orientation = Integer.parseInt(ei.getAttribute(ExifInterface.TAG_ORIENTATION));
            return rotateBitmap(foundImage, orientation);
        } catch (Exception e) {
            e.printStackTrace();
            // This is null if loading failed, otherwise the scaled but unrotated bitmap, e.g. when
            // the uri has no data column to read the orientation from.
            return foundImage;
        }
    }

    public static Bitmap getImageFromFileSystem(ContentResolver contentResolver, Uri uri) throws IOException {
        // getBitmap decodes the full-resolution image with no sampling, so large photos cost full
        // memory until they are scaled.
        return MediaStore.Images.Media.getBitmap(contentResolver, uri);
    }

    /**
     * Loads an image using Glide that simply replaces the old cache with a new that is made for the same file path.
     * The point is that the uri file path is not consistent for this, the app cache set glide to cache the entry.
     * A solution then is the signature(new StringSignature(String.valueOf(System.currentTimeMillis()))) that sets the
     * same entry in that path and then tells glide about this change.
     * @param context
     * @param uri
     * @param imageView
     */
    public static void loadImageFromFileSystemWithGlide(Context context, Uri uri, ImageView imageView) {

        // The signature changes on every call and both caches are bypassed. That forces a fresh
        // read of a file overwritten under the same path.
        Glide.with(context.getApplicationContext())
                .load(uri)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .dontTransform()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Loads an image using Glide without a signature and with the default caching.
     *
     * However, this one does not ensure that the image is immediately updated, e.g. if it is used in a the delete
     * operation
     * @param context
     * @param uri
     * @param imageView
     */
    public static void loadImageFromFileSystemWithGlideNoSignature(Context context, Uri uri, ImageView imageView) {

        // Default caching is used, so a file rewritten under the same path may show a stale image.
        Glide.with(context.getApplicationContext())
                .load(uri)
                .dontTransform()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Retrieves base64 string from an image file path.
     *
     * @param uri
     * @return The base64 string, or null if it could not be created.
     */
    public static String getBase64StringFromBitmapFile(ContentResolver contentResolver, Uri uri) {
        Bitmap bm;
        String encodedImage;
        try {
            // A null bitmap throws inside the try block and the method returns null. The image is
            // encoded as uncompressed PNG.
            bm = resizeAndRotateImageForImageView(contentResolver, uri);
            encodedImage = encodeToBase64(bm, false);
            // Recycling is safe after encoding, because the string no longer depends on the
            // bitmap.
            bm.recycle();
            return encodedImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes an image bitmap as jpg at the defined compression value, or as png without compression.
     *
     * @param imageBitmap The bitmap that are being encoded and returned as an base64 string.
     * @param withCompression
     * @return imageEncoded The base 64 string representation of the image bitmap supplied.
     */
    public static String encodeToBase64(Bitmap imageBitmap, boolean withCompression) {
        String imageEncoded = null;
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        if (withCompression) {
            // JPEG at 65 is lossy and drops alpha, so each re-encode loses detail. PNG ignores the
            // quality value.
            imageBitmap.compress(defaultCompressionFormat, defaultCompressionRate, byteArrayOutputStream);
        } else {
            imageBitmap.compress(defaultNoCompressionFormat, noCompressionRate, byteArrayOutputStream);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        imageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return imageEncoded;
    }

    public static Bitmap resizeForScaledBitmap(Bitmap foundImage) {
        // Images are also scaled up. For example, 300x200 becomes 598x398.
        return scaleBitmap(foundImage);
    }

    /**
     * Retrieves the path from the uri.
     *
     * @param uri
     * @return
     */
    private static String getPathFromNonMedia(Uri uri, ContentResolver contentResolver) {
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        // A null cursor, an empty result or a missing DATA column (index -1) all throw. The caller
        // catches that and returns null.
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        Objects.requireNonNull(cursor).moveToFirst();
        int columnIndex = cursor.getColumnIndex(proj[0]);
        result = cursor.getString(columnIndex);
        cursor.close();
        return result;
    }

    private static BitmapFactory.Options getDefaultOptionsForScaledBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. A 598x400 image takes
        // 478,400 bytes instead of 956,800.
        options.inPreferredConfig = Bitmap.Config.RGB_565;//for lower sized images.
        options.inDither = true;
        // A sample size of 1 keeps the stored size. Images are already scaled when stored.
        options.inSampleSize = scaledBitmapImageSampleSize;
        return options;
    }

    private static BitmapFactory.Options getDefaultOptionsForThumbnail() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.RGB_565;//for lower sized images.
        options.inDither = true;
        options.inSampleSize = thumbnailSampleSize;

        // The decoder writes outWidth and outHeight with the decoded size. The output size follows
        // from inSampleSize alone.
        options.outHeight = gearThumbnailHeight;
        options.outWidth = gearThumbnailWidth;
        return options;
    }

    /**
     * Returns null for a null string, for malformed base64 (IllegalArgumentException is caught)
     * and for bytes that do not decode to an image.
     */
    private static Bitmap decodeBase64(String encodedImage, BitmapFactory.Options o) throws IllegalArgumentException {
        //check for null string
        if (encodedImage != null) {
            try {
                // Base64.DEFAULT is the same flag encodeToBase64 writes with.
                byte[] array = Base64.decode(encodedImage, Base64.DEFAULT);
                Bitmap bmp;
                if (o == null) {
                    bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
                } else {
                    //decode
                    bmp = BitmapFactory.decodeByteArray(array, 0, array.length, o);
                }
                return bmp;
            } catch (Exception e) {
                Log.e("decodeBase64", "failed to decode base64 string");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * NORMAL, UNDEFINED and unknown values return the same bitmap object. Other values return a
     * new bitmap and leave the input unrecycled. A null input or an OutOfMemoryError gives null.
     */
    private static Bitmap rotateBitmap(Bitmap foundImage, int orientation) {
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Minus 90 degrees equals 270 degrees clockwise.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    //same as rotate 180 horizontal
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    //same as rotate 90 with horizontal
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    //same as rotate 270 with horizontal
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return foundImage;
            }
            try {
                // filter=true smooths pixels during rotation. Width and height swap for 90 and 270
                // degree turns.
                foundImage = Bitmap.createBitmap(foundImage, 0, 0, foundImage.getWidth(), foundImage.getHeight(), matrix, true);
                return foundImage;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getRealPathFromURI_API19(ContentResolver contentResolver, Uri uri) {
        String filePath = "";
        String docId = DocumentsContract.getDocumentId(uri);
        // The document id has the form "type:id", for example "image:42" gives "42". An id without
        // a colon throws ArrayIndexOutOfBoundsException.
        String id = docId.split(":")[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
        int columnIndex = Objects.requireNonNull(cursor).getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        // An empty string is returned when no row matches.
        return filePath;
    }

    /**
     * Retrieves a bitmap from the resources of the application itself.
     *
     * @return The bitmap of the supplied resource
     */
    private static Bitmap getBitmapFromFileSystem(Context context, int imageResource) {
        // decodeResource scales the mipmap to the device density, so the default image size varies
        // between devices.
        return BitmapFactory.decodeResource(context.getResources(), imageResource);
    }

    public static Bitmap getDefaultUserImage(Context context) {
        return getBitmapFromFileSystem(context, R.mipmap.branenia_default_user_image);
    }

    /**
     * Retrieves the default bitmap from the drawable files of the application itself.
     *
     * @return The default gear image bitmap
     */
    private static Bitmap getDefaultGearImage(Activity activity) {
        return getBitmapFromFileSystem(activity, R.mipmap.branenia_default_gear_image);
    }

    /**
     * The file goes in the app's internal files directory, and it is written only when external
     * storage is mounted and the files directory is writable. An existing file is kept unless
     * deleteOldFileOnWrite is true, and its File is returned either way. Null is returned when
     * nothing could be written.
     */
    public static File saveImageToFile(Bitmap imageBitmap, Context context, String imageName, boolean deleteOldFileOnWrite, boolean compress) {
        File outputDir = null;
        try {
            if (hasExternalStorageAccessible()) {
                outputDir = context.getFilesDir(); //the directory the image is written to
                if (outputDir.canWrite()) { //check whether we can write
                    File imageFile = new File(outputDir, imageName);//create image

                    // Write when the file is absent, or when replacing it is allowed.
                    if (!imageFile.exists() || (imageFile.exists() && deleteOldFileOnWrite)) {//check if previous image exists
                        //Compress the image and write this on disc
                        if (!compressAndWriteImageFileToDisc(imageBitmap, deleteOldFileOnWrite, compress, imageFile)) {
                            return null;
                        }
                    }
                    return imageFile;
                } else {
                    Log.e("", "The directory could not be written to");
                }
            } else {
                Log.e("", "No external storage could be found, or it was unavailable");
            }
        } catch (Exception e) {
            Log.e("Exception", "Something went wrong : " + e.toString());
            AndroidGuiUtil.displayMessage(context.getApplicationContext(), "Something went wrong: " + e.toString());
            e.printStackTrace();
        }
        // Reached only when a check failed or an exception was thrown.
        return null;
    }

    /**
     * Compresses an image bitmap and writes the image to disc using the supplied location format.
     *
     * @param imageBitmap           The image bitmap that should be written to disc.
     * @param deleteOldFileOnWrite  To tell whether the image should be overwritten if the image already exist on disc with
     *                              another bitmap, or a larger image replaced by a smaller image.
     * @param compress              If compression should take place, if none takes place the file will be the same size as if
     *                              it would have been handled when pasted into the same size bitmap layer.
     * @param imageFileNameForWrite The name of the image, i.e. the full path and the name including the file format
     *                              that it needs to be written into, for example the path defined by the user.
     * @return True if the image was written; otherwise false, and no file is left behind.
     */
    private static boolean compressAndWriteImageFileToDisc(Bitmap imageBitmap, boolean deleteOldFileOnWrite, boolean compress, File imageFileNameForWrite) {
        // Opening with append=false would truncate the file anyway. Deleting first also removes a
        // file that the stream then fails to create.
        deleteExistingFileIfAllowed(deleteOldFileOnWrite, imageFileNameForWrite);

        FileOutputStream outStream = null;
        boolean written;
        try {
            outStream = new FileOutputStream(imageFileNameForWrite, false);
            if (compress) {
                imageBitmap.setHasAlpha(true);
                written = imageBitmap.compress(defaultCompressionFormat, defaultCompressionRate, outStream);
            } else {
                imageBitmap.setHasAlpha(true);
                written = imageBitmap.compress(defaultNoCompressionFormat, noCompressionRate, outStream);
            }
            outStream.flush();
            // The second close in finally has no effect on a stream that is already closed.
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        } finally{
            if (outStream != null){
                try {

                    outStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        if (!written) {
            imageFileNameForWrite.delete();
        }
        return written;
    }

    /**
     * Deletes the file if it exists and deleting it is allowed.
     *
     * @param deleteOldFileOnWrite
     * @param imageFileNameForWrite
     */
    private static void deleteExistingFileIfAllowed(boolean deleteOldFileOnWrite, File imageFileNameForWrite) {
        if (imageFileNameForWrite.exists() && deleteOldFileOnWrite) {
            imageFileNameForWrite.delete();
        }
    }

    private static boolean hasExternalStorageAccessible() {
        String state = Environment.getExternalStorageState();
        //check whether sdcard is mounted, either writable or read only
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static boolean hasSuppliedAnImage(Uri uri) {
        return (uri != null);
    }

    /**
     * Landscape images are fitted to width 598 and portrait images to height 400, with the other
     * side truncated. For example, 1200x800 gives 598x398 and 800x1200 gives 266x400. Square
     * images become 598x598, taller than the portrait limit.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        if (bWidth > bHeight) {
            // landscape
            //Note that we cast these with float to prevent / between Integer rounding up integers to 0.
            float ratio = (float) bWidth / (float) maxBitmapWidth;
            bWidth = maxBitmapWidth;
            bHeight = (int) (bHeight / ratio);
        } else if (bHeight > bWidth) {
            // portrait
            float ratio = (float) bHeight / (float) maxBitmapHeight;
            bHeight = maxBitmapHeight;
            bWidth = (int) (bWidth / ratio);
        } else {
            // square
            bHeight = maxBitmapHeightAndWeightForSquareImages;
            bWidth = maxBitmapHeightAndWeightForSquareImages;
        }
        Log.v("Pictures", "after scaling Width and height are " + bWidth + "--" + bHeight);
        // The input bitmap is not recycled here.
        bitmap = Bitmap.createScaledBitmap(bitmap, bWidth, bHeight, true);
        return bitmap;
    }

    public static String getDefaultGearImageFileName() {
        return defaultGearImageFileName;
    }

    private static int getDefaultGearImageName() {
        return defaultGearImage;
    }

    public static String getDefaultUserImageFileName() {
        return defaultUserImageFileName;
    }

    private static int getDefaultGearImageResource() {
        return defaultGearImage;
    }

    /**
     * Adds a template image from the supplied file path to the gear, storing a compressed copy in the local storage.
     * @param gear
     * @param drawableName
     * @param context
     */
    public static void addTemplateImageToGear(Gear gear, String drawableName, Activity context) throws IOException {
        // drawableName is read as a file path. The image is stored without scaling or rotation, as
        // JPEG at 65, replacing <gearId>.jpg.
        Bitmap sourceImage = ImageUtil.getImageFromFileSystem(context.getContentResolver(), Uri.fromFile(new File(drawableName)));
        //A compressed version stored in the file system and this path then also
        // stored on the image variable within the gear.
        File fileForIST = saveImageToFile(sourceImage, context.getApplicationContext(),
                gear.getGearId() + imageStorageFormat, true, true);
        //If the saving was successfull attach this, otherwise add a null.
        if (fileForIST != null) {
            gear.setImage(fileForIST.getAbsolutePath());
        } else {
            gear.setImage(null);
        }
    }

    /********************************************************************************************************
     * TEST DATA
     ********************************************************************************************************/

    public static void testFullGenerationLoss(final DataSupplier dataSupplier) {
        // Each of 500 rounds blocks the calling thread until the import callback notifies. The
        // failure callbacks never notify.
        final AtomicInteger limit = new AtomicInteger();
        final AtomicBoolean notificationFired = new AtomicBoolean();
        final AtomicBoolean notificationFinishedFireReceived = new AtomicBoolean();
        limit.set(0);

        for (int i = 0; i < 500; i++) {
            notificationFired.set(false);
            notificationFinishedFireReceived.set(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    exporter(dataSupplier, notificationFired, notificationFinishedFireReceived);
                }
            }).start();
            try {
                synchronized (notificationFinishedFireReceived) {
                    notificationFinishedFireReceived.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("-------", "Finished loop: " + i);
        }

    }

    /**
     * Test for generation loss during repeated base64 encoding and writing to file.
     * @param user
     */
    private static void testUserImageGenerationLoss(User user, final Context context) throws IOException {
        // Each round alternates file to base64 (JPEG 65) and back to file (JPEG 65 at
        // <userId>_2.jpg), so lossy encoding repeats 100 times.
        for (int i = 0; i < 100; i++) {
            //If the image exists a valid format
            if (ValidationUtil.containsValidImageFileFormat(allowedImageFormats, user.getImage())) {
                //Retrieve the content resolver used to read the user's image file
                ContentResolver contentResolver = context.getContentResolver();
                //Retrieve the image from the file system
                Bitmap imageBitmap = ImageUtil.getImageFromFileSystem(contentResolver, Uri.fromFile(new File(user.getImage())));
                //Retrieve the base64 representation of this
                String encodedimage = ImageUtil.encodeToBase64(Objects.requireNonNull(imageBitmap),
                        true);
                if (encodedimage != null) { //If bitmap retrieval is successfull
                    user.setImage(encodedimage);//Store base64 in user
                } else { //bitmap could not be retrieved
                    user.setImage(null);
                }
            }
            //If the image is not a file path, write it to a file
            if (!ValidationUtil.containsValidImageFileFormat(allowedImageFormats, user.getImage())) {
                //Generate the bitmap from base64
                Bitmap ImageIST = ImageUtil.getBitmapFromBase64(user.getImage());
                //The image stored in the file system and this
                //path then also
                // stored on the image variable within the user.
                File fileForIST = ImageUtil.saveImageToFile(ImageIST,
                        context, user.getUserId() + "_2" + ImageUtil.imageStorageFormat,
                        true, true);
                //If the saving was successfull attach this, otherwise add a null.
                if (fileForIST != null) {
                    user.setImage(fileForIST.getAbsolutePath());
                } else {
                    user.setImage(null);
                }
            }
            Log.i("===========", "Wrote file time: " + i);
        }
    }


    /**
     * getByteCount depends only on dimensions and config, so the sizes match whenever the decoded
     * dimensions match, whatever the pixels.
     */
    private static void testSimpleUserImageGenerationLoss(User user, final Context context) throws IOException {
        File fileForIST;
        for (int i = 0; i < 500; i++) {
            Bitmap imageBitmap = ImageUtil.getImageFromFileSystem(context.getContentResolver(), Uri.fromFile(new File(user.getImage())));
            String encodedimage = ImageUtil.encodeToBase64(Objects.requireNonNull(imageBitmap),
                    true);
            int beforeSize = imageBitmap.getByteCount();
            byte[] array = Base64.decode(encodedimage, Base64.DEFAULT);
            Bitmap IST = BitmapFactory.decodeByteArray(array, 0, array.length);
            int afterSize = IST.getByteCount();
            fileForIST = ImageUtil.saveImageToFile(IST,
                    context, user.getUserId() + "_2" + ImageUtil.imageStorageFormat,
                    true, true);

            if (beforeSize == afterSize) {
                Log.i("+++++++", "The same size");
            } else {
                Log.i("-------", "Not the same size");
            }
            user.setImage(fileForIST.getAbsolutePath());
        }
    }

    private static void exporter(final DataSupplier dataSupplier, final AtomicBoolean notificationFired, final AtomicBoolean notificationFinishedFireReceived) {
        // Import starts only after export succeeds. Only a successful import wakes the waiting
        // loop.
        dataSupplier.exportDatabaseToExternalFile(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(OnTaskCompletedResult result) {
                Log.i("+++++++++", "Exported done, with index:");
                dataSupplier.importDatabaseFromExternalStorage(new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(OnTaskCompletedResult result) {
                        Log.i("+++++++++", "Imported: ");
                        synchronized (notificationFinishedFireReceived) {
                            notificationFinishedFireReceived.notify();
                        }
                    }

                    @Override
                    public void onTaskFailed(BraneniaBaseException e) {
                        Log.i("------", "Import failed");
                    }
                }, "export.xml");
            }

            @Override
            public void onTaskFailed(BraneniaBaseException e) {
                Log.i("------", "Exportfailed");
            }
        }, "export.xml");
    }
}
