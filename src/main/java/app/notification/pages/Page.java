/*
 * Base class for the notification pages, where prepare must run before buildText. prepare fetches
 * the session sink and its last record and sets moving. It also replaces summaryLine (seeded with
 * the title and a space), detailBuffer and text with fresh builders, which subclasses then append
 * to. The unit labels are read once, at construction.
 */
package app.notification.pages;

import app.session.SessionController;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public abstract class Page {
	String title;
	int index;
	Record lap;
	TrainingProfile session;
	String distanceUnit;
	String paceUnit;
	String speedUnit;
	boolean moving;
	
	protected StringBuilder summaryLine = new StringBuilder();
	protected StringBuilder text = new StringBuilder();
	protected StringBuilder detailBuffer = new StringBuilder();
	
	public Page() {
		this.index = 0;
		this.distanceUnit = UnitFormat.distanceUnitLabel();
		// paceUnit is filled from the elevation unit label, and subclasses print it beside
		// elevation values.
		this.paceUnit = UnitFormat.elevationUnitLabel();
		this.speedUnit = UnitFormat.speedUnitLabel();
	}
	
	/**
	 * 
	 * @return true, if the page could be prepared
	 */
	public final boolean prepare() {
		session = SessionController.getInstance().getSink();
		if(session == null) 
			return false;
		
		lap = session.getLastEntry(); // latest data point
		if(lap == null) 
			return false;

		// moving is true only while the timer runs and is not paused.
		moving = session.getTimer().isRunning() && !session.getTimer().isPaused();
		
		summaryLine = new StringBuilder();
		summaryLine.append(title).append(' ');
		detailBuffer = new StringBuilder();
		text = new StringBuilder();
		return true;
	}
	
	public abstract void buildText();
	
	public final String getPositionLabel() 
	{
		return index + "/" + this.title;
	}
}
