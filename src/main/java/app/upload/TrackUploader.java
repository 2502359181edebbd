/*
 * Uploads a recorded training to a destination chosen by serviceType: some destinations are handed
 * to Dropbox, Google Fit or another sync client, one gets a GPX file as a multipart post with the
 * user's OpenStreetMap credentials, and the rest get a ZIP of the training directory. The archive
 * can also hold files gathered from storage directories within the training's time window and
 * images picked by the user. Both own upload paths lock the track and, if it is the session's
 * sink, finish and save it first so exported files match the final data. Results are left in
 * message and remoteId for the caller to read after upload; cancel sets flags checked between
 * steps.
 */
package app.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import app.account.UserProfile;
import app.fitness.GoogleFitClient;
import app.session.SessionController;
import app.settings.StorageUtils;
import app.share.ImagePicker;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.util.Base64Encoder;
import app.util.UnitFormat;
import dropbox.DropboxUploader;
import types.ActivityTypes;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import fensanex.export.FensanexClient;

public final class TrackUploader {

    TrainingProfile track;

    /**
     * Used in two ways: upload maps it through ActivityTypes.ordinal, while uploadZip compares the
     * raw value with 1 and 2.
     */
    int serviceType;
    final String uploadUrl = "https://www.trail-log.example/services/uploadTrainingArchiveV3.jsp";

    FileCollector collector = new FileCollector();
    ZipArchiver zipper;
    ProgressBar progress;
    /**
     * Time window passed to the file collector; set only when includeSubfolders is true, and
     * endTime may stay -1.
     */
    long startTime, endTime;
    boolean cancelled = false,
            includeSubfolders, includeMedia;
    /**
     * Stays -1 unless a service-1 reply ends with a parseable id.
     */
    int remoteId = -1;
    String message;

    /**
     * Must be set through setAppContext before an archive is built with includeMedia, since the
     * media lookup queries its content resolver.
     */
    private static Context appContext;


    public final boolean upload() {
        progress.setPercent(10);
        switch (ActivityTypes.ordinal(serviceType)) {
            case 6:
                return DropboxUploader.getInstance().uploadTrack(track, progress);
            case 5:
                return GoogleFitClient.getInstance().insertSession(track, progress);
            case 4:
                return FensanexClient.getInstance().sync(track, progress);
            // Every path in this block returns, so control never falls into the default case.
            case 2: {
                // GPX upload to OpenStreetMap
                message = null;
                synchronized (track) {
                    if (track == SessionController.getInstance().getSink()) {
                        track.finish();
                        track.saveXml(null);
                        track.clearDirty();
                    }
                    progress.setPercent(10);
                    if (cancelled) {
                        return false;
                    }
                    String gpxFileName = track.getTrainingDir() + File.separatorChar + "training.gpx";
                    track.exportGpx(gpxFileName);
                    progress.setPercent(30);
                    // The export's success is judged only by the file existing afterwards.
                    if (!new File(gpxFileName).exists() || cancelled) {
                        return false;
                    }
                    UserProfile recorder2 = SessionController.getInstance().getRecorder();
                    String username = recorder2.osmUserName,
                           password = recorder2.osmPassword;
                    try {
                        MultipartUploader uploader = new MultipartUploader(progress);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("public", "0");
                        String desc = track.getName2();
                        params.put("description", desc != null && desc.length() > 0 ? desc : "TrailLog Track");
                        // Tags join sport and description, and the characters & ? / \ ' " become
                        // spaces, e.g. sport "Run" with description "a&b" gives "Run a b".
                        String tags = track.sport + (track.description != null ? " " + track.description : "");
                        params.put("tags", tags == null ? "" : tags.replace('&', ' ').replace('?', ' ').
                                replace('/', ' ').replace('\\', ' ').replace('\'', ' ').replace('"', ' '));
                        message = uploader.upload(gpxFileName, "upload.gpx", params,
                                "https://www.openstreetmap.org/api/0.6/gpx/create", "file", username, password);
                        if (message == null) {
                            message = "UNKNOWN ERROR";
                            return false;
                        }
                        message = message.trim();
                        // A non-empty trimmed reply counts as success; message keeps that reply
                        // for getMessage.
                        return message.length() > 0;
                    } catch (Exception e) {
                        message = e.getMessage();
                        return false;
                    }
                }
            }
            default:
                return uploadZip();
        }
    }

    public final boolean uploadZip() {
        message = null;
        synchronized (track) {
            if (track == SessionController.getInstance().getSink()) {
                track.finish();
                // a GPSies upload keeps the GPSies user name that the upload screen saved
                track.saveXml(serviceType == 2 ? SessionController.getInstance().getRecorder().gpsiesUserName : null);
                track.clearDirty();
            }
            progress.setPercent(5);
            // the GPSies upload needs the GPX file inside the archive
            if (serviceType == 2) {
                track.exportGpx(track.getTrainingDir() + File.separatorChar + "training.gpx");
            }
            progress.setPercent(10);
            // A null name means the ZIP failed; the archiver's own error text is appended when one
            // exists.
            String archiveFileName = createArchive();
            if (archiveFileName == null) {
                message = "Failed to create ZIP archive for uploading";
                if (zipper != null) message += ": " + zipper.getError();
                return false;
            }
            progress.setPercent(30);
            if (cancelled) {
                return false;
            }

            // Reduces the training directory to its last path segment, e.g. "/base/run7/" becomes
            // "/base/run7" and then "run7".
            String baseFileName = track.getTrainingDir();
            if (baseFileName.endsWith("" + File.separatorChar)) {
                baseFileName = baseFileName.substring(0, baseFileName.length() - 1);
            }
            int pos = baseFileName.lastIndexOf(File.separatorChar);
            if (pos > 0) {
                baseFileName = baseFileName.substring(pos + 1);
            }

            // Service 1 uses the account password; every other service uses the GPSies password.
            String password = (serviceType == 1)
                    ? SessionController.getInstance().getRecorder().password
                    : SessionController.getInstance().getRecorder().gpsiesPassword;
            String base64PE = "";
            try {
                // UTF-8 is always available on the JVM, so base64PE stays "" only in theory.
                base64PE = Base64Encoder.encode(password.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Gives names such as "run7_<base64 of password>.zip", so the password travels in the
            // file name rather than as form credentials.
            String serverFileName = baseFileName + "_" + base64PE + ".zip";

            if (cancelled) {
                return false;
            }
            String reply;
            try {
                MultipartUploader uploader = new MultipartUploader(progress);
                uploader.timeout = 10000;
                HashMap<String, String> params = new HashMap<>();
                // Service 1 posts to uploadUrl; the others post to the GPSies endpoint under form
                // field "formFile" with no credentials.
                reply = serviceType == 1
                        ? uploader.uploadToUrl(archiveFileName, serverFileName, params, uploadUrl)
                        : uploader.upload(archiveFileName, serverFileName, params,
                        "https://www.gpsies.com/upload.do?device=TrailLog", "formFile", null, null);
                message = reply;
            } catch (Exception e) {
                message = "" + e.getMessage();
                return false;
            }
            if (reply == null) {
                message = "UNKNOWN ERROR";
                return false;
            }
            message = reply.trim();
            // Only replies starting with "SUCCESS" or "OK" count; on any other reply the archive
            // is kept and message holds the reply.
            if (!message.startsWith("SUCCESS") && !message.startsWith("OK")) {
                return false;
            }
            new File(archiveFileName).delete();
            if (serviceType == 1) {
                // the reply ends with the id of the uploaded training
                String[] parts = UnitFormat.split(message, ' ');
                if (parts.length >= 3) {
                    try {
                        remoteId = Integer.parseInt(parts[parts.length - 1]);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            return true;
        }
    }

    public final String createArchive() {
        // The archive path is always uploads/upload.zip under the base directory, so each call
        // reuses the same file.
        String zipFileName = SessionController.getInstance().getBaseDir();
        zipFileName = zipFileName + File.separatorChar + "uploads";
        new File(zipFileName).mkdirs();
        zipFileName = zipFileName + File.separatorChar + "upload.zip";

        String trainingDirName = track.getTrainingDir();
        Vector fileNames = new Vector();
        // File.list returns null when the directory is missing; only plain files at the top level
        // are taken, and subdirectories are skipped.
        String[] primary = new File(trainingDirName).list();
        if (primary != null) {
            for (String fileName : primary) {
                // Cancelling stops the listing early, but an archive is still built from what was
                // gathered.
                if (cancelled) {
                    break;
                }
                if (!new File(trainingDirName, fileName).isDirectory()) {
                    fileNames.add(trainingDirName + File.separatorChar + fileName);
                }
            }
        }
        if (includeSubfolders) {
            ArrayList folders = new ArrayList(StorageUtils.getStorageDirectories());
            for (String dirName : (ArrayList<String>) folders) {
                collector.collect(fileNames, dirName + File.separatorChar, startTime, endTime);
            }
        }
        // This is the collector's own map, so the media times added below go into that same object
        // before it reaches the zipper.
        HashMap modifiedTimes = collector.modifiedTimes;

        if (includeMedia) {
            for (Uri imageUri : (List<Uri>) ImagePicker.getInstance().getImageUris()) {
                Cursor mediaCursor = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    mediaCursor = appContext.getContentResolver().query(imageUri, proj, null, null, null);
                    // Images whose path cannot be resolved are skipped; the finally block still
                    // closes the cursor on continue.
                    if (mediaCursor == null || !mediaCursor.moveToFirst()) {
                        continue;
                    }
                    final int index = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = mediaCursor.getString(index);
                    if (path != null) {
                        fileNames.add(path);
                        modifiedTimes.put(path, new File(path).lastModified());
                    }
                } finally {
                    if (mediaCursor != null) mediaCursor.close();
                }
            }
        }

        zipper = new ZipArchiver(zipFileName);
        boolean success = zipper.create(File.separator, fileNames, false, modifiedTimes);
        // Files ending in "_SSzRunGPS.jpg" are deleted from disk after zipping, whether or not the
        // archive succeeded.
        for (Object fileName : fileNames) {
            String path = (String) fileName;
            if (path.endsWith("_SSzRunGPS.jpg")) {
                File tst = new File(path);
                tst.delete();
            }
        }
        return !success ? null : zipFileName;
    }

    /**
     * The new ProgressBar detaches later progress calls from the caller's bar; uploaders that
     * already hold the old bar keep using it.
     */
    public final void cancel() {
        cancelled = true;
        collector.cancelled = true;
        progress = new ProgressBar();
    }

    /**
     * With includeSubfolders, the window runs from track.startTime to the last record's timestamp,
     * or, with no records, to start plus the manual duration, e.g. start 1000000 ms and 600 s
     * gives endTime 1600000; otherwise endTime stays -1.
     */
    public TrackUploader(TrainingProfile track, ProgressBar progress, boolean includeSubfolders, boolean includeMedia, int serviceType) {
        this.track = track;
        this.progress = progress;
        this.includeSubfolders = includeSubfolders;
        this.includeMedia = includeMedia;
        this.serviceType = serviceType;
        if (includeSubfolders) {
            startTime = track.startTime;
            endTime = -1;
            Vector entries = track.getEntries();
            // Locking the entry list keeps size() and the read of its last element consistent
            // against concurrent appends.
            synchronized (entries) {
                if (entries.size() > 0) {
                    Record rr = (Record) entries.elementAt(entries.size() - 1);
                    endTime = rr.timestamp;
                }
            }
            if (endTime == -1 && track.manualDurationSec != 0) {
                endTime = startTime + track.manualDurationSec * 1000L;
            }
        }
    }

    public static void setAppContext(Context _appContext) {
        appContext = _appContext;
    }

    public final String getMessage() {
        return message;
    }

    public final int getRemoteId() {
        return remoteId;
    }
}
