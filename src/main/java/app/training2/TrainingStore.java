/*
 * Loads the profile's stored trainings within a time range and deletes a trainings directory on
 * request.
 */
package app.training2;

import app.account.UserProfile;
import app.util.AltitudeUnit;
import app.util.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

public final class TrainingStore {
	
	public static Vector loadTrainings(Calendar date_from, Calendar date_to)
	{
		long d_f, d_t;
		// A null bound leaves that side open; both bounds are inclusive.
		if (date_from != null)
			d_f = date_from.getTimeInMillis();
		else d_f = 0;
		
		if (date_to != null)
			d_t = date_to.getTimeInMillis();
		else d_t = Long.MAX_VALUE;
		Vector result = new Vector();
		
		String profiledir = UserProfile.getProfileDirectory(); 
		String[] dirs = new File(profiledir).list();
		if (dirs == null)
			return result;
		for(String dir : dirs)
		{
			// Each entry of a matching directory is kept if loadFromDir succeeds and its startTime
			// is in range. The result is then sorted by start time.
			if (dir.startsWith("trainings") && (dir.length() >= 15))
			{
				String[] files = new File(AltitudeUnit.appendCharAndString((new StringBuilder(profiledir)), File.separatorChar, dir)).list();
				if (files == null)
					continue;
				for(String file : files)
				{
					TrainingProfile  tp = new TrainingProfile();
					if (tp.loadFromDir(
							new StringBuilder(profiledir).append(File.separatorChar).append(dir)
								.append(File.separatorChar).append(file).toString()
							))
					{
						if (tp.startTime >= d_f && tp.startTime <= d_t)
							result.add(tp);
					}
				}
			}
		}
		
		Collections.sort(result, new StartTimeComparator());
		
		return result;
	}
	
	public static String checkStorage(String TrainingsDir)
	{
		// Returns null after a successful delete, otherwise the exception's message.
		String msg;
		try {
			FileUtils.deleteRecursively(TrainingsDir);
			msg = null;
		}
		catch(Exception e)
		{
			msg = e.getMessage();
		}
		return msg;
	}
	
	
	
}
