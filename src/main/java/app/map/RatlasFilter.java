/*
 * Accepts names ending in .ratlas in any letter case, except hidden names starting with a dot.
 */
package app.map;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FilenameFilter;

final class RatlasFilter implements FilenameFilter {
    @Override
    @SuppressLint("DefaultLocale")
    public boolean accept(final File dir, final String file) {
        return file.toLowerCase().endsWith(".ratlas") && !file.startsWith(".");
    }
}
