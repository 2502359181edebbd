package battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Listens to the system's battery reports while the activity is resumed and copies the charge
 * level and the charger state into app.battery.BatteryState.
 */
public final class BatteryState extends BroadcastReceiver {

    /**
     * The battery broadcast is sticky, so the current state arrives at once on registering.
     */
    public final void handleResume(Activity activity) {
        activity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public final void handlePause(Activity activity) {
        activity.unregisterReceiver(this);
    }

    /**
     * The level is scaled to percent, e.g. level 150 of scale 200 gives 75.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        app.battery.BatteryState.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        app.battery.BatteryState.charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
