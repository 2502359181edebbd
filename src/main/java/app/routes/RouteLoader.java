/*
 * Downloads the route selected in a DownloadableRouteList on a background thread and saves it as a
 * KML file in the session's routes directory. It then loads the file as a Route, makes it the
 * current route and opens the navigator screen. It reads the owner's routesById and selectedId,
 * and dismisses the progress shown by loadSelectedRoute on each return path.
 */
package app.routes;

import java.io.File;

import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.upload.DownloadableRoute;
import app.upload.HttpHelper;
import app.util.AltitudeUnit;
import app.util.FileUtils;
import i18n.Translations;
import route.Route;
import app.core.ActionDispatcher;

final class RouteLoader extends Thread {

    final DownloadableRouteList owner;

    @Override
    public void run() {
        DownloadableRoute rd = (DownloadableRoute) this.owner.routesById.get(this.owner.selectedId);
        String name = rd.name;
        // A missing or empty name ends the load with no message, only dismissing progress.
        if (name == null || name.length() == 0) {
            ProgressDialogHelper.dismissProgress();
            return;
        }
        // The name is cut to 50 characters before ".kml" is added and FileUtils.toFileName is
        // applied, e.g. a 60-character name keeps its first 50.
        if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        name = FileUtils.toFileName(name + ".kml");
        String localRouteFileName = SessionController.getInstance().getBaseDir()
                + File.separatorChar + "routes";
        localRouteFileName = AltitudeUnit.appendCharAndString(new StringBuilder(localRouteFileName), File.separatorChar, name);
        HttpHelper helper = new HttpHelper(new ProgressBar());
        // The route link in selectedId is the download source. Only a result starting with
        // "ERROR:" aborts; any other return value carries on to loading.
        String errorMessage = helper.downloadToFile(this.owner.selectedId, null, localRouteFileName);
        if (errorMessage != null && errorMessage.startsWith("ERROR:")) {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(505), errorMessage);
            return;
        }
        // The Route is built from the bare file name rather than the full path.
        Route route = new Route(name, false);
        ProgressDialogHelper.dismissProgress();
        if (route.getError() != null) {
            ActionDispatcher.getInstance().showMessage("Error", "Failed to load route: " + route.getError());
            return;
        }
        // set the loaded route as current
        SessionController.getInstance().getCache().setRoute(route);
        // open navigator
        MainController.getInstance().openScreen("navigator");
    }

    RouteLoader(DownloadableRouteList owner) {
        super();
        this.owner = owner;
    }
}
