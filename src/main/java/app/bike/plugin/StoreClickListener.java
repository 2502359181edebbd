package app.bike.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class StoreClickListener
    implements android.content.DialogInterface.OnClickListener
{

    StoreClickListener(CadenceAccessListener cadenceaccesslistener)
    {
        owner = cadenceaccesslistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("market://details?id=").append(AntPluginPcc.getMissingDependencyPackageName()).toString()));
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires when the
        // context is not an Activity.
        intent.addFlags(0x10000000);
        owner.controller.context.startActivity(intent);
    }

    final CadenceAccessListener owner;
}
