package app.training3;

import app.dialog.ProgressDialogHelper;
import app.training2.TrainingProfile;

/**
 * Writes the screen's training as a CSV, KML, GPX or TCX file off the UI thread, closes the
 * progress dialog and shows the written path or the error.
 */
final class ExportThread extends Thread {
    final TrainingScreen screen;
    final String format;

    ExportThread(TrainingScreen screen, String format) {
        this.screen = screen;
        this.format = format;
    }

    @Override
    public final void run() {
        TrainingProfile training = screen.training;
        String result;
        if (format.equals("csv")) {
            result = training.exportCsv();
        } else if (format.equals("kml")) {
            result = training.exportKml();
        } else if (format.equals("gpx")) {
            result = training.exportGpxDefault();
        } else {
            result = training.exportTcx();
        }
        ProgressDialogHelper.dismissProgress();
        screen.showError(result);
    }
}
