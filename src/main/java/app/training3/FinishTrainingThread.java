package app.training3;

import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.session.SessionController;
import app.training2.TrainingProfile;
import route.Route;

/**
 * Turns the screen's training into the route to navigate along, forward or in reverse as the
 * screen asks, with the training's own times as the pace to follow, and opens the navigator.
 */
final class FinishTrainingThread extends Thread {
    final TrainingScreen screen;

    FinishTrainingThread(TrainingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        TrainingProfile training = screen.training;
        synchronized (training) {
            if (training.getEntries().size() == 0) {
                training.loadEntries();
            }
        }
        SessionController.getInstance().getCache().setRoute(new Route(training, screen.navigateReverse, true));
        ProgressDialogHelper.dismissProgress();
        MainController.getInstance().openScreen("navigator");
    }
}
