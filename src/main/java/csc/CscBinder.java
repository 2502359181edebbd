package csc;

import android.os.Binder;

/**
 * An empty Binder subclass that gives the speed and cadence service its own binder type.
 */
public final class CscBinder
extends Binder
{
	public CscBinder()
	{
	}
}
