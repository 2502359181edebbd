/*
 * Works like Translations, but picks the file from the tracker's voice language, lowercased, with
 * no length check or "en" default, and offers no isLoaded check.
 */
package i18n;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import app.session.SessionController;
import config.AppConfig;

public final class TranslationsFallback {

    static int NUM_TRANSLATIONS = 980;
    static Resources resources;

    static String[] lines;

    public static synchronized void load() {

        if (resources == null) {
            return;
        }

        try {
            // A null voice language throws a NullPointerException here, which is caught and logged
            // below, so earlier lines stay loaded.
            String country = SessionController.getInstance().getTracker().getVoiceLanguage().toLowerCase();

            String filename = "traineruv_" + country;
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

        // The offset is the same as in Translations: id 2 gives lines[0], and an id of 982 or more
        // gives a bracketed index such as "[980]".
        if (id - 2 < lines.length) {
            return lines[id - 2];
        } else {
            return "[" + (id - 2) + "]";
        }

    }
}
