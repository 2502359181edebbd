/*
 * Sends the user to the Play Store page for the plugin package that the library reports as
 * missing, using the context of the heart-rate monitor owned by the receiver.
 */
package app.bike.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class HeartRateStoreListener implements DialogInterface.OnClickListener {
    final HeartRateAccessResultReceiver receiver;

    HeartRateStoreListener(HeartRateAccessResultReceiver receiver)
    {
        this.receiver = receiver;
    }
    @Override
    public final void onClick(DialogInterface dialo, int which) {
        Uri uri = Uri.parse("market://details?id=" + AntPluginPcc.getMissingDependencyPackageName());
        Intent startStore = new Intent(Intent.ACTION_VIEW, uri);
        // The monitor's context need not be an Activity. Android requires this flag when an
        // activity is started from a non-Activity context.
        startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        receiver.monitor.context.startActivity(startStore);
    }
}
