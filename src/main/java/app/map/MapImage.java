/*
 * Describes one map image bounded by two geographic corners and decodes its bitmap lazily. The
 * bitmap comes from a file in the map image directory or, when the name starts with a .ratlas
 * archive, from that archive's tile index. Pixel size, image and map diagonals and resolution are
 * computed on first request and cached in int fields where 0 means unknown; writeDescriptor saves
 * them beside the image as XML. Loading, recycling and descriptor writing lock on the instance,
 * and computeScreenRect reuses its result until the view changes.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.dialog.MessageDialog;
import geo.GeoMath;
import geometry.Bounds;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.geo.PixelCoords;
import app.session.SessionController;
import app.sport.MapPainter;
import app.sport.MapState;
import app.util.FileUtils;
import app.util.UnitFormat;
import xml.XmlElement;
import xmlutil.SettingsXml;

import java.io.File;
import java.util.Date;

public final class MapImage {

	/**
	 * Relative to the map image directory; a first segment ending in .ratlas names an archive and
	 * the rest is a tile key path.
	 */
	String fileName;
	
	/**
	 * upperLeft must hold the larger latitude and smaller longitude, as the containment tests in
	 * MapImageList assume.
	 */
	public GeoPoint2 upperLeft, lowerRight;
	
	Bitmap bitmap;
	
	Bitmap hillShadeBitmap;

	private Bounds cachedRect;

	GeoPoint2 lastViewPoint = null;
	
	double lastLeftLon;
	
	double lastLeftLat;
	
	double lastScale;
	
	int lastWidth;
	
	int lastHeight;

	boolean hillShadeEnabled = false;

	boolean loadFailed = false;
	
	boolean hillShadeFailed = false;
	
	String loadError;
	
	/**
	 * This and the four fields below use 0 for unknown, which triggers computation in the matching
	 * getter.
	 */
	int resolution = 0;
	
	int imageDiameter = 0;
	
	int mapDiameter = 0;
	
	int pixelWidth = 0;
	
	int pixelHeight = 0;

	
	
	
	/**
	 * @return path of the map image directory, created if missing
	 */
	public static String getImageDirectory() {
		
		String imageDirPath = SessionController.getInstance().getBaseDir() + File.separatorChar + "map_images";

		// make sure the directory exists
		try {
			File f = new File(imageDirPath);
			// mkdir creates only the last path level, and its false result for an existing
			// directory is ignored.
			f.mkdir();
		} catch (Exception e) {
			MessageDialog.showMessage("Failed to create directory " + imageDirPath + ": " + e.getMessage());
		}
		
		return imageDirPath;
	}


	/**
	 * Compute the screen rectangle of this image; cached while the view does not change.
	 */
	public final Bounds computeScreenRect(final GeoPoint2 viewPoint, final MapState mapState) {
		
		MapPainter m = (MapPainter)mapState;
		GeoPoint t = m.getOrigin();

		if (cachedRect != null && 
			lastViewPoint.latitude == viewPoint.latitude && lastViewPoint.longitude == viewPoint.longitude &&
			m.getScale() == lastLeftLon && t.x == lastLeftLat && t.y == lastScale &&
			m.getWidth() == lastWidth && m.getHeight() == lastHeight) {
			return cachedRect;
		}


		// compute screen rect for image outlines
		
		// remember current values for next call to this method
		lastViewPoint = viewPoint;
		// Stored in the slots the cache test above reads: lastLeftLon takes the scale, lastLeftLat
		// the origin x and lastScale the origin y.
		lastLeftLon = m.getScale();
		lastLeftLat = t.x;
		lastScale = t.y;
		lastWidth = m.getWidth();
		lastHeight = m.getHeight();
	
		// image corners
		double vx0 = upperLeft.latitude;
		// Read as longitude and latitude, (vy0, vx0) is the upper-right corner and (vy1, vx1) the
		// lower-left one.
		double vy0 = lowerRight.longitude;
		double vx1 = lowerRight.latitude;
		double vy1 = upperLeft.longitude;
	
		// transformation
		PixelCoords ul = m.relativeToScreen(m.geoToRelative(upperLeft, viewPoint));
		PixelCoords lr = m.geoToScreen(lowerRight, viewPoint);
		PixelCoords ur = m.relativeToScreen(GeoMath.relativePosition(vy0, vx0, viewPoint.longitude, viewPoint.latitude, 6.3727955E06));
		PixelCoords ll = m.relativeToScreen(GeoMath.relativePosition(vy1, vx1, viewPoint.longitude, viewPoint.latitude, 6.3727955E06));
	
		// Each edge is the mean of its two corners: ul.x=10 and ll.x=14 give x0=12. The rect's y
		// is getHeight() - y0 and its height y0 - y1 + 1, which is positive only when the upper
		// corners have the larger y.
		int x0 = (ul.x + ll.x) >> 1, y0 = (ul.y + ur.y) >> 1, x1 = (ur.x + lr.x) >> 1, y1 = (ll.y + lr.y) >> 1;
		
		// cache rect
		return (cachedRect = new Bounds(x0, m.getHeight() - y0, x1 - x0 + 1, y0 - y1 + 1));	
	}
		

	/**
	 * @return the hill shade bitmap, null if disabled or not available
	 */
	public final Bitmap getHillShadeBitmap() {
		
		if (!hillShadeEnabled) {
			return null;
		}
		
		synchronized (this) {

			// A missing file sets no flag, so the existence check repeats on each call.
			if (hillShadeBitmap == null && !hillShadeFailed) {
				// load image
				try {
					
					// decode with 16 bit colors
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;		
	
					String imageDirPath = SessionController.getInstance().getBaseDir() + File.separatorChar + "map_images";
	
					// Every .png in the name is replaced, so alps.png becomes alps_hillShade.png.
					String fileNameHillShade = fileName.replace(".png", "_hillShade.png");
					String filePath = imageDirPath + File.separatorChar + fileNameHillShade;
	
					if (new File(filePath).exists()) {
						hillShadeBitmap = BitmapFactory.decodeFile(filePath, options);
					}
	
				} catch (Throwable t) {
					// Throwable also covers OutOfMemoryError from decoding; the flag stops further
					// attempts.
					hillShadeFailed = true;
				}
			}
			return hillShadeBitmap;
		}
	}


	/**
	 * @return the map bitmap, loaded from the image directory or from an atlas file
	 */
	public final Bitmap getBitmap() {

		synchronized (this) {

			// After recycleBitmap the bitmap is null and is decoded again here, unless loadFailed
			// was set.
			if (bitmap == null && !loadFailed) {
				// load image
				try {
					boolean done = false;

					// decode with 16 bit colors
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;

					String imageDirPath = SessionController.getInstance().getBaseDir() + File.separatorChar + "map_images";

					// check for image from dir in atlas file
					int separatorPos = fileName.indexOf(File.separatorChar);
					// A separator at index 0 does not count; for europe.ratlas/5/17/11 the archive
					// is europe.ratlas and 5/17/11 is parsed as the key.
					if (separatorPos > 0) {
						String atlasFileName = fileName.substring(0, separatorPos);
						if (atlasFileName.endsWith(".ratlas")) {
							TileIndex atlas = SessionController.getInstance().getUploader().getCache().getTileIndex(imageDirPath +
								File.separatorChar + atlasFileName);
							if (atlas != null) {
							   final byte[] data = atlas.readData(TileIndex.parseKeyPath(fileName.substring(separatorPos + 1)));
							   if (data != null) {
								    // Decoded without the RGB_565 options used for plain files.
								    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
									// Images under 100 pixels on either side count as failures,
									// and loadFailed stops later retries.
									if (bitmap == null || bitmap.getHeight() < 100 || bitmap.getWidth() < 100 || bitmap.isRecycled()) {
										loadFailed = true;
										loadError = "Failed to load";
									}
							   }
							}
							// Set even when the archive or entry is missing, so archive names
							// never fall back to a plain file.
							done = true;
						}
					}

					if (!done) {
						String filePath = imageDirPath + File.separatorChar + fileName;

						// A missing file sets no failure flag, so the next call looks again.
						if (new File(filePath).exists()) {
							Log.d("Image Loader", "loading " + filePath);
							bitmap = BitmapFactory.decodeFile(filePath, options);

							if (bitmap == null || bitmap.getHeight() < 100 || bitmap.getWidth() < 100 || bitmap.isRecycled()) {
								loadFailed = true;
								loadError = "Failed to load";
							}
						}
					}

				} catch (Throwable t) {
					loadFailed = true;
					loadError = t.getMessage();
				}
			}

		}
		new Date().getTime();

		return bitmap;
	}


	public MapImage(final String fileName) {
		this.fileName = fileName;
	}


	public MapImage(final String fileName, final boolean hillShadeEnabled) {
		this.fileName = fileName;
		this.hillShadeEnabled = hillShadeEnabled;
	}


	public final boolean isLoadFailed() {
		return loadFailed;
	}


	public final boolean hasBitmap() {
		return bitmap != null;
	}


	/**
	 * Write the image parameters to the descriptor XML file next to the image.
	 */
	public final void writeDescriptor() {
		String dirPath = getImageDirectory(); 
		// reloadFromDisk reads the same nine keys back from this file and recomputes any that are
		// 0.
		String filePath = dirPath + File.separatorChar + FileUtils.replaceExtension(fileName, "xml");

		synchronized (this) {
			// create a new XML document
			XmlElement root = new XmlElement();
	
			// write root element
			root.setTagName("mapImage");
			
			// write parameters
			SettingsXml.addSetting(root, "upperLeftCornerLat", UnitFormat.formatPrecise(upperLeft.latitude));
			SettingsXml.addSetting(root, "upperLeftCornerLon", UnitFormat.formatPrecise(upperLeft.longitude));
			SettingsXml.addSetting(root, "lowerRightCornerLat", UnitFormat.formatPrecise(lowerRight.latitude));
			SettingsXml.addSetting(root, "lowerRightCornerLon", UnitFormat.formatPrecise(lowerRight.longitude));
			SettingsXml.addSetting(root, "resolution", "" + resolution);
			SettingsXml.addSetting(root, "diameterOfMap", "" + mapDiameter);
			SettingsXml.addSetting(root, "diameterOfImage", "" + imageDiameter);
			SettingsXml.addSetting(root, "pixelWidth", "" + pixelWidth);
			SettingsXml.addSetting(root, "pixelHeight", "" + pixelHeight);
	
			// write data to file
			try {
				SettingsXml.writeXml(root, filePath);
	
			} catch (Exception e) {
				MessageDialog.showMessage(
					"Error writing to map image descriptor file '" + filePath + "', message: " + e.getMessage());
			}
		}
	}


	public final void recycleBitmap() {
		synchronized (this) {
			if (bitmap != null) {
				// Clearing the reference lets getBitmap decode the image again on the next
				// request.
				bitmap.recycle();
				bitmap = null;
			}
		}
	}


	/**
	 * @return diagonal of the bitmap in pixels
	 */
	public final int getImageDiameter() {
		// Without a bitmap, 0 is returned and not cached, so each call tries to load again.
		if (imageDiameter == 0) {
			Bitmap b = getBitmap();
			if (b == null) {
				return 0;
			}

			// 3000 by 4000 pixels sums to 25,000,000 and gives 5000; the sum uses int arithmetic,
			// so it is exact only below 2^31.
			int sdiam = b.getWidth() * b.getWidth() + b.getHeight() * b.getHeight();
			imageDiameter = (int)Math.sqrt(sdiam);
		}
		return imageDiameter;
	}


	/**
	 * @return distance between the upper left and lower right corner
	 */
	public final int getMapDiameter() {
		if (mapDiameter == 0) {
			// Truncated to int; a result of 0 is recomputed on every call.
			mapDiameter = (int)GeoMath.distance(upperLeft.latitude, upperLeft.longitude, lowerRight.latitude, lowerRight.longitude);
		}
		return mapDiameter;
	}


	public final String getLoadError() {
		return loadError;
	}

	
	public final String getFileName() {
		return fileName;
	}


	public final int getPixelHeight() {
		if (pixelHeight == 0) {
			Bitmap b = getBitmap();
			if (b != null) {
				pixelHeight = b.getHeight();
			}
		}
		return pixelHeight;
	}


	public final int getPixelWidth() {
		if (pixelWidth == 0) {
			Bitmap b = getBitmap();
			if (b != null) {
				pixelWidth = b.getWidth();
			}
		}
		return pixelWidth;
	}
		

	/**
	 * @return image pixels per 1000 map units
	 */
	public final int getResolution() {
		
		if (resolution == 0) {
			// Checked first to avoid dividing by zero; getMapDiameter needs both corners set.
			if (getMapDiameter()== 0) {
				return 0;
			}
			// Integer arithmetic: a 5000-pixel image diagonal over a map diameter of 2500 gives
			// 1000 * 5000 / 2500 = 2000.
			resolution = 1000 * getImageDiameter() / getMapDiameter();
		}
		return resolution;
	}
}
