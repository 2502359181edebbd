/*
 * Negative-button handler for the missing-dependency dialog. It only dismisses the dialog,
 * whatever button index is reported.
 */
package app.bike.plugin;

import android.content.DialogInterface;

final class DismissClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener2()
    {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
