/*
 * Dialog button handler that closes the upgrade dialog stored in UpgradeDialog's shared static
 * field, with no other action.
 */
package app.training3;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface d, int id) {
        UpgradeDialog.dialog.cancel();
    }

}
