/*
 * Collects images chosen through the system picker in one lazily created shared instance.
 * launchPicker starts a pick intent with request code 102. When the result is passed to
 * onActivityResult, a successful pick is probed, decoded to a thumbnail of at most 100×100, and
 * added to two parallel lists, so index n of the thumbnails belongs to index n of the URIs.
 * CourseShare later reads the URI list to build full-size photos. The static activity must be set
 * before either launchPicker or onActivityResult is used.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public final class ImagePicker {

    private static ImagePicker instance;
    private static Activity activity;
    /**
     * Must stay the same length as bitmaps and in the same order. Only onActivityResult adds to
     * the two lists, and it always adds to both.
     */
    LinkedList imageUris;
    LinkedList bitmaps;

    public ImagePicker()
    {
        imageUris = new LinkedList();
        bitmaps = new LinkedList();
    }

    public static ImagePicker getInstance()
    {
        if(instance == null)
            instance = new ImagePicker();
        return instance;
    }

    public static void setActivity(Activity activity1)
    {
        activity = activity1;
    }

    /**
     * Empties both lists together, which keeps them aligned.
     */
    public final void clear()
    {
        imageUris.clear();
        bitmaps.clear();
    }

    public final List getImageUris()
    {
        return imageUris;
    }

    public final List getBitmaps()
    {
        return bitmaps;
    }

    /**
     * Acts only on request code 102 with result -1, the platform's value for a successful result.
     * URIs that are already in the list are ignored, so picking the same image twice does not add
     * it twice.
     */
    public final void onActivityResult(int i, int j, Intent intent)
    {
        if(i == 102 && j == -1)
        {
            Uri uri = intent.getData();
            if(!imageUris.contains(uri))
            {
                Object obj = null;
                try
                {
                    // Probes whether the URI can be read at all. obj stays null if opening the
                    // stream throws.
                    obj = activity.getContentResolver().openInputStream(uri);
                    ((InputStream)obj).close();
                }
                catch(Throwable throwable)
                {
                    throwable.printStackTrace();
                }
                if(obj != null)
                {
                    try
                    {
                        InputStream inputstream = activity.getContentResolver().openInputStream(uri);
                        try
                        {
                            // Opens the stream a second time, because the probe stream is already
                            // closed.
                            obj = CourseShare.scaleBitmap(BitmapFactory.decodeStream(inputstream), 100, 100);
                        }
                        finally
                        {
                            inputstream.close();
                        }
                        if(obj != null)
                        {
                            // The URI is stored only after its thumbnail is decoded. A failure
                            // anywhere in this step is logged and adds nothing to either list.
                            bitmaps.add(obj);
                            imageUris.add(uri);
                            return;
                        }
                    }
                    catch(Throwable throwable1)
                    {
                        throwable1.printStackTrace();
                    }
                }
            }
        }
    }

    public final void launchPicker(boolean flag)
    {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        // When the flag is true, the picker is asked to offer only images stored on the device.
        if(flag)
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        activity.startActivityForResult(intent, 102);
    }
}
