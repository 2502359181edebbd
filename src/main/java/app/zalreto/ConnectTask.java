/*
 * Posted by connectAll; when run, it restarts the driver of one link.
 */
package app.zalreto;

final class ConnectTask implements Runnable {
	
	final AntDeviceLink link;
	
	ConnectTask(AntDeviceLink device) {
		
		link = device;
		
	}
	
	@Override
	public final void run() {
		
		link.driver.restart();
		
	}
	
}
