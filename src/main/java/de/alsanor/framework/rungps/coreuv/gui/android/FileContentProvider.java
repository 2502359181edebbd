/*
 * Exposes local files read-only to other components through content URIs. It supports only opening
 * for reading and type lookup, and each insert, delete, query or update throws.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider
{
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getType(Uri uri)
    {
        // The URI's query part is returned as the MIME type, or empty when absent; the viewer
        // activity appends the intent type as that query.
        String mt = uri.getQuery();
        return (mt != null) ? mt : "";
    }

    @Override
    public final Uri insert(Uri uri, ContentValues initialValues)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean onCreate()
    {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode)
        throws FileNotFoundException
    {
        // Any mode other than exactly "r" is refused.
        if(!"r".equals(mode)) throw new FileNotFoundException("Bad mode for "
            + uri + ": " + mode);
        // Everything after the first 46 characters of the URI string is used as the file path, so
        // callers must build URIs with a prefix of exactly that length.
        String f = uri.toString().substring(46);
        return ParcelFileDescriptor.open(new File(f),
            ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }
}
