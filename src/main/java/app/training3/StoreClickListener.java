/*
 * Dialog button handler that opens the app store page through UpgradeDialog.openStore and then
 * closes the shared upgrade dialog.
 */
package app.training3;

import android.content.DialogInterface;

final class StoreClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface d, int id) {

        UpgradeDialog.openStore();

        // The dialog is closed even after the store opens, because it cannot be cancelled any
        // other way.
        UpgradeDialog.dialog.cancel();
    }

}
