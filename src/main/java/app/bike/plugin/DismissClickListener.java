/*
 * Dialog button handler whose only action is closing the dialog it was clicked in.
 */
package app.bike.plugin;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
