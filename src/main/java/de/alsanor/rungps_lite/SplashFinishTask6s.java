/*
 * Runnable that finishes the splash activity again; Splash posts it with a six-second delay.
 */
package de.alsanor.rungps_lite;

final class SplashFinishTask6s implements Runnable
{
	final Splash s;
	
	SplashFinishTask6s(Splash s)
	{
		this.s = s;
	}
	
	public void run() 
	{
		s.finish();
	}
}
