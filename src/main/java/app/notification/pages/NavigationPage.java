/*
 * Builds the page titled "NAV", reading the route from the session controller's Progress cache.
 * With a route, it selects the next turn from lap.position and lap.heartRate and updates the
 * distance to it. It adds a turn line only when Route.exceeds reports that the turn value passes
 * the route's threshold. Remaining distance and remaining seconds then follow. Without a route it
 * shows a single translated placeholder line, and the summary line never gets more than the title.
 */
package app.notification.pages;

import app.session.SessionController;
import app.util.UnitFormat;
import i18n.Translations;
import route.Progress;
import route.Route;

public final class NavigationPage
extends Page {
	public NavigationPage() {
		this.title = "NAV";
	}
	
	@Override
	public final void buildText() {
		final Progress cache = SessionController.getInstance().getCache();
		Route route = cache.getRoute();
		if(route != null) 
		{
			int nextTurnMetersFromPos = route.selectTurn(lap.position, lap.heartRate);
			int distanceToTurn = (int) route.updateLastDistance(lap.position);
			if (Route.exceeds(nextTurnMetersFromPos, route.getTurnThreshold())) 
			{
				String nmea_type;
				// The sign of the turn value picks the direction word: positive gives translation
				// 759, and zero or negative gives 760.
				if(nextTurnMetersFromPos > 0) 
					nmea_type = Translations.getLine(759);
				else
					nmea_type = Translations.getLine(760);

				String nextTurn = "";
				// Both tests run in order, so when both hold, the large-offset word replaces the
				// slight one. When neither holds, the word stays empty.
				if (Route.isSlightOffset(nextTurnMetersFromPos)) 
					nextTurn = Translations.getLine(761);
				if (Route.isLargeOffset(nextTurnMetersFromPos))
					nextTurn = Translations.getLine(762);
				// The distance to the turn goes through the elevation formatter with the paceUnit
				// label, the same pair the altitude page uses.
				detailBuffer.append(Translations.getLine(765) + " " + UnitFormat.formatElevation(distanceToTurn) + " " + this.paceUnit + " " + Translations.getLine(763) + " " + nextTurn + " " + nmea_type).append('\n');
			}
			detailBuffer.append("RDST ").append(UnitFormat.formatDistanceTwoDecimals(cache.getRemainingDistance() / 1000.) + " " + this.distanceUnit).append('\n');
		
			int durationSecs = SessionController.getInstance().getCache().getRemainingSeconds();
			detailBuffer.append("RTIME ").append(UnitFormat.formatSeconds(durationSecs));
		}
		else 
			detailBuffer.append("-- " + Translations.getLine(238) + " --\n");

		this.text = new StringBuilder(detailBuffer.toString());
	}
}
