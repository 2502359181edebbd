/*
 * Uploads a file to Dropbox by handing a named method, the settings map and its arguments to an
 * interpreter built over a shared method map, a storage list and a dependency map. The constructor
 * fills the dependencies and settings, starts a background thread, and runs "init" if the method
 * map defines it. uploadFile checks the license, refuses the main thread and runs
 * "CloudStorage:upload". It turns any error result into an exception type chosen by its code.
 */
package app.cloudstorage;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.m_2;

import app.analytics.DropboxErrorThread;
import app.analytics.DropboxSyncThread;
import app.analytics.DropboxUploadThread;
import app.welsanix.ArrayUtils;
import app.welsanix.WelsaNix;

import cloudrail.LicenseKey;

import errors.AuthenticationException;
import errors.RateLimitException;
import errors.WrappedRuntimeException;

import types.ActivityTypes;
import errors.ErrorResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class CloudStorage {
   /**
    * Built once from DefaultSettings and wrapped read-only, so every instance and every
    * interpreter shares the same method table.
    */
   private static final Map<?, ?> methods = Collections.unmodifiableMap(new DefaultSettings());
   private TreeMap settings = new TreeMap();
   /**
    * Starts with one empty HashMap from the constructor and is passed to each interpreter, so
    * state written during "init" is still there for later uploads.
    */
   private ArrayList storage = new ArrayList();
   private TreeMap dependencies;

   public CloudStorage(Context context) {
      this.storage.add(new HashMap());
      this.dependencies = new TreeMap();
      // uploadFile reads this key back and casts it to Context to start its thread, so the value
      // stored here must stay a Context.
      this.dependencies.put("activity", context);
      this.dependencies.put("auth_dialog_text", "Connecting to Dropbox...");
      (new DropboxSyncThread(context)).start();
      this.settings.put("clientId", "YOUR_DROPBOX_CLIENT_ID");
      this.settings.put("clientSecret", "YOUR_DROPBOX_CLIENT_SECRET");
      this.settings.put("redirectUri", "https://www.cloudrailauth.com/auth");
      this.settings.put("state", "CloudRailSI");
      ArrayUtils interpreter = new ArrayUtils(new WelsaNix(methods, this.storage, this.dependencies));
      if(methods.containsKey("init")) {
         interpreter.invoke("init", this.settings);
      }

   }

   public final void uploadFile(String path, InputStream stream, long size) {
      LicenseKey.validateLicenseKey();
      if(Looper.myLooper() == Looper.getMainLooper()) {
         throw new RuntimeException("The methods of CloudRail SI must not be executed on the UI Thread! They involve Thread blocking and network requests.");
      } else {
         (new DropboxUploadThread((Context)this.dependencies.get("activity"))).start();
         // Each call gets a fresh interpreter, but it works on the same storage list and
         // dependency map as the constructor's.
         ArrayUtils interpreter = new ArrayUtils(new WelsaNix(methods, this.storage, this.dependencies));
         interpreter.invoke("CloudStorage:upload", this.settings, path, stream, size, Long.valueOf(0L));
         ErrorResult error;
         // A null result means the upload succeeded; anything else is taken as an ErrorResult.
         if((error = (ErrorResult)interpreter.getResult()) != null) {
            (new DropboxErrorThread()).start();
            // Codes are tested in order 1 to 5 and the first match picks the exception type; a
            // code matching none gives a plain RuntimeException with the result text.
            if(ActivityTypes.matches(1, error.getCode())) {
               throw new IllegalArgumentException(error.toString());
            } else if(ActivityTypes.matches(2, error.getCode())) {
               throw new AuthenticationException(error.toString());
            } else if(ActivityTypes.matches(3, error.getCode())) {
               throw new WrappedRuntimeException(error.toString());
            } else if(ActivityTypes.matches(4, error.getCode())) {
               throw new m_2(error.toString());
            } else if(ActivityTypes.matches(5, error.getCode())) {
               throw new RateLimitException(error.toString());
            } else {
               throw new RuntimeException(interpreter.getResult().toString());
            }
         }
      }
   }
}
