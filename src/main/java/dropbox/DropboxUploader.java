/*
 * Uploads a training profile as a TCX file to cloud storage through one shared instance.
 * setActivity must be called first; uploadTrack then builds a new storage client on every call,
 * converts the profile to TCX, names the file from start time, sport and an optional name, and
 * uploads it while moving the given progress bar from 20 to 100 percent. It returns false only for
 * a missing activity, a TCX error or a failed upload.
 */
package dropbox;

import android.app.Activity;
import android.util.Log;

import app.cloudstorage.CloudStorage;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;
import cloudrail.LicenseKey;
import fensanex.export.TcxBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DropboxUploader {

  private static final DropboxUploader instance = new DropboxUploader();

  /**
   * While this is null, uploadTrack returns false at once without touching the progress bar.
   */
  Activity       activity;
  CloudStorage       client;

  private ProgressBar api;
  static final SimpleDateFormat     dateFormat  = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

  public final boolean uploadTrack(TrainingProfile activity2, ProgressBar api) {
    if(activity==null) return false;

    api.setPercent(20);
    this.api = api;

    if( activity != null)
    {  LicenseKey.setLicenseKey();
      client = new CloudStorage(activity);
    }

    // Manual-only profiles, profiles with fewer than 10 entries and profiles without a start entry
    // are not uploaded but still count as success.
    if(activity2.isManualOnly() ||
       activity2.getEntries().size() < 10 ||
       activity2.getStartEntry() == null) return true;

    this.api.setPercent(40);

    TcxBuilder t = new TcxBuilder();
    String tcxBody = t.toXmlString(activity2);
    String uploadMessage = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"+
      tcxBody;
    if(tcxBody.startsWith("ERROR")) return false;
    if (t.getTrackpointCount() == 0)
      return true;

    String uploadError = null;
    this.api.setPercent(50);
    String fileName = dateFormat.format( new Date(activity2.startTime) ) +"_"+ activity2.sport;

    String name = activity2.getName2();
    if( name.length() > 0)
    {
      name = UnitFormat.toSafeName( name );
      // The file name becomes start time as yyyy-MM-dd_HHmmss, then _sport, then _ plus at most 20
      // characters of the safe name, then .tcx.
      if(name.length() > 20) name = name.substring(0, 20);
      fileName += "_" + name;
    }
    fileName += ".tcx"; 

    try {
    byte[] bytes = uploadMessage.getBytes();
    InputStream is = new ByteArrayInputStream(bytes);
    client.uploadFile("/"+fileName, is, bytes.length);
      try {
        is.close();
      } catch (IOException e) {
      }
    } catch (Exception e) {
        // Any exception becomes uploadError, so the bar still reaches 100 before false is
        // returned.
        e.printStackTrace();
        uploadError = "Error uploading to dropbox: " + e.getMessage();
    }
    this.api.setPercent(100);
    Log.d("Dropbox Client", "response " + uploadError );

    if (uploadError != null) {
      return false;
    }

    return true;
  }

  public static DropboxUploader getInstance() {
    return instance;
  }

  public final void setActivity(Activity activity) {
    this.activity = activity;
  }
}
