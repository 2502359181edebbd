package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.FileUtils;
import i18n.Translations;
import route.Route;

import java.io.File;

/**
 * Turns the screen's training into a route to navigate along, forward or in reverse as the screen
 * asks: writes its track as a GPX file into the route directory, loads that as the current route
 * and opens the navigator.
 */
final class FinishTrainingThread extends Thread {
    final TrainingScreen screen;

    FinishTrainingThread(TrainingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        TrainingProfile training = screen.training;
        String name = training.getName2() != null && training.getName2().length() != 0 ? training.getName2() : Translations.getLine(219);
        String id = FileUtils.toFileName(name) + ".gpx";
        String result = training.exportGpx(SessionController.getInstance().getCache().routeDirectory.directoryPath + File.separatorChar + id);
        if (result.startsWith("<ERROR>")) {
            ProgressDialogHelper.dismissProgress();
            screen.showError(result);
            return;
        }
        Route route = new Route(id, screen.navigateReverse);
        ProgressDialogHelper.dismissProgress();
        if (route.getError() != null) {
            ActionDispatcher.getInstance().showError("Error", "Failed to load route: " + route.getError());
            return;
        }
        SessionController.getInstance().getCache().addRoute(route);
        MainController.getInstance().openScreen("navigator");
    }
}
