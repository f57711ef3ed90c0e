/*
 * Keeps image files in one directory on external storage and tracks, per filename, a download
 * record holding a download id and a retry count in a local database. Images arrive either through
 * Android's DownloadManager from a URL, or as base64 data fetched from the REST API and decoded to
 * disk. Both paths share the same retry limit and write the same kind of record.
 * getImageFileStatusWithHash then combines the file on disk, its MD5 and the DownloadManager state
 * into one of the status codes below, and resets the retry count once a file with the expected
 * hash is present. The data source is opened and closed around each access rather than held open.
 */
package com.obtabex.etchetag.Utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassImageDownload;
import com.obtabex.etchetag.Model.ClassImageDownloadDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ImageDownloadUtility {
    // File status codes
    public static final int STATUS_FAILED = 0x4;
    /**
     * These codes belong to this class and differ from DownloadManager's STATUS_* values;
     * getImageFileStatusWithHash translates between them, so callers must compare against these
     * constants, not DownloadManager's.
     */
    public static final int STATUS_INVALID_FILENAME = 0x1;
    public static final int STATUS_FILE_DOES_NOT_EXIST = 0x2;
    public static final int STATUS_FILE_HASH_INVALID = 0x3;
    public static final int STATUS_SUCCESSFUL = 0x8;
    public static final int STATUS_PAUSED = 0x5;
    public static final int STATUS_PENDING = 0x6;
    public static final int STATUS_RUNNING = 0x7;

    // Constants definition
    private static final int MAX_RETRY = 10;
    /**
     * Subdirectory name under the app's external files area; both path builders below append it.
     */
    private static final String IMAGE_REPERTORY = "domatelImages";

    // Log tag
    private static final String LOG_TAG = ImageDownloadUtility.class.getSimpleName();

    /**
     * Returns the lower-case 32-character hex MD5 of the file's bytes. It returns null if the file
     * is null, MD5 is unavailable, or opening or reading fails, and callers treat null as having
     * no usable hash.
     */
    public static String computeMd5ForFile(File file) {
        // Get md5 hash of file
        if (file == null) {
            return null;
        }
        // Create md5 digest object
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {/* Optionnally: print stack trace and/or exit */}
        if (md5 == null) {
            return null;
        }

        // Open file
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (Exception fnfexc) {/* Optionnally: print stack trace and/or exit */
            return null;
        }

        // Update the Md5 with the complete file
        byte[] dataBytes = new byte[8192];
        int wholeBytesReaded = 0;
        String md5Value;
        try {
            // read returns -1 at end of stream, which ends the loop; an empty file is hashed as
            // zero bytes rather than rejected.
            while ((wholeBytesReaded = fis.read(dataBytes)) > 0) {
                md5.update(dataBytes, 0, wholeBytesReaded);
            }
            byte[] md5sum = md5.digest();
            // Signum 1 keeps the value non-negative; the hex is padded with leading zeros so a
            // digest whose first byte is 0x0a still gives 32 characters.
            BigInteger bigInt = new BigInteger(1, md5sum);
            md5Value = String.format("%032x", bigInt);
        } catch (Exception e) {
            return null;
        } finally {
            // Close file
            try {fis.close();} catch (Exception e) {/* Optionnally: print stack trace and/or exit */}
        }
        return md5Value;
    }

    /**
     * Checks only that something exists at the path built from filename, not its content; a null
     * filename gives false.
     */
    public static boolean imageFileExist(String filename) {
        // Check if the image file exist
        File file;
        String path;

        if (filename == null) {
            Log.e("etchetag", LOG_TAG + " imageFileExist: filename is null --> should not happen");
            return false;
        }

        path = getImageAbsolutePathFromFilename(filename);
        file = new File(path);
        if (!file.exists()) {
            Log.v("etchetag", LOG_TAG + " imageFileExist: the file " + path + " does not exist");
            return false;
        } else {
            Log.v("etchetag", LOG_TAG + " imageFileExist: the file " + path + " exist");
            return true;
        }
    }

    /**
     * Returns null when the file is absent or hashing fails, so imageFileExistWithHash reads null
     * as both missing and unreadable.
     */
    public static String getHashImage(String filename) {
        File file = new File(getImageAbsolutePathFromFilename(filename));
        if (!file.exists()) {
            Log.v("etchetag", LOG_TAG + " imageFileExistWithHash: the file " + filename + " does not exist");
            return null;
        } else {
            // Now compute the md5 of the image
            return computeMd5ForFile(file);
        }
    }


    /**
     * True only when the file exists and its MD5 equals hash; a null filename or hash gives false
     * before any disk access.
     */
    public static boolean imageFileExistWithHash(String filename, String hash) {
        // Check if the image file exist with the expected hash
        if (filename == null || hash == null) {
            Log.e("etchetag", LOG_TAG + " imageFileExistWithHash: filename is null --> should not happen");
            return false;
        }

        // Compute the md5 of the image (null when the file is missing)
        String md5;
        md5 = getHashImage(filename);
        if (md5 == null) {
            Log.v("etchetag", LOG_TAG + " imageFileExistWithHash: md5 computation error");
            return false;
        }
        // The comparison is case-insensitive, so an expected hash given in upper-case hex still
        // matches the lower-case output of computeMd5ForFile.
        if (hash.equalsIgnoreCase(md5)) {
            return true;
        } else {
            Log.v("etchetag", LOG_TAG + " imageFileExistWithHash: file exist but hash is different (" + md5 + "/" + hash + ")");
            return false;
        }
    }

    /**
     * Decides a file's status in a fixed order: valid inputs, then the file on disk with the
     * expected hash, then the stored record, then DownloadManager's state for that record's id. It
     * returns one of this class's STATUS_* codes, and a successful result also resets the retry
     * count through resetRetryCount.
     */
    public static int getImageFileStatusWithHash(Context context, String filename, String hash) {
        ClassImageDownloadDataSource imageDownloadDataSource = new ClassImageDownloadDataSource();

        DownloadManager mgr;
        Cursor cursor;
        int columnIndex;
        int status = DownloadManager.STATUS_FAILED;

        // Invalid input port
        if (context == null) {
            Log.e("etchetag", LOG_TAG + " / getImageFileStatusWithHash: context is null --> should not happen");
            return STATUS_FAILED;
        }

        if ((filename == null) || (filename.length() <= 0)) {
            Log.e("etchetag", LOG_TAG + " / getImageFileStatusWithHash: filename is invalid --> should not happen");
            return STATUS_INVALID_FILENAME;
        }

        // This is checked before the record lookup, so a correct file counts as successful with no
        // record at all. The same holds when the stored id is not a DownloadManager id, as with
        // the timestamp written by saveImageFromBase64. A null hash never passes here.
        if (imageFileExistWithHash(filename, hash)) {
            // File was already correctly downloaded
            // Clean up the history
            imageDownloadDataSource.open();
            imageDownloadDataSource.resetRetryCount(filename);
            imageDownloadDataSource.close();
            return STATUS_SUCCESSFUL;
        }

        imageDownloadDataSource.open();
        ClassImageDownload imageDownload = imageDownloadDataSource.getImageDownloadFromFilename(filename);
        imageDownloadDataSource.close();

        // No record means no download or base64 save was ever started for this name through this
        // class.
        if (imageDownload == null) {
            Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: file " + filename + " is not downloading");
            return STATUS_FILE_DOES_NOT_EXIST;
        }

        // Image status is one of:
        // STATUS_PAUSED
        // STATUS_PENDING
        // STATUS_RUNNING
        // STATUS_SUCCESSFUL / STATUS_INVALID_HASH
        // STATUS_FAILED / STATUS_NO_MORE_FILE
        long idDownload = imageDownload.getDownloadId();
        Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: file " + filename + " has been downloaded with idDownload = " + idDownload);
        mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Get status of file
        DownloadManager.Query query = new DownloadManager.Query();
        // Filters on the single id stored for this filename, which is the one from the latest
        // start or save call.
        query.setFilterById(idDownload);
        cursor = mgr.query(query);
        // Return nothing
        if (cursor == null) {
            Log.e("etchetag", LOG_TAG + " / getImageFileStatusWithHash: downloadManager return no cursor from downloadId --> should not happen");
            // A null cursor is reported as pending, so callers wait rather than restart the
            // download.
            return STATUS_PENDING;
        }

        columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        cursor.moveToFirst();
        // On an empty cursor, for example when DownloadManager no longer knows the id, moveToFirst
        // fails and isAfterLast is true. That case and a missing status column both map to failed.
        if (cursor.isAfterLast() || (columnIndex < 0)) {
            Log.e("etchetag", LOG_TAG + "/ getImageFileStatusWithHash: download status unknown");
            status = DownloadManager.STATUS_FAILED;
        } else {
            status = cursor.getInt(columnIndex);
        }
        cursor.close();

        // Translates DownloadManager's status values into this class's codes; any value not listed
        // falls to the default branch and becomes STATUS_FAILED.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download paused");
                return STATUS_PAUSED;
            case DownloadManager.STATUS_PENDING:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download pending");
                return STATUS_PENDING;
            case DownloadManager.STATUS_RUNNING:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download running");
                return STATUS_RUNNING;
            case DownloadManager.STATUS_SUCCESSFUL:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download success");
                // Check if the file is truely here and the correct one
                if (!imageFileExist(filename)) {
                    // Success is only DownloadManager's record of the transfer; the file may since
                    // have been removed, for example by deleteFromFilename, so presence is checked
                    // again.
                    Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: success but no more file");
                    return STATUS_FILE_DOES_NOT_EXIST;
                }

                // Check if the file hash is correct
                if (!imageFileExistWithHash(filename, hash)) {
                    // Reached when the downloaded content differs from the expected hash, or when
                    // hash is null, since imageFileExistWithHash then returns false.
                    Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: success but hash is invalid");
                    return STATUS_FILE_HASH_INVALID;
                }

                // Only a verified file resets the count, which lets later calls to
                // startDownloadImageFromUrl pass the retry check again.
                imageDownloadDataSource.open();
                imageDownloadDataSource.resetRetryCount(filename);
                imageDownloadDataSource.close();

                return STATUS_SUCCESSFUL;
            case DownloadManager.STATUS_FAILED:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download failed");
                return STATUS_FAILED;
            default:
                Log.v("etchetag", LOG_TAG + " / getImageFileStatusWithHash: download status default to failed");
                return STATUS_FAILED;
        }
    }

    /**
     * Returns the images directory with a trailing slash. It must match the prefix in
     * getImageAbsolutePathFromFilename, which repeats the same string.
     */
    public static String getImagesRepertoryAbsolutePath() {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.obtabex.etchetag/files/" + IMAGE_REPERTORY + "/";
    }

    /**
     * Appends filename unchanged. For example, "a.png" gives <external
     * storage>/Android/data/com.obtabex.etchetag/files/domatelImages/a.png. A null filename gives
     * null.
     */
    public static String getImageAbsolutePathFromFilename(String filename) {
        if (filename == null) {
            return null;
        }
        return Environment.getExternalStorageDirectory() + "/Android/data/com.obtabex.etchetag/files/" + IMAGE_REPERTORY + "/" + filename;
    }

    /**
     * Returns false only for a null filename or an exception; a missing file or a delete that does
     * not succeed still returns true.
     */
    public static boolean deleteFromFilename(String filename) {
        if (filename == null) {
            return false;
        }
        try {
            File file = new File(getImageAbsolutePathFromFilename(filename));
            if (file.exists()) {
                //pas de contréle sur le résultat de la suppression
                file.delete();
            }//of file exist
        } catch (Exception e) {
            return false;
        }//of try-catch
        return true;
    }

    /**
     * Enqueues a DownloadManager request that writes url into the images directory under filename,
     * and returns its download id. It returns -1 for null inputs, a directory that cannot be
     * created, or an exhausted retry count. The id is stored in the filename's record so that
     * getImageFileStatusWithHash can query it later.
     */
    public static long startDownloadImageFromUrl(Context context, String filename, String url, boolean resetRetry) {
        DownloadManager mgr;
        ClassImageDownload imageDownload;
        ClassImageDownloadDataSource imageDownloadDataSource;

        if (context == null) {
            return -1;
        }
        if (url == null) {
            return -1;
        }
        if (filename == null) {
            return -1;
        }
        Log.v("etchetag", LOG_TAG + " / startDownloadImageFromUrl : " + url + " and reset = " + resetRetry);

        long downloadId;
        mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        File imagesRepertory = new File(getImagesRepertoryAbsolutePath());
        // The directory is created on demand because the request's destination points inside it.
        if (!imagesRepertory.exists()) {
            boolean mkdirsSuccess = imagesRepertory.mkdirs();
            if (!mkdirsSuccess) {
                Log.e("etchetag", LOG_TAG + " / startDownloadImageFromUrl: No way to create destination directory --> should not happen");
                return -1;
            }
        }

        // Get the download history of the image from class image download database
        imageDownloadDataSource = new ClassImageDownloadDataSource();

        imageDownloadDataSource.open();
        imageDownload = imageDownloadDataSource.getImageDownloadFromFilename(filename);
        imageDownloadDataSource.close();

        if (imageDownload != null) {
            // The limit is strictly greater-than. With MAX_RETRY at 10, a new record starting at 0
            // allows calls at counts 0 through 10, each adding 1, and the call that finds 11 is
            // refused, for twelve enqueues in all. resetRetry bypasses this check.
            if (imageDownload.getRetry() > MAX_RETRY) {
                // Maximum retry reached, unless the counter is reset
                if (!resetRetry) {
                    Log.e("etchetag", LOG_TAG + " / startDownloadImageFromUrl: Maximum retry reached for filename: " + filename);
                    return -1;
                }
            }
        }

        // Any old copy is removed first, so a later existence or hash check sees only what the new
        // download writes.
        File logoFile = new File(getImageAbsolutePathFromFilename(filename));
        logoFile.delete();

        Uri destination;
        destination = Uri.fromFile(logoFile);
        
        Uri source;
        source = Uri.parse(url);

        DownloadManager.Request request;
        request = new DownloadManager.Request(source);

        request.setTitle("Image download");
        request.setDescription("Image download");
        request.setDestinationUri(destination);
        request.allowScanningByMediaScanner();

        // enqueue returns at once and the transfer runs in the DownloadManager service, so the
        // file is usually not present yet when this method returns.
        downloadId = mgr.enqueue(request);

        // With resetRetry the stored count is left as it is, not zeroed; only resetRetryCount in
        // getImageFileStatusWithHash sets it back.
        if (!resetRetry && imageDownload != null) {
            imageDownload.setRetry(imageDownload.getRetry() + 1);
        }
        // If image download is invalid, store the new download id for later use
        if (imageDownload == null) {
            imageDownload = new ClassImageDownload();
            imageDownload.setRetry(0);
        }
        // Overwrites any older id, so only the latest download of this filename is tracked.
        imageDownload.setDownloadId(downloadId);
        imageDownload.setFilename(filename);

        // Insert or update the download
        imageDownloadDataSource.open();
        imageDownloadDataSource.insertOrUpdate(imageDownload);
        imageDownloadDataSource.close();

        return downloadId;
    }

    /**
     * Applies the same retry rules and record update as startDownloadImageFromUrl, but decodes
     * base64Data and writes the bytes synchronously. It returns a millisecond timestamp stored in
     * place of a download id, or -1 on bad input, a directory, retry or write failure.
     */
    public static long saveImageFromBase64(Context context, String filename, String base64Data, boolean resetRetry) {
        if (context == null || base64Data == null || filename == null) {
            Log.e("etchetag", LOG_TAG + " / saveImageFromBase64: Invalid parameters");
            return -1;
        }

        Log.v("etchetag", LOG_TAG + " / saveImageFromBase64: Processing base64 image for " + filename);

        File imagesRepertory = new File(getImagesRepertoryAbsolutePath());
        if (!imagesRepertory.exists()) {
            boolean mkdirsSuccess = imagesRepertory.mkdirs();
            if (!mkdirsSuccess) {
                Log.e("etchetag", LOG_TAG + " / saveImageFromBase64: No way to create destination directory --> should not happen");
                return -1;
            }
        }

        // Check retry limits
        ClassImageDownloadDataSource imageDownloadDataSource = new ClassImageDownloadDataSource();
        imageDownloadDataSource.open();
        ClassImageDownload imageDownload = imageDownloadDataSource.getImageDownloadFromFilename(filename);
        imageDownloadDataSource.close();

        if (imageDownload != null) {
            if (imageDownload.getRetry() > MAX_RETRY) {
                if (!resetRetry) {
                    Log.e("etchetag", LOG_TAG + " / saveImageFromBase64: Maximum retry reached for filename: " + filename);
                    return -1;
                }
            }
        }

        // Delete existing file
        File imageFile = new File(getImageAbsolutePathFromFilename(filename));
        // The old file is deleted before decoding, so a failed decode or write leaves no image at
        // this path.
        imageFile.delete();

        // Base64.decode throws IllegalArgumentException on malformed input; that and any write
        // error reach the catch below and give -1.
        try {
            // Decode base64 to bytes
            byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);

            // Write bytes to file
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(imageBytes);
            } finally {
                fos.close();
            }

            // Update database - use timestamp as operation ID (different from downloadId but serves same purpose)
            long operationId = System.currentTimeMillis();

            // The record is updated only after the write succeeds, so a failed decode or write
            // does not count against the retry limit.
            if (!resetRetry && imageDownload != null) {
                imageDownload.setRetry(imageDownload.getRetry() + 1);
            }
            if (imageDownload == null) {
                imageDownload = new ClassImageDownload();
                imageDownload.setRetry(0);
            }
            imageDownload.setDownloadId(operationId);
            imageDownload.setFilename(filename);

            imageDownloadDataSource.open();
            imageDownloadDataSource.insertOrUpdate(imageDownload);
            imageDownloadDataSource.close();

            return operationId;

        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / saveImageFromBase64: Error saving image: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }



    /**
     * Fetches the image for filename from the REST API asynchronously and saves it with
     * saveImageFromBase64. The method returns before the request completes and reports the outcome
     * only in the log, so callers learn the result by checking the file later.
     */
    public static void  fetchAndSaveCarte(final Context context, final String filename, final boolean resetRetry) {
        Parameters parameters = Parameters.getInstance();
        DomatelRestService restService = new DomatelRestService(parameters, context.getApplicationContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<JsonStatusV3> call = restService.getDomatelRestApi().getCarte(filename);
        // Retrofit on Android delivers these callbacks on the main thread, so the decode and file
        // write in saveImageFromBase64 run there.
        call.enqueue(new Callback<JsonStatusV3>() {
            @Override
            public void onResponse(Call<JsonStatusV3> call, Response<JsonStatusV3> response) {
                // An unsuccessful HTTP reply or empty body, a status that is not OK, and empty
                // base64 each end with a log entry only; nothing is retried here.
                if (response.isSuccessful() && response.body() != null) {
                    JsonStatusV3 carteResponse = response.body();
                    if (carteResponse.isStatusOK()) {
                        String base64Data = carteResponse.getBase64();

                        if (base64Data != null && !base64Data.isEmpty()) {
                            // Passing resetRetry through keeps the same retry accounting as a URL
                            // download.
                            long operationId = saveImageFromBase64(context, filename, base64Data, resetRetry);

                            if (operationId != -1) {
                                // Success - image saved and database updated
                                Log.d("etchetag", LOG_TAG + " / fetchAndSaveCarte: Image saved successfully with ID: " + operationId);
                            } else {
                                Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Failed to save image");
                            }
                        } else {
                            Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Empty base64 data");
                        }
                    } else {
                        Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: API error: " + carteResponse.getMessage());
                    }
                } else {
                    Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: API call failed");
                }
            }

            @Override
            public void onFailure(Call<JsonStatusV3> call, Throwable t) {
                Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Network error: " + t.getMessage());
            }
        });

    }

    /**
     * Same flow as fetchAndSaveCarte, but the request is keyed by the expected MD5 of the photo.
     */
    public static void fetchAndSavePhotoSalarie(final Context context, final String filename, final String hash, final boolean resetRetry) {
        Parameters parameters = Parameters.getInstance();
        DomatelRestService restService = new DomatelRestService(parameters, context.getApplicationContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        // Only the server request uses hash; filename names the local file, and the saved bytes
        // are not compared with hash here but in getImageFileStatusWithHash.
        Call<JsonStatusV3> call = restService.getDomatelRestApi().getPhotoSalarie(hash);
        call.enqueue(new Callback<JsonStatusV3>() {
            @Override
            public void onResponse(Call<JsonStatusV3> call, Response<JsonStatusV3> response) {
                // The response handling mirrors fetchAndSaveCarte branch for branch.
                if (response.isSuccessful() && response.body() != null) {
                    JsonStatusV3 carteResponse = response.body();
                    if (carteResponse.isStatusOK()) {
                        String base64Data = carteResponse.getBase64();

                        if (base64Data != null && !base64Data.isEmpty()) {
                            long operationId = saveImageFromBase64(context, filename, base64Data, resetRetry);

                            if (operationId != -1) {
                                // Success - image saved and database updated
                                Log.d("etchetag", LOG_TAG + " / fetchAndSaveCarte: Image saved successfully with ID: " + operationId);
                            } else {
                                Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Failed to save image");
                            }
                        } else {
                            Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Empty base64 data");
                        }
                    } else {
                        Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: API error: " + carteResponse.getMessage());
                    }
                } else {
                    Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: API call failed");
                }
            }

            @Override
            public void onFailure(Call<JsonStatusV3> call, Throwable t) {
                Log.e("etchetag", LOG_TAG + " / fetchAndSaveCarte: Network error: " + t.getMessage());
            }
        });

    }
}
