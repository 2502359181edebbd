/*
 * Loads translated lines from a raw resource into a static array and looks them up by id. The file
 * is "traineruv_" plus the tracker's text language, lowercased, or "en" when that language is null
 * or not two letters long. load does nothing until setResources has been called, and getLine
 * returns "" until a load has succeeded.
 */
package i18n;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import app.session.SessionController;
import config.AppConfig;

public final class Translations {


    /**
     * Exactly this many lines are read after the header line, and any past the end of the file are
     * stored as null.
     */
    static   int NUM_TRANSLATIONS = 980;
    static   Resources resources;

    static   String[] lines;

    public static boolean isLoaded() {
        return lines != null;
    }

    public static synchronized void load() {

        if (resources == null) {
            return;
        }

        try {
            // Any failure here, such as an unknown resource name, is caught and logged below,
            // leaving the lines from any earlier load in place.
            String language = SessionController.getInstance().getTracker().getTextLanguage();
            if (language != null) {
                language = language.toLowerCase();
            }
            // For example, "DE" becomes "de", while "eng" or null falls back to "en".
            if (language == null || language.length() != 2) {
                language = "en";
            }

            String filename = "traineruv_" + language;
            int resID = resources.getIdentifier(filename, "raw", AppConfig.packageName);
            InputStream in = resources.openRawResource(resID);

            LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
            // The first line is skipped
            reader.readLine();

            lines = new String[NUM_TRANSLATIONS];

            for (int i = 0; i < NUM_TRANSLATIONS; i++) {
                lines[i] = reader.readLine();
            }

            reader.close();
            in.close();


        } catch (Exception e) {
            Log.e(AppConfig.appName, "Trans.load", e);
        }

    }

    public static void setResources(Resources res) {
        resources = res;
    }

    public static String getLine(int id) {

        if (lines == null) {
            return "";
        }

        // Ids start at 2, so id 2 gives lines[0] and id 982 gives "[980]". An id below 2 gives a
        // negative index and throws.
        if (id - 2 < lines.length) {
            return lines[id - 2];
        } else {
            return "[" + (id - 2) + "]";
        }

    }
}
