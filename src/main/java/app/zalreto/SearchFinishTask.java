/*
 * Second-stage timeout that shows the search results for the owning timeout task's search and
 * label.
 */
package app.zalreto;

final class SearchFinishTask implements Runnable {

	final SearchTimeoutTask timeoutTask;

	SearchFinishTask(SearchTimeoutTask timeoutTask1) {
		
		timeoutTask = timeoutTask1;
		
	}
	
	@Override
	public final void run() {
		
		DeviceSearch.showResults(timeoutTask.search, timeoutTask.label);
		
	}
	
}
