package app.bike.plugin;

import android.content.DialogInterface;

/**
 * Cancel button of the heart rate dependency dialog; it only closes the dialog.
 */
final class HeartRateDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
