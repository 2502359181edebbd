/*
 * First-stage search timeout posted 4000 ms after DeviceSearch.start, carrying the fixed label
 * "addNewANTDevice".
 */
package app.zalreto;

import android.os.Handler;

final class SearchTimeoutTask implements Runnable {
	
	final DeviceSearch search;
	
	final Handler handler;
	
	final String label;
	
	SearchTimeoutTask(DeviceSearch search, Handler handler) {
		
		this.search = search;
		this.handler = handler;
		
		this.label = "addNewANTDevice";
		
	}
	
	@Override
	public final void run() {
		
		// If nothing has been found yet, it waits another 4000 ms and then shows the results even
		// if the list is still empty. So the search lasts at most about 8 seconds.
		if (search.results.isEmpty())
			handler.postDelayed(new SearchFinishTask(this), 4000L);
		else
			DeviceSearch.showResults(search, label);
		
	}
	
}
