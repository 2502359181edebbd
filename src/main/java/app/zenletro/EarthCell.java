package app.zenletro;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import app.geo.GeoPoint2;

/**
 * One trail cell of a hundredth by a hundredth degree. Its points are CellEntry offsets; a NONE
 * entry ends a run, so the runs are the polylines walked through the cell. In itm.dat a cell is a
 * chain of 128-byte records: int next record (-1 ends the chain), int count, then up to 30
 * (short latOffset, short lonOffset) pairs. recordIndex is the chain's first record, -1 before the
 * first save.
 */
final class EarthCell
{
  private static final int RECORD_SIZE = 128;
  private static final int PER_RECORD = 30;

  final GeoPoint2 origin;
  final int originKey;
  Vector points;
  int recordIndex = -1;
  // how many of points are already in itm.dat
  private int savedCount;

  private final double minLat, maxLat, minLon, maxLon;

  EarthCell(GeoPoint2 origin)
  {
    this.origin = origin;
    originKey = key(origin.latitude, origin.longitude);
    int k = (int) Math.floor(origin.latitude * 100);
    minLat = k / 100.0;
    maxLat = (k + 1) / 100.0;
    k = (int) Math.floor(origin.longitude * 100);
    minLon = k / 100.0;
    maxLon = (k + 1) / 100.0;
  }

  /**
   * The key of the cell holding position, with the same roundoff fudge as ZenleTroStore.pointAt.
   */
  static int keyOf(GeoPoint2 position)
  {
    return key(position.latitude + 1e-07, position.longitude + 1e-07);
  }

  private static int key(double lat, double lon)
  {
    return (int) Math.floor(lat * 100) * 36001 + (int) Math.floor(lon * 100);
  }

  private CellEntry entryOf(GeoPoint2 p)
  {
    CellEntry e = new CellEntry();
    e.latOffset = (int) Math.round(Math.max(0, Math.min(1, (p.latitude - minLat) / (maxLat - minLat))) * 1000);
    e.lonOffset = (int) Math.round(Math.max(0, Math.min(1, (p.longitude - minLon) / (maxLon - minLon))) * 1000);
    return e;
  }

  private boolean contains(CellEntry e)
  {
    for (int i = 0; i < points.size(); i++)
    {
      CellEntry p = (CellEntry) points.elementAt(i);
      if (p.latOffset == e.latOffset && p.lonOffset == e.lonOffset)
        return true;
    }
    return false;
  }

  /**
   * Adds position to the current run. last and beforeLast are the run's previous two points and
   * move on with it. Returns whether position lies on a trail the cell already held: while a leg
   * runs from such a point to another, nothing is added, and leaving the old trail starts a new
   * run at its last point. A point on the straight line of the two before it replaces the last
   * one.
   */
  final boolean advance(GeoPoint2 position, boolean sharedTrace, CellEntry last, CellEntry beforeLast)
  {
    if (points == null)
    {
      points = new Vector();
      savedCount = 0;
    }
    CellEntry e = entryOf(position);
    if (e.latOffset == last.latOffset && e.lonOffset == last.lonOffset)
      return sharedTrace;
    boolean known = contains(e);
    if (!(known && sharedTrace))
    {
      CellEntry tail = points.isEmpty() ? null : (CellEntry) points.lastElement();
      boolean tailIsLast = tail != null && tail.latOffset == last.latOffset && tail.lonOffset == last.lonOffset;
      if (sharedTrace && last.latOffset != CellEntry.NONE)
      {
        addSentinel();
        CellEntry start = new CellEntry();
        start.latOffset = last.latOffset;
        start.lonOffset = last.lonOffset;
        points.add(start);
        points.add(e);
      }
      else if (tailIsLast && points.size() > savedCount && onLine(beforeLast, last, e))
        points.set(points.size() - 1, e);
      else
        points.add(e);
    }
    beforeLast.latOffset = last.latOffset;
    beforeLast.lonOffset = last.lonOffset;
    last.latOffset = e.latOffset;
    last.lonOffset = e.lonOffset;
    return known;
  }

  // whether b lies within one unit of the line from a to c
  private static boolean onLine(CellEntry a, CellEntry b, CellEntry c)
  {
    if (a.latOffset == CellEntry.NONE || b.latOffset == CellEntry.NONE)
      return false;
    double dx = c.lonOffset - a.lonOffset, dy = c.latOffset - a.latOffset;
    double length = Math.sqrt(dx * dx + dy * dy);
    double cross = dx * (b.latOffset - a.latOffset) - dy * (b.lonOffset - a.lonOffset);
    return length > 0 && Math.abs(cross) <= length
        && dx * (b.lonOffset - a.lonOffset) + dy * (b.latOffset - a.latOffset) > 0;
  }

  // ends the current run
  final void addSentinel()
  {
    if (points == null || points.isEmpty() || ((CellEntry) points.lastElement()).latOffset == CellEntry.NONE)
      return;
    points.add(new CellEntry());
  }

  /**
   * Where the leg from inside (in this cell) to outside leaves the cell. A point at 0,0 when the
   * leg does not cross the border.
   */
  final GeoPoint2 clipSegment(GeoPoint2 inside, GeoPoint2 outside)
  {
    GeoPoint2 result = new GeoPoint2();
    double dLat = outside.latitude - inside.latitude;
    double dLon = outside.longitude - inside.longitude;
    double t = Math.min(exit(inside.latitude, dLat, minLat, maxLat), exit(inside.longitude, dLon, minLon, maxLon));
    if (t <= 0 || t >= 1)
      return result;
    result.latitude = inside.latitude + t * dLat;
    result.longitude = inside.longitude + t * dLon;
    result.altitude = inside.altitude + t * (outside.altitude - inside.altitude);
    return result;
  }

  // fraction of the step d from c at which the range min..max is left
  private static double exit(double c, double d, double min, double max)
  {
    if (d > 0)
      return (max - c) / d;
    if (d < 0)
      return (min - c) / d;
    return Double.MAX_VALUE;
  }

  /**
   * Appends the points not yet saved to the cell's record chain, taking new records at the end of
   * the file from store.recordCount.
   */
  final void save(RandomAccessFile file, ZenleTroStore store) throws IOException
  {
    if (points == null || savedCount >= points.size())
      return;
    int record;
    int count;
    if (recordIndex == -1)
    {
      record = recordIndex = newRecord(file, store);
      count = 0;
    }
    else
    {
      record = recordIndex;
      for (int next; ; record = next)
      {
        file.seek((long) record * RECORD_SIZE);
        next = file.readInt();
        if (next == -1)
          break;
      }
      count = file.readInt();
    }
    for (int i = savedCount; i < points.size(); i++)
    {
      if (count == PER_RECORD)
      {
        int fresh = newRecord(file, store);
        file.seek((long) record * RECORD_SIZE);
        file.writeInt(fresh);
        record = fresh;
        count = 0;
      }
      CellEntry e = (CellEntry) points.elementAt(i);
      file.seek((long) record * RECORD_SIZE + 8 + count * 4);
      file.writeShort(e.latOffset);
      file.writeShort(e.lonOffset);
      count++;
      file.seek((long) record * RECORD_SIZE + 4);
      file.writeInt(count);
    }
    savedCount = points.size();
  }

  private static int newRecord(RandomAccessFile file, ZenleTroStore store) throws IOException
  {
    int record = store.recordCount++;
    file.setLength((long) (record + 1) * RECORD_SIZE);
    file.seek((long) record * RECORD_SIZE);
    file.writeInt(-1);
    file.writeInt(0);
    return record;
  }
}
