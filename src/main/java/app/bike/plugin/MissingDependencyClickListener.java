package app.bike.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class MissingDependencyClickListener implements DialogInterface.OnClickListener {
    final CadenceAccessResultReceiver owner;

    MissingDependencyClickListener(CadenceAccessResultReceiver cadenceAccessResultReceiver) {
        this.owner = cadenceAccessResultReceiver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the store page for the missing package.
        Intent startStore = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AntPluginPcc.getMissingDependencyPackageName()));
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed because the monitor context need
        // not be an Activity.
        startStore.addFlags(268435456);
        this.owner.monitor.context.startActivity(startStore);
    }
}
