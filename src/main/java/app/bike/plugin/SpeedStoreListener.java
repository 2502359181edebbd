/*
 * Sends the user to the Play Store page for the missing plugin package, taking the context from
 * the speed monitor that the access receiver owns.
 */
package app.bike.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class SpeedStoreListener implements DialogInterface.OnClickListener {
    final PluginAccessResultReceiver receiver;

    SpeedStoreListener(PluginAccessResultReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The package name comes from the plugin library at click time. The owner is cast to
        // BikeSpeedMonitor to reach its context, and the new-task flag lets a non-Activity context
        // start the store.
        Uri uri = Uri.parse("market://details?id=" + AntPluginPcc.getMissingDependencyPackageName());
        Intent startStore = new Intent(Intent.ACTION_VIEW, uri);
        startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BikeSpeedMonitor) receiver.owner).context.startActivity(startStore);
    }
}
