/*
 * Tears the app down on a worker thread in stages, updating the progress text along the way. The
 * stages run in this order: wearable sync, voice output, online services, announcers and
 * registries, GPS, then sensors. After the progress dialog closes, the dialog host is disposed,
 * the controller finishes its shutdown, the static instance is cleared and any activity is
 * finished. A platform flag can end the process outright.
 */
package app.main;

import app.announcer.AlertAnnouncer;
import app.announcer.BeatAnnouncer;
import app.announcer.PaceAnnouncer;
import app.announcer.TalkingInformationEngine;
import app.dialog.ProgressDialogHelper;
import app.fitness.GoogleFitClient;
import app.map.MapSourceRegistry;
import app.metrics.MetricRegistry;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.speech.SpeechManager;
import app.speech.SpeechQueue;
import app.tracking2.LivePinger;
import config.AppConfig;
import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearSyncManager;

final class ShutdownThread extends Thread {

	final MainController controller;

	ShutdownThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {

		setName("shutdownWorker");

		AppConfig.debugEnabled = true;

        controller.backgroundLightManager.stop();

        // The wearable connector may be absent; when present, its config-sent flag is reset before
        // the final update is sent.
        if (controller.wearableConnector != null) {
            WearSyncManager.resetConfigSent();
            controller.wearableConnector.sendUpdate();
        }

		ProgressDialogHelper.updateProgressMessage("Shutting down voice output");
		SpeechQueue sp = SpeechQueue.getInstance();
		if (sp != null)
			sp.stop();
		TalkingInformationEngine.getInstance().shutdown();

		ProgressDialogHelper.updateProgressMessage("Shutting down online connections");
		SessionController.getInstance().getUploader().getCache().stop();
		LivePinger.getInstance().stop();
		controller.app.getStore().stopDownloader();

		MapSourceRegistry.getInstance().clearInstance();
		MetricRegistry.getInstance().reset();
		PaceAnnouncer.getInstance().destroy();
		AlertAnnouncer.getInstance().reset();
		BeatAnnouncer.getInstance().destroy();

		ProgressDialogHelper.updateProgressMessage("Shutting down GPS");
		// The location thread is stopped before the app is flushed, and the source is disconnected
		// only after the flush.
		controller.app.getLocationSource().stopThread();
		controller.app.flush();
		controller.app.getLocationSource().disconnect();

		ProgressDialogHelper.updateProgressMessage("Shutting down sensor connections");
		HeartRateProvider.getInstance().release();

		SpeechManager.getInstance().shutdown();
		GoogleFitClient.getInstance().disconnect();

		ProgressDialogHelper.dismissProgress(); 

		controller.dialogHost.dispose();

		MainController.finishShutdown(controller);
		// This runs after finishShutdown and drops the shared static reference to this controller.
		MainController.instance = null;

		if(controller.activity != null) 
			controller.activity.finish();

		// System.exit(0) ends the process only when this platform flag is set; otherwise finishing
		// the activity is the last step.
		if(AppConfig.isBlackBerry)
			System.exit(0);
	}
}
