/*
 * Holds the five pages in a fixed paging order, gives them 1-based index values and keeps a
 * selected position clamped into range.
 */
package app.notification.pages;

import java.util.LinkedList;

public final class PageList 
extends LinkedList<Page> {
	private static final long serialVersionUID = 1L;
	int selectedIndex = 0;
	
	public PageList(int selectedIndex) {
		// In the order we want to page through the pages.
		add(new SummaryPage());
		add(new HeartRatePage());
		add(new NavigationPage());
		add(new LapPage());
		add(new AscentDescentPage());
		int index = 0;
		for(Page page : this) {
			// The pre-increment gives the first page index 1, so labels run from "1/SUM" to
			// "5/ALT".
			page.index = ++index;
		}
		this.selectedIndex = selectedIndex;
		if(this.selectedIndex < 0) 
			this.selectedIndex = 0;
		// For example, a stored value of 7 clamps to 4, and -2 clamps to 0.
		if(this.selectedIndex >= this.size())
			this.selectedIndex = this.size() - 1;
	}
	
	public final Page getSelected() 
	{
		return this.get(selectedIndex);
	}
}
