/*
 * Cuts a list of training records into runs of consecutive position fixes. A run breaks wherever a
 * step is too long in distance or time, too fast, or turns back sharply. Only records of type 2
 * count. A window of three fixes slides over them and both legs of each window are judged, so one
 * implausible fix ends the run it belongs to. Runs shorter than four fixes are discarded, and the
 * result is a Vector of such runs, each a Vector of records.
 */
package app.zenletro;

import java.util.Vector;

import app.training2.Record;
import geo.GeoMath;

final class TrailSegmenter
{
  // Splits the GPS fixes into plausible segments of at least four fixes
  public final Vector segment(Vector trainingRecords)
  {
    Record recordPrevious2 = null;
    Record recordPrevious = null;
    Vector result = new Vector();
    // The whole scan holds the input list's monitor, so code synchronizing on the same list cannot
    // change it mid-iteration.
    synchronized (trainingRecords)
    {
      // This size check counts every record, whatever its type.
      if (trainingRecords.size() < 4)
        return result;
      // -- parse trail segments
      int segmentType;
      Vector currentSegment = new Vector();
      for (Record test : (Vector<Record>) trainingRecords)
      {
        if (test.recordType != 2)
          continue;
        // A fix at exactly the previous position is skipped without moving the window.
        if ((recordPrevious != null) && (recordPrevious.position.latitude == test.position.latitude && recordPrevious.position.longitude == test.position.longitude))
          continue;
        if ((recordPrevious == null) || (recordPrevious2 == null))
        {
          recordPrevious2 = recordPrevious;
          recordPrevious = test;
          continue;
        }
        // -- decide if current segment should be dropped ------------------------------------------------------------
        segmentType = 0;
        double segdist1 = GeoMath.distance(recordPrevious2.position.latitude, recordPrevious2.position.longitude, recordPrevious.position.latitude, recordPrevious.position.longitude);
        double segdist2 = GeoMath.distance(recordPrevious.position.latitude, recordPrevious.position.longitude, test.position.latitude, test.position.longitude);
        if ((segdist1 > 600.0) || (segdist2 > 600.0))
        {
          segmentType = 1;
        }
        else
        {
          long pDt1 = Math.abs(recordPrevious2.timestamp - recordPrevious.timestamp); // ms
          long pDt2 = Math.abs(recordPrevious.timestamp - test.timestamp); // ms
          // A repeated timestamp drops the current fix and leaves the window unchanged, which also
          // keeps the speed division below from dividing by zero.
          if ((pDt1 == 0) || (pDt2 == 0))
            continue;
          if ((pDt1 > 60000) || (pDt2 > 60000))
          {
            // every time there is no record for 1 minute we tend to think we
            // restart
            segmentType = 1;
          }
          else
          {
            // Distance per millisecond times 1000 times 3.6, which is km/h when distances are
            // metres; 100 over 2000 ms gives 180.
            double pspeed1 = segdist1 * 3.6 / pDt1 * 1000;
            double pspeed2 = segdist2 * 3.6 / pDt2 * 1000;
            // max speed
            double maxSpeed = 220.0;

            // The limit is five times the larger weight of the two older fixes, floored at 25, so
            // weights 10 and 30 allow 150 and the 180 above would break the run.
            double movementThreashold = Math.max(recordPrevious2.weight, recordPrevious.weight);
            if(movementThreashold < 25)
              movementThreashold = 25;
            if (pspeed1 > maxSpeed ||  pspeed1 > movementThreashold*5 || pspeed2 > maxSpeed || pspeed2 > movementThreashold*5
                // turn angle (>170')
                || Math.abs(GeoMath.turnAngle(recordPrevious2.position, recordPrevious.position, test.position)) > 170.0)
            {
              segmentType = 1;
            }
          }
        }
        if (segmentType != 0)
        {
          if (currentSegment.size() >= 4)
            result.add(currentSegment);
          currentSegment = new Vector();
        }
        else
        {
          // Each step adds only the middle fix; the newest joins on a later step, once it has
          // become the middle one.
          if (currentSegment.size() == 0) // keep the first point of the segment
            currentSegment.add(recordPrevious2);
          currentSegment.add(recordPrevious);
        }
        // -- save last fixes ----------------------------------------------------------------------------------------
        recordPrevious2 = recordPrevious;
        recordPrevious = test;
      }
      // -- create final track ---------------------------------------------------------------------------------------
      if (currentSegment.size() >= 4)
        result.add(currentSegment);
    }
    return result;
  }
}
