/*
 * Speaks the nearest article known to PlaceFinder, at most once every 30 s. It asks for articles
 * around the current position when PlaceFinder's last update is over 10 s old and the position has
 * moved more than 25 since the last request. A title equal to the last one, or among the four most
 * recently spoken, is skipped. announceArticle() is synchronized on the shared instance.
 */
package app.announcer;

import java.util.Vector;

import app.geo.GeoPoint2;
import app.session.SessionController;
import geo.GeoMath;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;
import app.waypoints.PlaceFinder;
import i18n.Translations;
import app.ui.widgets.ProgressBar;

/**
 * Announces nearby Wikipedia articles via text-to-speech.
 */
public final class WikipediaAnnouncer {

	static WikipediaAnnouncer instance;
	private String lastTitle;
	private long lastAnnounceTime = 0;
	private Vector recentTitles = new Vector();
	/**
	 * Position of the last article request; it starts as a default GeoPoint2, so the first
	 * distance check is made against that.
	 */
	private GeoPoint2 lastLocation = new GeoPoint2();
	private PlaceFinder articleSource = new PlaceFinder(new ProgressBar());


	/**
	 * Synchronized singleton factory.
	 */
	public static synchronized WikipediaAnnouncer getInstance() {
		if (instance == null) {
			instance = new WikipediaAnnouncer();
		}
		return instance;
	}


	/**
	 * Announces the nearest Wikipedia article.
	 */
	public synchronized void announceArticle() {

		final TalkingInformationEngine speech = TalkingInformationEngine.getInstance();
		if (!speech.speakEnabled || !speech.speakWikipediaArticles) {
			return;
		}

		final long now = GeoMath.now();
		if (now - lastAnnounceTime < 30000L) {
			return;
		}


		final GeoPoint2 pos = SessionController.getInstance().getLocationSource()
				.getPosition();

		// request more articles if the last update is older than 10 s and we moved more than 25 m

		if ((now - PlaceFinder.getLastUpdateTime() > 10 * 1000 && pos.distanceTo(lastLocation) > 25)) {

			String fancyLanguage = SessionController.getInstance().getRecorder().getString("wikipediaLanguage", null);
			// The language preference falls back to the tracker's text language when it is unset
			// or shorter than two characters.
			if (fancyLanguage == null || fancyLanguage.length() < 2) {
				fancyLanguage = SessionController.getInstance().getTracker().getTextLanguage();
			}

			articleSource.findWikipedia(pos, fancyLanguage);
			lastLocation = pos.clone();
		}

		final DownloadableRoute article = PlaceFinder.nearestPlace(pos);

		if (article != null) {
			final int similarCount = article.getCount();

			// play interesting place
			if (article.name != null && !article.name.equals(lastTitle)) {
				if (recentTitles.contains(article.name)) {
					// A recent title returns without touching lastAnnounceTime, so the next call
					// can try again right away.
					return;
				}
				// update queue
				recentTitles.add(article.name);
				if (recentTitles.size() > 4) {
					recentTitles.remove(0);
				}

				lastTitle = article.name;
				// article.distance is divided by 1000 before formatting with two decimals, so 1500
				// is passed as 1.5.
				String msg = Translations.getLine(550) + ": "
						+ "\"" + article.name + "\", "
						+ UnitFormat.formatDistanceTwoDecimals(article.distance / 1000.0) + " " + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512);


				// The count from getCount() is appended only when it is nonzero.
				if (similarCount != 0) {
					msg += ", " + Translations.getLine(783) + " " + similarCount ;
				}
				msg += " . " + article.description;
				msg = msg.replace("''", "\"");

				// do not repeat too often
				speech.speak(msg, false, true, false);
				lastAnnounceTime = now;
			}
		}
	}
}
