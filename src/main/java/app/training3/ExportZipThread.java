package app.training3;

import app.browser.Browser;
import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.report.ReportGenerator;
import app.ui.MenuScreen;
import i18n.Translations;

/**
 * Creates the HTML report of the screen's training, opens it in the browser and offers it as a
 * zip ("exportTrainingReportAsZip", answered through the screen's getAnalyzerStatus).
 */
final class ExportZipThread extends Thread {
    final TrainingScreen screen;

    ExportZipThread(TrainingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ReportGenerator analyzer = new ReportGenerator(null);
        screen.analyzer = analyzer;
        // "Compare by distance" asks for the large charts, as in the comparison report.
        String html = analyzer.generateTrainingReport(screen.training, screen.reportChoice.getSelectedIndex() == 1);
        ProgressDialogHelper.dismissProgress();
        Browser.open("file://" + html, true);
        MenuScreen menu = new MenuScreen(2, "exportTrainingReportAsZip", Translations.getLine(222), Translations.getLine(255));
        menu.setParent(screen);
        ActionDispatcher.getInstance().show(menu, true);
    }
}
