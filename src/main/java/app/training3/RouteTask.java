package app.training3;

import app.account.UserProfile;
import app.actions.WaypointAction;
import app.dialog.ProgressDialogHelper;
import app.dispatch.ActionDispatcher;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.ui.Widget;
import app.upload.PlacemarkUploader;
import app.upload.RouteUploader;
import app.waypoints.Waypoint;
import i18n.Translations;
import route.Route;

/**
 * Background task for the route details and waypoint dialogs.
 *
 */

final class RouteTask extends Thread {
	/** Condition of the task */
	public final int taskType;
	/** Page wrapper of route details*/
	final PagedListView owner;
	
	/**
	 * Execute the background task.
	 * Depending on the taskType it either adds the route starting point as a waypoint
	 * or uploads the waypoint, and dismisses the progress dialog afterwards.
	 *
	 */
	public final void run() {
		switch(taskType) {
		case 0:
			// taskType 0 requires owner to be a RouteDetailsDialog. Any other value requires a
			// WaypointDialog, or the cast throws.
			RouteDetailsDialog curList = ((RouteDetailsDialog) owner);
			Route r = new Route(curList.routeName, curList.modeToggle.isChecked());
			// The waypoint is added only for a non-empty route, but the progress dialog is
			// dismissed either way.
			if(r.getPointCount() > 0) {
				Waypoint wpt = new Waypoint();
				wpt.name = "Route Starting Point";
				wpt.position = r.getPoint(0);
				wpt.kind = "STP";
				wpt.type = 4;
				final WaypointAction addWptAa = new WaypointAction(wpt, false/*doWeNeedSaving*/);
				ActionDispatcher.getInstance().dispatch(addWptAa,true);

    		}
			ProgressDialogHelper.dismissProgress();
			break;
    	default:
    		RouteUploader ru = new RouteUploader();
    		UserProfile cfg = SessionController.getInstance().getRecorder();
    		String err = ru.verifyAccount(cfg.userName, cfg.password, 1);
			// verifyAccount returns null on success. Any other value shows the error screen and
			// skips the upload.
			if(err != null) {
				// remove progress dialog
				ProgressDialogHelper.dismissProgress();
				final Widget ed = new MenuScreen(1, "returnToParent",
						Translations.getLine(205),
						Translations.getLine(206));
				ed.setParent((WaypointDialog) owner);
				ActionDispatcher.getInstance().dispatch(ed,true);
			}
			else {
				// Do the actual upload instead
				String message;
				PlacemarkUploader ppu = new PlacemarkUploader();
				boolean upOK = ppu.uploadPlacemark(((WaypointDialog)owner).waypoint);
				// The progress dialog is dismissed before the result screen is dispatched, on both
				// outcomes.
				ProgressDialogHelper.dismissProgress();
				if(upOK) message = Translations.getLine(697);
				else message = Translations.getLine(425) +". " + Translations.getLine(493);
				final Widget cd = new MenuScreen(1, "returnToParent",
						Translations.getLine(420),
						message);
				cd.setParent((WaypointDialog) owner);
				ActionDispatcher.getInstance().dispatch(cd,true);
			}
    		break;
		}
	}

	/**
	 * Construct a Thread instance which runs the selected task
	 * 
	 * @param owner Page wrapper of route details
	 * @param taskType Type of task, depending on this field different operation is done
	 */
	public RouteTask(PagedListView owner, int taskType) {
		// The constructor does not start the thread, so the caller must call start.
		super();
		this.taskType = taskType;
		this.owner = owner;
	}
}
