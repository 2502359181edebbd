/*
 * Supplies skin images as BitmapDrawer objects, decoding each bitmap once and caching it in a
 * single map that is locked on itself. Names that begin with "default_skin_" always come from
 * drawable resources. Other names come from the archive of the active skin when
 * Skin.filesystemSkin is set, and otherwise from resources with Skin.name as a prefix.
 * setResources must be called before resource lookups can succeed: until then getResourceId
 * returns -1, and decodeBitmap yields the spacer bitmap or null. The class also copies one fixed
 * raw resource out to a file.
 */
package skins;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.bitmap.BitmapDrawer;
import app.skin.Skin;
import config.AppConfig;
import de.alsanor.rungps_lite.R;

public final class SkinBitmapCache {
	// Singleton class
	private static SkinBitmapCache instance = null;
	/**
	 * Guards the lazy creation of the single instance.
	 */
	private static final Object lock = new Object();
	/**
	 * Fallback image for names that cannot be resolved, decoded the first time a lookup misses.
	 */
	private Bitmap spacerBitmap;
	/**
	 * Maps a cache key to a Bitmap. Null results are stored as well, so getSkinImage, which checks
	 * containsKey, never retries a failed decode.
	 */
	private final HashMap bitmapCache = new HashMap();
	/**
	 * Static and shared across callers; it stays null until setResources runs.
	 */
	static Resources resources;

	private SkinBitmapCache() {
		// the only constructor
	}
	public synchronized static SkinBitmapCache getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new SkinBitmapCache();
			}
		}
		return instance;
	}

	public static void setResources(Resources res) {
		resources = res;
	}

	/**
	 * Copies the raw resource R.raw.alpha_model_v21 to outputFileName in 1 KB chunks and returns
	 * true only when the whole copy completed; any error is logged and false is returned.
	 */
	public final boolean copyRawResourceToFile(String outputFileName) {
	    InputStream input = null;
	    FileOutputStream output = null;
	    try {
	        input = resources.openRawResource(R.raw.alpha_model_v21);
	        output = new FileOutputStream(outputFileName);

	        int bytesRead = 0;
	        byte[] buffer = new byte[1024];

	        // read returns -1 at end of stream, which ends the loop.
	        while ( (bytesRead = input.read(buffer)) > 0 ) {
	            output.write(buffer, 0, bytesRead);
	        }

	        output.close();
	        input.close();

	        return true;
	    } catch (Resources.NotFoundException ex) {
	        Log.e("Run.GPS", "Exception in copyRawResourceToFile", ex);
	    } catch (FileNotFoundException ex) {
	        Log.e("Run.GPS", "Exception in copyRawResourceToFile", ex);
	    } catch (IOException ex) {
	        Log.e("Run.GPS", "Exception in copyRawResourceToFile", ex);
	    } finally {
	        // The finally block also closes the streams on the error paths, where the explicit
	        // close calls above were skipped.
	        closeQuietly(output);
	        closeQuietly(input);
	    }
	    return false;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ex) {
			Log.e(AppConfig.appName, "Cannot close stream", ex);
		}
	}

	/**
	 * Answers from the cache first and otherwise checks for existence without decoding. A cached
	 * null counts as absent here. With a filesystem skin the archive is consulted for every name,
	 * including "default_skin_" ones.
	 */
	public final boolean hasImage(String resourceName) {
		synchronized (bitmapCache) {
			if (bitmapCache.get(resourceName) != null) {
				return true;
			}
		}
		final boolean isDefaultSkinImage = resourceName
				.startsWith("default_skin_");
		if (Skin.filesystemSkin) {
			// Archive entries are lowercase PNG names, so "Button" is looked up as "button.png".
			String fname = resourceName.toLowerCase() + ".png";
			ZipFile zipFile = Skin.openArchive();
			if (zipFile == null) {
				return false;
			}
			ZipEntry entry = zipFile.getEntry(fname);
			if (entry == null) {
				return false;
			}
			return true;
		}
		String name = isDefaultSkinImage ? resourceName : Skin.name
				+ resourceName;
		int resId = getResourceId(name);
		if (resId <= 0) {
			return false;
		}
		return true;
	}

	public final BitmapDrawer getSkinImage(String resourceName) {
		final boolean isDefaultSkinImage = resourceName
				.startsWith("default_skin_");
		if (!isDefaultSkinImage && (Skin.filesystemSkin)) {
			// Prefixing the skin folder keeps images from different skin archives apart; for
			// example, folder "night" and resource "Bg" give the key "night.zip:Bg".
			String key = Skin.folder + ".zip:" + resourceName;
			synchronized (bitmapCache) {

				Bitmap bitmap;
				if (bitmapCache.containsKey(key)) {
					bitmap = (Bitmap) bitmapCache.get(key);
				} else {
					String fname = resourceName.toLowerCase() + ".png";
					InputStream isEntry = Skin.openEntry(fname);
					// A missing entry returns without caching anything, so later calls try the
					// archive again.
					if (isEntry == null) {
						Log.d(AppConfig.appName, "Cannot load image " + key);
						return null;
					}
					bitmap = BitmapFactory.decodeStream(isEntry);
					try {
						isEntry.close();
					} catch (IOException ex) {
						Log.e(AppConfig.appName,
								"Cannot close skin archive file stream for resource "
										+ key, ex);
					}
					// Also caches a null bitmap from a failed decode.
					bitmapCache.put(key, bitmap);
				}
				if (bitmap == null) {
					return null;
				} else {
					return new BitmapDrawer(bitmap);
				}
			}
		}
		String resName = isDefaultSkinImage ? resourceName : Skin.name
				+ resourceName;
		synchronized (bitmapCache) {
			Bitmap bitmap;
			if (bitmapCache.containsKey(resName)) {
				bitmap = (Bitmap) bitmapCache.get(resName);
			} else {
				bitmap = decodeBitmap(resName);
				bitmapCache.put(resName, bitmap);
			}
			if (bitmap == null) {
				return null;
			} else {
				return new BitmapDrawer(bitmap);
			}
		}
	}

	/**
	 * Resolves the name to a drawable id and decodes it, falling back to the spacer bitmap when
	 * there is no id or decoding throws. The recursion stops because the call for "spacer" never
	 * recurses again, and if "spacer" itself is missing the result is null.
	 */
	final Bitmap decodeBitmap(String name) {
		int id = getResourceId(name);
		if (id <= 0) {
			Log.d(AppConfig.appName, "Cannot get resource id for " + name);
			if ((spacerBitmap == null) && (!"spacer".equals(name))) {
				spacerBitmap = decodeBitmap("spacer");
			}
			return spacerBitmap;
		}
		InputStream input = null;
		try {
			input = resources.openRawResource(id);
			return BitmapFactory.decodeStream(input);
		} catch (Exception ex) {
			if ((spacerBitmap == null) && (!"spacer".equals(name))) {
				spacerBitmap = decodeBitmap("spacer");
			}
			return spacerBitmap;
		} finally {
			closeQuietly(input);
		}
	}

	final int getResourceId(String name) {
		if ((name == null) || (resources == null)) {
			return -1;
		}
		// Lowercases the name and turns hyphens into underscores, so "Night-Bg" becomes
		// "night_bg". getIdentifier returns 0 when nothing is found, and the callers' checks for a
		// value of 0 or less treat that as missing.
		String rname = name.toLowerCase().replace('-', '_');
		return resources.getIdentifier(rname, "drawable", AppConfig.packageName);
	}
}
