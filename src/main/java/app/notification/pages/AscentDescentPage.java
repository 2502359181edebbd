/*
 * Builds the notification page titled "ALT". Once Page.prepare has reset the buffers, buildText
 * puts the latest altitude in the summary line and adds ascent and descent totals as detail lines,
 * each followed by the paceUnit label.
 */
package app.notification.pages;

import app.util.UnitFormat;

public final class AscentDescentPage 
extends Page {

	public AscentDescentPage() {
		this.title = "ALT";
	}

	@Override
	public final void buildText() 
	{
		summaryLine.append(UnitFormat.formatElevation(session.getLastEntry().position.altitude));
		summaryLine.append(' ').append(paceUnit).append(' ');
		detailBuffer.append("ASCNT ").append(UnitFormat.formatElevation(session.getAscentDescent().ascent)).append(' ').append(paceUnit).append('\n');
		detailBuffer.append("DSCNT ").append(UnitFormat.formatElevation(session.getAscentDescent().descent)).append(' ').append(paceUnit).append('\n');
		// text is a copy of the detail lines, so the notification's content text and its big text
		// show the same content.
		this.text = new StringBuilder(detailBuffer.toString());
	}

}
