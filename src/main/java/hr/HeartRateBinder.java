package hr;

import android.os.Binder;

/**
 * An empty Binder subclass that gives the heart rate service its own binder type.
 */
public final class HeartRateBinder
extends Binder
{
	public HeartRateBinder()
	{
	}
}
