/*
 * Keeps a sparse in-memory tree of hundredth-degree cells that gather trail traces from training
 * fixes, and persists it to two files in an itm folder under the session base directory. The
 * constructor rebuilds the tree from an index file of (latitude, longitude, record index) triples
 * and opens the data file of 128-byte records read-only. matchAll and matchFixes walk fixes into
 * cells through pointAt and register every touched cell in pointsByKey. saveAndClose writes those
 * cells to the data file and rewrites the index from the whole tree, leaving dataFile null so that
 * pointsInRange then returns nothing. Each public method does its main work under the instance
 * lock.
 */
package app.zenletro;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import app.session.SessionController;
import app.training2.Record;
import config.AppConfig;
import app.dialog.MessageDialog;
import app.geo.GeoPoint2;

public final class ZenleTroStore
{
  TrailSegmenter segmenter = new TrailSegmenter();

  /**
   * Cells touched by matchFixes since the last save, keyed by each cell's originKey; saveAndClose
   * writes exactly these and then empties the map.
   */
  TreeMap pointsByKey = new TreeMap();

  /**
   * Number of whole 128-byte records in the data file when the store was opened, or zero if there
   * was no file.
   */
  int recordCount = 0;

  /**
   * Root of a six-level tree: longitude degree, latitude degree, longitude tenth, latitude tenth,
   * longitude hundredth, latitude hundredth.
   */
  MapIndex root;
  /**
   * Opened read-only in the constructor and reopened read-write only inside saveAndClose, which
   * leaves it null; it also stays null if opening fails.
   */
  RandomAccessFile dataFile;

  public ZenleTroStore()
  {
    root = new MapIndex();
    // One slot per whole longitude degree at index lon + 180, covering -180 to 179.
    root.regions = new RegionIndex[360];
    synchronized (this)
    {
      String baseDir = SessionController.getInstance().getBaseDir() + File.separatorChar + "itm";
      String indexName = baseDir + File.separatorChar + "itm_index.dat";
      if (!new File(baseDir).exists())
        new File(baseDir).mkdirs();
      if (new File(indexName).exists())
      {
        try
        {
          FileInputStream fi = new FileInputStream(indexName);
          DataInputStream di = new DataInputStream(fi);
          try
          {
            GeoPoint2 p = new GeoPoint2();
            // Read (lat, lon, record index) triples until the end of the file
            while (true)
            {
              p.latitude = di.readDouble();
              p.longitude = di.readDouble();
              int recordIndex = di.readInt();
              // pointAt creates any missing tree levels, so loading alone rebuilds the skeleton;
              // cells get only their record index here, not trace data.
              EarthCell e = pointAt(p);
              if (e != null)
                e.recordIndex = recordIndex;
            }
          }
          catch (EOFException e)
          {
            // Reaching the end of the file is the normal way out of the read loop.
          }
          finally
          {
            di.close();
            fi.close();
          }
        }
        catch (Exception e)
        {
          // A read error is shown and logged, and the store keeps whatever cells were read before
          // it.
          MessageDialog.showMessage("TheEarth.LoadAndOpenITM: " + e.getMessage());
          Log.e(AppConfig.appName, "TheEarth.LoadAndOpenITM", e);
        }
      }
      //Open the ITM datafile
      String itmDataFile = baseDir + File.separatorChar + "itm.dat";
      File f = new File(itmDataFile);
      if (f.exists())
      {
        // Each record in the data file is 128 bytes long
        recordCount = (int) (f.length() / 128L);
        try
        {
          dataFile = new RandomAccessFile(itmDataFile, "r");
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
      }
      else
        recordCount = 0;
    }
  }

  /**
   * Maps a position to its hundredth-degree cell, creating every missing tree level on the way.
   * Positions on or beyond the poles or the ±180 meridian yield null. A new cell's origin is the
   * nudged position of the fix that created it, not the cell corner.
   */
  final EarthCell pointAt(GeoPoint2 position)
  {
    EarthCell result;
    double lat = position.latitude;
    double lon = position.longitude;
    //Small fudge for roundoff errors
    lat += 1e-07;
    lon += 1e-07;
    // -- boundary checks
    if (lat >= 90 || lat <= -90)
      return null;
    if (lon >= 180 || lon <= -180)
      return null;
    int ilat1 = (int) Math.floor(lat);
    int ilon1 = (int) Math.floor(lon);
    // The digit slots count up from the whole degree below, so -47.123 lies in degree -48 at
    // tenths 8 and hundredths 7, and -0.05 and 0.05 stay apart.
    int left1 = (int) (((lat - ilat1) * 10) % 10);
    // Example: longitude 8.567 gives degree 8 (region slot 188), tenth 5 and hundredth 6.
    int topOrLeft = (int) (((lon - ilon1) * 10) % 10);
    int left2 = (int) (((lat - ilat1) * 100) % 10);
    int topOrLeft2 = (int) (((lon - ilon1) * 100) % 10);
    try
    {
      //Determine needed indexes, creating missing levels on the way
      RegionIndex r = root.regions[ilon1 + 180];
      if (r == null)
      {
        r = new RegionIndex();
        r.blocks = new BlockIndex[180];
        root.regions[ilon1 + 180] = r;
      }
      // The latitude slot is lat + 90, so the 180 entries cover -90 to 89; the bounds checks above
      // keep both slot indexes in range.
      BlockIndex b = r.blocks[ilat1 + 90];
      if (b == null)
      {
        b = new BlockIndex();
        b.sectors = new SectorIndex[10];
        r.blocks[ilat1 + 90] = b;
      }
      SectorIndex s = b.sectors[topOrLeft];
      if (s == null)
      {
        s = new SectorIndex();
        s.strips = new StripIndex[10];
        b.sectors[topOrLeft] = s;
      }
      StripIndex t = s.strips[left1];
      if (t == null)
      {
        t = new StripIndex();
        t.tiles = new TileIndex[10];
        s.strips[left1] = t;
      }
      TileIndex ti = t.tiles[topOrLeft2];
      if (ti == null)
      {
        ti = new TileIndex();
        ti.cells = new EarthCell[10];
        t.tiles[topOrLeft2] = ti;
      }
      EarthCell e = ti.cells[left2];
      if (e == null)
      {
        GeoPoint2 point = new GeoPoint2();
        point.latitude = lat;
        point.longitude = lon;
        e = new EarthCell(point);
        ti.cells[left2] = e;
      }
      result = e;
    }
    catch (Exception e)
    {
      // Any failure while building the path is logged and reported as null, the same as an
      // out-of-range position.
      Log.e(AppConfig.appName, "TheEarth.add", e);
      result = null;
    }
    return result;
  }

  public final void matchAll(Vector trainingRecords, GeoPoint2 value)
  {
    synchronized (this)
    {
      // Only runs that pass the segmenter's plausibility checks reach matchFixes, one run at a
      // time.
      Vector rawTrails = segmenter.segment(trainingRecords);
      for (int j = 0; j < rawTrails.size(); j++)
      {
        Vector trainingRecords2 = (Vector) rawTrails.elementAt(j);
        matchFixes(trainingRecords2, value);
      }
    }
  }

  /**
   * Feeds fixes of type 2 or 7, in order, into the cell each falls in through advance, carrying
   * the sharedTrace flag and two lookback entries between calls. When a fix lands in a different
   * cell, the step from the previous fix is clipped at the border on both sides, and the old cell
   * is closed with a sentinel.
   */
  public final void matchFixes(Vector trainingRecords, GeoPoint2 value)
  {
    synchronized (this)
    {
      synchronized (trainingRecords)
      {
        EarthCell oldPoint = null;
        Record previousFix = null;
        boolean sharedTrace = false;
        CellEntry temp1 = new CellEntry();
        CellEntry temp2 = new CellEntry();
        // -0x8000 in both offsets marks a lookback entry as empty; both entries are set back to
        // this at every cell change.
        temp2.lonOffset = -0x8000;
        temp2.latOffset = -0x8000;
        for (Record t : (Vector<Record>) trainingRecords)
        {
          if (t.recordType != 2 && t.recordType != 7)
            continue;
          // Comparing the fix's key with the current cell's originKey skips the tree walk while
          // the fix stays in that cell.
          if ((oldPoint != null) && (EarthCell.keyOf(t.position) == oldPoint.originKey))
          {
            //Still in the same cell, so extend it directly.
            sharedTrace = oldPoint.advance(t.position, sharedTrace, temp1, temp2);
          }
          else
          {
            EarthCell point = pointAt(t.position);
            if (point != null)
            {
              //Crossed into another cell: split the segment at the border
              if ((oldPoint != null) && (point != oldPoint))
              {
                // Clipping runs from the old cell toward the new fix here, and from the new cell
                // toward the previous fix below; a result with a zero latitude or a zero longitude
                // counts as no border point.
                GeoPoint2 firstPoint = oldPoint.clipSegment(previousFix.position, t.position);
                //Valid points found
                if ((firstPoint.latitude != 0) && (firstPoint.longitude != 0))
                {
                  sharedTrace = oldPoint.advance(firstPoint, sharedTrace, temp1, temp2);
                }
                // The sentinel closes the old cell's trace before the lookbacks are reset, so the
                // next cell starts a fresh trace.
                oldPoint.addSentinel();
                //Reset the lookbacks
                temp2.lonOffset = -0x8000;
                temp2.latOffset = -0x8000;
                temp1.lonOffset = -0x8000;
                temp1.latOffset = -0x8000;
                GeoPoint2 lastPoint = point.clipSegment(t.position, previousFix.position);
                if ((lastPoint.latitude != 0) && (lastPoint.longitude != 0))
                {
                  // The border point opens the new cell's trace with sharedTrace false, and the
                  // fix itself is added right after it.
                  sharedTrace = point.advance(lastPoint, false, temp1, temp2);
                }
                else
                  sharedTrace = false;
              }
              //Add the segment to the point
              sharedTrace = point.advance(t.position, sharedTrace, temp1, temp2);
              //Now add the point to the index if neccesary.
              synchronized (pointsByKey)
              {
                int key = point.originKey;
                // Each key is registered only once, and the first cell stored under it stays in
                // the map.
                if (!pointsByKey.containsKey(key))
                {
                  pointsByKey.put(point.originKey, point);
                }
              }
              oldPoint = point;
            }
          }
          // previousFix moves on with every type 2 or 7 fix, including ones pointAt rejected, so
          // the next border clip may start from such a fix.
          previousFix = t;
        }
        // Closes the trace of the last cell reached.
        if (oldPoint != null)
          oldPoint.addSentinel();
      }
    }
  }

  /**
   * Drops the trace data of every cell while keeping the tree, each cell's record index and the
   * pointsByKey entries.
   */
  public final void clearTrails()
  {
    synchronized (this)
    {
      for (int i = 0; i < root.regions.length; i++)
      {
        RegionIndex r = root.regions[i];
        if (r != null)
          for (int j = 0; j < r.blocks.length; j++)
          {
            BlockIndex b = r.blocks[j];
            if (b != null)
              for (int k = 0; k < b.sectors.length; k++)
              {
                SectorIndex s = b.sectors[k];
                if (s != null)
                  for (int m = 0; m < s.strips.length; m++)
                  {
                    StripIndex t = s.strips[m];
                    if (t != null)
                      for (int m2 = 0; m2 < t.tiles.length; m2++)
                      {
                        TileIndex ti = t.tiles[m2];
                        if (ti != null)
                          for (int m3 = 0; m3 < ti.cells.length; m3++)
                          {
                            EarthCell e = ti.cells[m3];
                            if (e != null)
                              e.points = null;
                          }
                      }
                  }
              }
          }
      }
    }
  }

  /**
   * Runs in two passes: each cell registered in pointsByKey saves itself into the data file
   * reopened read-write, then the index file is truncated and rewritten from every cell in the
   * tree. pointsByKey is emptied even when the first pass fails, and dataFile ends up null on
   * every path.
   */
  public final void saveAndClose()
  {
    synchronized (this)
    {
      String baseDir = SessionController.getInstance().getBaseDir() + File.separatorChar + "itm";
      //Reopen the data file for writing and save every cached cell
      try
      {
        if (dataFile != null)
          dataFile.close();
        dataFile = null;
        String itmDataFile = baseDir + File.separatorChar + "itm.dat";
        dataFile = new RandomAccessFile(itmDataFile, "rw");
        synchronized (pointsByKey)
        {
          Iterator it = pointsByKey.values().iterator();
          while (it.hasNext())
          {
            EarthCell n = (EarthCell) it.next();
            // The cell also receives the store; the index pass below records whatever recordIndex
            // each cell holds once this loop is done.
            n.save(dataFile, this);
          }
        }
        dataFile.close();
        dataFile = null;
      }
      catch (Exception e)
      {
        Log.e(AppConfig.appName, "TheEarth.SaveAndClose", e);
        try
        {
          if (dataFile != null)
            dataFile.close();
        }
        catch (Exception e2)
        {
          Log.e(AppConfig.appName, "TheEarth.SaveAndClose", e2);
        }
        dataFile = null;
      }
      pointsByKey.clear();
      //Now write the index file
      String indexName = baseDir + File.separatorChar + "itm_index.dat";
      FileOutputStream out = null;
      try
      {
        File f = new File(baseDir);
        f.mkdirs();
        // Passing false truncates the old index, so only the cells written below remain in it.
        out = new FileOutputStream(indexName, false);
        DataOutputStream dos = new DataOutputStream(out);
        boolean warned = false;
        //Write every cell that has a valid record index
        for (int i = 0; i < root.regions.length; i++)
        {
          RegionIndex r = root.regions[i];
          if (r != null)
            for (int j = 0; j < r.blocks.length; j++)
            {
              BlockIndex b = r.blocks[j];
              if (b != null)
                for (int k = 0; k < b.sectors.length; k++)
                {
                  SectorIndex s = b.sectors[k];
                  if (s != null)
                    for (int m = 0; m < s.strips.length; m++)
                    {
                      StripIndex t = s.strips[m];
                      if (t != null)
                        for (int m2 = 0; m2 < t.tiles.length; m2++)
                        {
                          TileIndex ti = t.tiles[m2];
                          if (ti != null)
                            for (int m3 = 0; m3 < ti.cells.length; m3++)
                            {
                              EarthCell e = ti.cells[m3];
                              if (e != null)
                              {
                                // A cell still at -1 has no record in the data file, so it is left
                                // out of the index and the user is warned at most once per save.
                                if (e.recordIndex == -1)
                                {
                                  if (!warned)
                                    MessageDialog.showMessage("ITM (instant trail mapping database) corrupt.  Please delete folder '" + baseDir + "' if this message keeps appearing.");
                                  warned = true;
                                }
                                else
                                {
                                  // Uses the same double, double, int layout the constructor reads
                                  // back.
                                  dos.writeDouble(e.origin.latitude);
                                  dos.writeDouble(e.origin.longitude);
                                  dos.writeInt(e.recordIndex);
                                }
                              }
                            }
                        }
                    }
                }
            }
        }
        dos.close();
        out.close();
      }
      catch (Exception e)
      {
        MessageDialog.showMessage("TheEarth.SaveAndClose: " + e.getMessage());
        Log.e(AppConfig.appName, "TheEarth.SaveAndClose2", e);
        try
        {
          if (out != null)
            out.close();
        }
        catch (Exception e2)
        {
          Log.e(AppConfig.appName, "TheEarth.SaveAndClose2", e2);
        }
      }
    }
  }

  /**
   * Read-only counterpart of pointAt for a cell given in hundredths of a degree. floorDiv and
   * floorMod split the value the way pointAt does, so -4713 gives degree -48, tenth 8 and
   * hundredth 7. Returns null at the first missing level and never creates nodes.
   */
  final EarthCell lookupPoint(int lat, int lon)
  {
    int ilat1 = Math.floorDiv(lat, 100);
    int ilon1 = Math.floorDiv(lon, 100);
    int left1 = Math.floorMod(lat, 100) / 10;
    int topOrLeft = Math.floorMod(lon, 100) / 10;
    int left2 = Math.floorMod(lat, 10);
    int topOrLeft2 = Math.floorMod(lon, 10);
    synchronized (this)
    {
      //Determine needed indexes
      RegionIndex r = root.regions[ilon1 + 180];
      if (r == null)
      {
        return null;
      }
      BlockIndex b = r.blocks[ilat1 + 90];
      if (b == null)
      {
        return null;
      }
      SectorIndex s = b.sectors[topOrLeft];
      if (s == null)
      {
        return null;
      }
      StripIndex t = s.strips[left1];
      if (t == null)
      {
        return null;
      }
      TileIndex ti = t.tiles[topOrLeft2];
      if (ti == null)
      {
        return null;
      }
      return ti.cells[left2];
    }
  }

  /**
   * Collects the existing cells in the rectangle from p up to q, both ends inclusive, by probing
   * every hundredth-degree slot. For p = (47.25, 8.5) and q = (47.27, 8.51) it probes rows 4725 to
   * 4727 and columns 850 to 851, six lookups. The result is empty whenever no data file is open.
   */
  public final Vector pointsInRange(GeoPoint2 p, GeoPoint2 q)
  {
    Vector result = new Vector();
    if (dataFile == null)
      return result;
    //Determine the range of row/column points
    int ilat1 = (int) Math.floor(p.latitude * 100);
    int ilon1 = (int) Math.floor(p.longitude * 100);
    // The upper bounds get the same 1e-7 nudge as pointAt and are capped at 89.99 and 179.99, the
    // last slots the tree has.
    int ilat2 = Math.min((int) Math.floor((q.latitude + 1e-7) * 100), 89 * 100 + 99);
    int ilon2 = Math.min((int) Math.floor((q.longitude + 1e-7) * 100), 179 * 100 + 99);
    synchronized (this)
    {
      for (int i = ilat1; i <= ilat2; i++)
      {
        for (int j = ilon1; j <= ilon2; j++)
        {
          EarthCell e = lookupPoint(i, j);
          if (e != null)
            result.add(e);
        }
      }
    }
    return result;
  }
}
