/*
 * Holds one user's account login, per-service logins, body data, odometer distance and a
 * string-keyed map of extended parameters. The constructor loads them from user.xml in the profile
 * directory, and save() writes them back. Both build that path through getProfileDirectory(),
 * which also creates the directory. The typed getters over the extended map parse the stored
 * strings on each call. setParameter and removeParameter change memory only, so their effect lasts
 * only once save() runs. The constructor body and save() lock on the instance, but the accessors
 * do not.
 */
package app.account;

import android.support.v4.media.i_2;
import android.util.Log;

import app.dialog.MessageDialog;

import app.license.TrialLicense;

import app.session.SessionController;

import app.util.AltitudeUnit;

import app.util.Base64Encoder;

import app.util.FileUtils;

import app.util.UnitFormat;

import config.AppConfig;

import xml.XmlElement;

import app.text.Strings;

import xmlutil.SettingsXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

// Defines a user
public final class UserProfile {

    // User account
    public String userName = "uv-user";
    /**
     * Unlike the service fields, the main password gets no fallback when loaded, so it takes
     * whatever SettingsXml.getString returns for its key. The service passwords below fall back to
     * it when their own entry is empty.
     */
    public String password = "";
    public String backupPassword = "";

    /**
     * These literals apply only when no file is read. When loading, a null or empty service login
     * falls back to the main userName or password just loaded, not to these values.
     */
    public String gpsiesUserName = "uv-user";
    public String gpsiesPassword = "";

    public String osmUserName = "uv-user";
    public String osmPassword = "";

    public String crossingwaysUserName = "uv-user";
    public String crossingwaysPassword = "";


    // Extended parameters
    HashMap extendedParameters = new HashMap();

    // User profile
    public int age = 30;
    /**
     * With age above, these defaults survive a load only if the file is absent or a read in the
     * profile block throws before reaching the field. The reads run in the order age, weight,
     * size, isFemale, odoDistance.
     */
    public double weight = 80;
    public int size = 180;
    public boolean isFemale = false;
    /**
     * save() writes this with four decimals in the English locale, so the file always uses a
     * decimal point whatever the device locale.
     */
    public double odoDistance = 0;

    // Constructor
    public UserProfile() {

        // Load profile from persisted storage
        synchronized (this) {
            // The load runs under the same instance lock that save() takes as a synchronized
            // method.
            XmlElement xmlElement = new XmlElement();
            String userProfileFileName = getProfileDirectory() + File.separatorChar + "user.xml";
            File userProfileFile = new File(userProfileFileName);
            // With no file, every field keeps its declared default.
            if (userProfileFile.exists()) {
                // A zero-length file is treated as unusable. It is copied to user.xml.bak and
                // deleted only when copyFile returns 0, and the defaults stay for this run.
                if (userProfileFile.length() == 0) {
                    // Dateigrösse 0 -> auf nächsten Programmstart war mit dem Profil was nicht in Ordnung.
                    if (FileUtils.copyFile(userProfileFile.getPath(), userProfileFile.getPath() + ".bak") == 0) {
                        userProfileFile.delete();
                    }
                } else {
                    // A parse failure clears this flag, so no attribute is extracted from a
                    // half-read element and all fields keep their defaults.
                    boolean loaded = true;
                    Reader reader = null;
                    try {
                        reader = new LineNumberReader(new InputStreamReader(new FileInputStream(userProfileFileName)));
                        xmlElement.parse(reader);
                    } catch (Exception err) {
                        Log.e(AppConfig.appName, "load user profile", err);
                        MessageDialog.showMessage("Error reading in user profile file '" + userProfileFileName + "', message: " + err.getMessage());
                        loaded = false;
                    } finally {
                        // reader stays null if opening the FileInputStream threw, so only an
                        // opened reader is closed.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (loaded) {
                        // Extract user attributes
                        Map elements = xmlElement.getAttributes();
                        try {
                            // userName and password must be read before the service fields,
                            // because each service fallback copies their freshly loaded values.
                            userName = SettingsXml.getString(elements, "userName");
                            // The main name falls back to the literal default, since it is the
                            // base value for every service login.
                            if (userName == null || userName.length() == 0)
                                userName = "uv-user";

                            password = SettingsXml.getString(elements, "password");

                            // Example: a file with userName=rider1 and no gpsiesUserName entry
                            // gives gpsiesUserName=rider1 rather than uv-user.
                            gpsiesUserName = SettingsXml.getString(elements, "gpsiesUserName");
                            if (gpsiesUserName == null || gpsiesUserName.length() == 0)
                                gpsiesUserName = userName;

                            gpsiesPassword = SettingsXml.getString(elements, "gpsiesPassword");
                            if (gpsiesPassword == null || gpsiesPassword.length() == 0)
                                gpsiesPassword = password;

                            osmUserName = SettingsXml.getString(elements, "osmUserName");
                            if (osmUserName == null || osmUserName.length() == 0)
                                osmUserName = userName;

                            osmPassword = SettingsXml.getString(elements, "osmPassword");
                            if (osmPassword == null || osmPassword.length() == 0)
                                osmPassword = password;

                            crossingwaysUserName = SettingsXml.getString(elements, "crossingwaysUserName");
                            if (crossingwaysUserName == null || crossingwaysUserName.length() == 0)
                                crossingwaysUserName = userName;

                            crossingwaysPassword = SettingsXml.getString(elements, "crossingwaysPassword");
                            if (crossingwaysPassword == null || crossingwaysPassword.length() == 0)
                                crossingwaysPassword = password;

                        } catch (Exception err) {
                            // An exception here stops the remaining service fields, which keep
                            // their defaults. The profile and extended blocks below still run
                            // because each has its own try.
                            err.printStackTrace();
                            MessageDialog.showMessage("Error reading user profile file '" + userProfileFileName + "', message: " + err.getMessage());
                        }

                        // Extract profile attributes
                        try {
                            // Within this block the reads stop at the first exception, and the
                            // fields already read keep their new values.
                            age = SettingsXml.getInt(elements, "age");
                            weight = SettingsXml.getDouble(elements, "weight");
                            size = SettingsXml.getInt(elements, "size");
                            isFemale = SettingsXml.getBoolean(elements, "isFemale");
                            odoDistance = SettingsXml.getDouble(elements, "odoDistance");
                        } catch (Exception err) {
                            MessageDialog.showMessage("Error reading user profile file '" + userProfileFileName + "', message: " + err.getMessage());
                        }

                        // Restore extended parameters
                        try {
                            // If the map has no extendedParameters entry, get returns null and
                            // getChildren throws. The error dialog is then shown and the map stays
                            // empty.
                            XmlElement extendedElem = (XmlElement)elements.get("extendedParameters");
                            extendedParameters.clear();
                            Vector children = extendedElem.getChildren();
                            for (Iterator it = children.iterator(); it.hasNext(); ) {
                                XmlElement extended = (XmlElement)it.next();
                                // Each child's name becomes the key and its value the stored
                                // string. A repeated name keeps the last value, because
                                // HashMap.put overwrites.
                                String key = extended.getName();
                                String value = extended.getValue();
                                extendedParameters.put(key, value);
                            }
                        } catch (Exception err) {
                            MessageDialog.showMessage("Error reading user profile file '" + userProfileFileName + "', message: " + err.getMessage());
                        }
                    }
                }
            }
        }

        // Trial finished ?
        String trialSemaFileName = AltitudeUnit.appendCharAndString(new StringBuilder().append(SessionController.getInstance().getBaseDir()), File.separatorChar, "users");
        // This path is the base directory plus the users folder, without the _lite suffix or user
        // folder that getProfileDirectory adds.
        File trialSemaFile = new File(trialSemaFileName);
        if (trialSemaFile.exists()) {
            // This runs outside the lock and whether or not the profile loaded. The file's
            // last-modified time is handed to TrialLicense.
            TrialLicense.setExpiryTimeC(trialSemaFile.lastModified());
        }

    }

    // Returns user profile directory
    public static String getProfileDirectory() {

        // Add postfix
        String usersDir = AltitudeUnit.appendCharAndString(new StringBuilder().append(SessionController.getInstance().getBaseDir()), File.separatorChar, "users");
        // When AppConfig.retryCount equals 4, the users folder name gets a _lite suffix. The
        // segment appended next is the fixed literal uv-user, not the userName field.
        if (AppConfig.retryCount == 4)
            usersDir = Strings.concat(usersDir, "_lite");

        // Append user name
        String userDir = AltitudeUnit.appendCharAndString(i_2.a(usersDir), File.separatorChar, "uv-user");

        // Create it
        new File(userDir).mkdirs();

        // Return it
        return userDir;
    }

    //// Extended parameters manipulation

    public final String getString(final String key, final String defaultValue) {
        // The test is containsKey, not a null check. A key stored with a null value therefore
        // yields the text "null" through the string concatenation, not defaultValue.
        if (!extendedParameters.containsKey(key)) {
            return defaultValue;
        }
        return "" + extendedParameters.get(key);
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        if (!extendedParameters.containsKey(key)) {
            return defaultValue;
        }
        final String strval = (String) extendedParameters.get(key);
        if (strval == null) {
            return defaultValue;
        }
        // The match ignores case, so "TRUE" and "False" parse. Anything else, such as "yes" or
        // "1", returns defaultValue.
        final String strvall = strval.toLowerCase();
        if (strvall.equals("true")) {
            return true;
        }
        if (strvall.equals("false")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * There is no default parameter here. A missing key or a null value gives 0.0, and other
     * parsing is left to UnitFormat.parseDoubleOrZero.
     */
    public final double getDouble(final String key) {
        if (!extendedParameters.containsKey(key)) {
            return 0.0;
        }
        final String strval = (String) extendedParameters.get(key);
        if (strval == null) {
            return 0.0;
        }
        return UnitFormat.parseDoubleOrZero(strval);
    }

    public final int getInt(final String key, final int defaultValue) {
        if (!extendedParameters.containsKey(key)) {
            return defaultValue;
        }
        final String strval = (String) extendedParameters.get(key);
        if (strval == null) {
            return defaultValue;
        }
        // Unlike getDouble, a non-numeric stored value throws NumberFormatException to the caller
        // rather than returning defaultValue.
        return Integer.parseInt(strval);
    }

    public final long getLong(final String key, final long defaultValue) {
        if (!extendedParameters.containsKey(key)) {
            return defaultValue;
        }
        final String strval = (String) extendedParameters.get(key);
        if (strval == null) {
            return defaultValue;
        }
        // As with getInt, text that is not a number throws NumberFormatException instead of
        // returning defaultValue.
        return Long.parseLong(strval);
    }

    public final void removeParameter(final String key) {
        if (!extendedParameters.containsKey(key)) {
            return;
        }
        extendedParameters.remove(key);
    }

    /**
     * The change is in memory only and is lost unless save() runs afterwards.
     */
    public final void setParameter(final String key, final String value) {
        boolean alreadyStored = extendedParameters.containsKey(key);
        extendedParameters.put(key, value);
    }

    // Returns the encoded password
    public final String getEncodedPassword() {
        try {
            // Java platforms must support UTF-8, so the null return in the catch is not reached in
            // practice.
            return Base64Encoder.encode(password.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException err) {
            err.printStackTrace();
            return null;
        }
    }

    // Returns the encoded user name
    public final String getEncodedUserName() {
        try {
            return Base64Encoder.encode(userName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException err) {
            err.printStackTrace();
            return null;
        }
    }

    // Saves the user profile to persistent storage
    public final synchronized void save() {
        // This is the same path the constructor reads. getProfileDirectory recreates the directory
        // if it was removed.
        String usrProfileFileName = getProfileDirectory() + File.separatorChar + "user.xml";
        try {

            // Build XML document
            XmlElement xmlElement = new XmlElement();
            xmlElement.setTagName("user");
            // Appending "" turns a null field into the text "null" rather than passing null to
            // addSetting.
            SettingsXml.addSetting(xmlElement, "userName", userName + "");
            SettingsXml.addSetting(xmlElement, "password", password + "");
            SettingsXml.addSetting(xmlElement, "gpsiesUserName", gpsiesUserName + "");
            SettingsXml.addSetting(xmlElement, "gpsiesPassword", gpsiesPassword + "");
            SettingsXml.addSetting(xmlElement, "osmUserName", osmUserName + "");
            SettingsXml.addSetting(xmlElement, "osmPassword", osmPassword + "");
            SettingsXml.addSetting(xmlElement, "crossingwaysUserName", crossingwaysUserName + "");
            SettingsXml.addSetting(xmlElement, "crossingwaysPassword", crossingwaysPassword + "");
            SettingsXml.addSetting(xmlElement, "age", age + "");
            // weight goes through UnitFormat.formatPrecise while odoDistance uses a fixed format.
            // The constructor reads both back with SettingsXml.getDouble.
            SettingsXml.addSetting(xmlElement, "weight", UnitFormat.formatPrecise(weight));
            SettingsXml.addSetting(xmlElement, "size", size + "");
            SettingsXml.addSetting(xmlElement, "isFemale", isFemale + "");
            SettingsXml.addSetting(xmlElement, "odoDistance", String.format(Locale.ENGLISH, "%.4f", odoDistance));

            // Extended parameters
            XmlElement extendedElem = new XmlElement();
            extendedElem.setTagName("extendedParameters");
            // Extended parameters sit under one child element, which the constructor looks up by
            // the name extendedParameters.
            xmlElement.addChild(extendedElem);
            Set extendedKeys = extendedParameters.keySet();
            // Parameters are written in HashMap iteration order, so their order in the file is not
            // stable between saves.
            for (Iterator it = extendedKeys.iterator(); it.hasNext(); ) {
                final String key = (String) it.next();
                final String value = (String) extendedParameters.get(key);
                SettingsXml.addSetting(extendedElem, key, value);
            }

            // Write document to file
            SettingsXml.writeXml(xmlElement, usrProfileFileName);
        } catch (Exception err1) {
            // The failure is reported but not rethrown, so the caller cannot tell that the save
            // failed, and the in-memory values are unchanged.
            err1.printStackTrace();
            MessageDialog.showMessage("Error writing to user profile file '" + usrProfileFileName + "')");
        }
    }

}
