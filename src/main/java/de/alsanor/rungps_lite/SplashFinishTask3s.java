/*
 * Runnable that finishes the splash activity; Splash posts it with a three-second delay.
 */
package de.alsanor.rungps_lite;

final class SplashFinishTask3s implements Runnable
{
	final Splash s;
	
	SplashFinishTask3s(Splash s)
	{
		this.s = s;
	}
	
	public void run() 
	{
		s.finish();
	}
}
