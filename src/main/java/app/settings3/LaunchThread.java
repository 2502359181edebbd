/*
 * Worker that opens a placemark list dialog parented to the given MapSettingsScreen and then
 * dismisses the progress dialog.
 */
package app.settings3;

import app.dialog.ProgressDialogHelper;
import app.training3.PlacemarkListDialog;
import app.ui.Widget;
import app.core.ActionDispatcher;

final class LaunchThread extends Thread
{
	final MapSettingsScreen owner;
	
	@Override
    public void run()
    {
        Widget dialog = new PlacemarkListDialog(false);
        dialog.setParent(this.owner);
        ActionDispatcher.getInstance().show(dialog, true);

        ProgressDialogHelper.dismissProgress();
    }

    LaunchThread(final MapSettingsScreen mapSettingsScreen)
    {
        super();
        owner = mapSettingsScreen;
    }
}
