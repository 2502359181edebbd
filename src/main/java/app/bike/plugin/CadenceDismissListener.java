/*
 * Closes the missing-dependency dialog when its Cancel button is pressed, without changing any
 * connection state.
 */
package app.bike.plugin;

import android.content.DialogInterface;

final class CadenceDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
