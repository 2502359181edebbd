/*
 * An empty Binder subclass with only a no-argument constructor.
 */
package oximeter;

import android.os.Binder;

public final class OximeterBinder
extends Binder
{
	public OximeterBinder()
	{		
	}
}
