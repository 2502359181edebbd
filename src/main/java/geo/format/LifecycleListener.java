/*
 * Callbacks to restore saved state from a Bundle and to react to pause and resume.
 */
package geo.format;

import android.os.Bundle;

public abstract interface LifecycleListener {
  public abstract void restoreState(Bundle savedInstanceState);
  public abstract void onPause();
  public abstract void onResume();
}
