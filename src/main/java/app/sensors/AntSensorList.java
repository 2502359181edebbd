/*
 * Keeps the list of stored sensors, keyed by address, and mirrors it into the session's user
 * profile as a count key plus one indexed entry block per sensor. Each change through add or
 * remove rewrites the whole profile entry, while load replaces the in-memory list from the profile
 * without saving; all list access locks on the list itself.
 */
package app.sensors;

import app.account.UserProfile;
import app.session.SessionController;

import java.util.Iterator;
import java.util.LinkedList;

public final class AntSensorList
{
    private LinkedList sensors = new LinkedList();

    public final void add(AntSensor s)
    {
        // Adding an address already present does nothing, and nothing is saved.
        if(findByAddress(s.getAddress()) != null) return;
        synchronized(sensors)
        {
            sensors.add(s);
        }
        save();
    }

    public final AntSensor findByAddress(String address)
    {
        synchronized(sensors)
        {
            Iterator iter = sensors.iterator();
            while(iter.hasNext())
            {
                AntSensor s = (AntSensor)iter.next();
                if(s.getAddress().equals(address)) return s;
            }
            return null;
        }
    }

    public final AntSensor[] toArray()
    {
        synchronized(sensors)
        {
            return (AntSensor[])sensors.toArray(new AntSensor[0]);
        }
    }

    public final void load()
    {
        UserProfile r = SessionController.getInstance().getRecorder();
        int n = r.getInt("ant2NumberOfSensors", 0);
        synchronized(sensors)
        {
            sensors.clear();
            // Indexes 0 to n-1 match the order save writes, so a saved list loads back in the same
            // order.
            for(int i=0; i<n; i++)
            {
                AntSensor s = new AntSensor();
                s.load(r, i);
                sensors.add(s);
            }
        }
    }

    public final void remove(String address)
    {
        synchronized(sensors)
        {
            Iterator iter = sensors.iterator();
            while(iter.hasNext())
            {
                AntSensor s = (AntSensor)iter.next();
                // Only the first sensor with a matching address is removed; the profile is saved
                // even when none matched.
                if(s.getAddress().equals(address))
                {
                    sensors.remove(s);
                    break;
                }
            }
        }
        save();
    }

    public final void save()
    {
        UserProfile r = SessionController.getInstance().getRecorder();
        synchronized(sensors)
        {
            // Sensors are written at indexes 0, 1, 2 in list order; entries beyond the new count
            // left from a longer earlier list stay in the profile but load never reads them, since
            // it stops at the count.
            r.setParameter("ant2NumberOfSensors",
                String.valueOf(sensors.size()));
            int i = 0;
            Iterator iter = sensors.iterator();
            while(iter.hasNext())
            {
                ((AntSensor)iter.next()).save(r, i);
                i++;
            }
        }
    }
}
