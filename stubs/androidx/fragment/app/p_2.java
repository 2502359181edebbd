package androidx.fragment.app;

import android.app.Activity;

/**
 * Stands in for the shrunk fragment activity that HostActivity extends (left in this library
 * package under the name p_2). HostActivity uses only the activity life cycle, which the platform
 * Activity gives.
 */
public class p_2 extends Activity {
}
