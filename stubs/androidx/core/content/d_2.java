package androidx.core.content;

import android.content.Context;

import java.io.File;

/**
 * Stands in for a shrunk context helper left in this library package under the name d_2: the
 * app-specific directories on every external storage volume.
 */
public final class d_2 {

    /** Entries are null for volumes that are not mounted. */
    public static File[] c(Context context) {
        return context.getExternalFilesDirs(null);
    }
}
