/*
 * Checks the file provider declared in the manifest: a file path after the authority is served for
 * reading, a MIME type in the query comes back from getType, and writes are refused.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileContentProviderTest
{
    @Test
    public void manifestProviderServesAFileReadOnly() throws Exception
    {
        Robolectric.buildContentProvider(FileContentProvider.class).create();
        // The temp file goes into the relative folder target, which must already exist or
        // createTempFile throws.
        File f = File.createTempFile("report", ".html", new File("target"));
        try(FileWriter w = new FileWriter(f)) { w.write("<html>ok</html>"); }
        Uri uri = Uri.parse("content://de.alsanor.rungps_lite.fileprovider/" + f.getPath());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("text/html", resolver.getType(Uri.parse(uri + "?text/html")));
        try(InputStream in = resolver.openInputStream(uri))
        {
            assertEquals("<html>ok</html>", new Scanner(in).useDelimiter("\\A").next());
        }
        try
        {
            // A refused write surfaces as FileNotFoundException; reaching the next line means the
            // stream opened.
            resolver.openOutputStream(uri);
            throw new AssertionError("writable");
        }
        catch(java.io.FileNotFoundException expected) { }
    }
}
