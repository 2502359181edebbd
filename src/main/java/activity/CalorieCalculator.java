package activity;

import java.util.HashMap;

import app.util.UnitFormat;

public final class CalorieCalculator {
	HashMap metTable = new HashMap();
	double fixedValue = 0.0d;
	
	public CalorieCalculator() {
		String parts[] = UnitFormat.split(
				"running;0.38;skating;0.33;walking;0.25;hiking;0.26;driving;0.00;canoeing;0.11;cycling;0.11;" +
				"ebike;0.06;swimming;1.35;riding;0.11;skiing;0.16;nordic-walking;0.27;climbing;0.80;" +
				"golfing;0.25;ice-skating;0.31;motorcycling;0.00;mountainbiking;0.16;promenading;0.20;" +
				"race-biking;0.12;resting;0.00;rollerblading;0.31;sightseeing;0.21;ski-touring;0.40;" +
				"snowboarding;0.16;soaring;0.00;spinning;0.11;stand-up-paddling;0.40;windsurfing;0.20;" +
				"cross-country-skiing;0.20;sledding;0.17;drone-flying;0.0;mushing;0.11;snowshoeing;0.30", ';');
		// The table alternates name and factor, so the loop steps by two. Every name needs its
		// factor after it, or parts[i+1] indexes past the end.
		for(int i = 0; i < parts.length; i +=2) {
			metTable.put(parts[i], UnitFormat.parseDoubleOrZero(parts[i+1]));
		}
	}
	
	public final double calculateEnergy(
			String activityType, 
			double distance, 
			int durationSeconds,
			double ascent,
			double weightKg,
			double heartRate,
			boolean isFemale,
			int age)
	{
		// use fixed value, if it was set
		if (fixedValue != 0.0)
			return fixedValue;
		
		double TKR2;
		
		// A positive heart rate takes priority over the per-activity table. The table factor
		// and the ascent are not used on this path.
		if(heartRate > 0) {
			if(isFemale)
				TKR2 = 0.074 * age + (0.4472 * heartRate - 20.4022 - 0.1263 * weightKg);
			else 
				TKR2 = 0.2017 * age + (0.1988 * weightKg + (0.6309 * heartRate - 55.0969));

			TKR2 = TKR2 / 4.184d; // Joule to cal
			// A negative result is clamped to zero before scaling, so this path never returns
			// below zero.
			if(TKR2 < 0) TKR2 = 0;
			TKR2 *= 1000.0;
			TKR2 = TKR2 * durationSeconds / 60.0d;
			return TKR2;
		}
		
		// This guard keeps the division by distance below from dividing by zero.
		if(distance == 0) return 0d;
					
		// factor per activity, 0.25 for activities not in the table
		double spf = 0.25d;
		if(metTable.containsKey(activityType)) spf = ((Double)(metTable.get(activityType))).doubleValue();
		
		double TKR = 2.9 * distance * spf * weightKg;
		TKR = (ascent / distance * 3d + 1d) * TKR;
		return TKR;
	}
	
	public final void setFixedValue(double v) {
		fixedValue = v;
	}

}
