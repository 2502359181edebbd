/*
 * Acts as the application's single controller: it sets up layouts and screens at start, turns text
 * commands from widgets into dialog changes, and runs the periodic update of announcers, tracking
 * and notifications. initApp registers layouts and one MapScreen per stored screen, restores the
 * last screen, and starts either the setup wizard or the delayed start; isRunning stays false
 * until this finishes. handleCommand splits "name:p1:p2:p3" strings and mostly reopens the
 * sender's parent dialog or falls back to showMainScreen. The screens map, currentScreen and
 * dialogHost are shared by these paths, and dialogHost is linked back to this object by the
 * constructor. refreshView does nothing until setMapView has supplied a view.
 */
package app.main;

import android.app.Activity;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.account.UserProfile;
import app.announcer.AlertAnnouncer;
import app.announcer.BeatAnnouncer;
import app.announcer.NearbyAnnouncer;
import app.announcer.PaceAnnouncer;
import app.announcer.TalkingInformationEngine;
import app.announcer.WikipediaAnnouncer;
import app.browser.Browser;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.core.ActionDispatcher;
import geo.GeoMath;
import app.geo.GeoPoint2;
import app.handler.ComponentHandler;
import app.labels.GlobalLabels;
import layout.FormLayout;
import app.layout.LayoutRegistry;
import app.license.DistanceFormat;
import app.license.TrialLicense;
import app.light.BackgroundLightManager;
import app.light.BackgroundLightMode;
import location.LocationProvider;
import app.map.ui.MainScreen;
import app.map.ui.MapOverlay;
import app.map.ui.MapScreen;
import map.MapCallback;
import app.metrics.MetricRegistry;
import app.metrics.InfoButton;
import app.model.HeartRateProvider;
import app.navigation.NavigationMenu;
import app.notification.NotificationHelper;
import app.notification.pages.RunNotificationManager;
import app.route.RoutePlannerScreen;
import app.routes.DialogMenu;
import app.routes.DownloadableRouteList;
import app.routes.LiveTrackingScreen;
import app.routes.LoginScreen;
import app.routes.PhotoUploadScreen;
import app.routes.PlaceSearchList;
import app.routes.RouteSearchScreen;
import app.routes.ShareMenu;
import app.routes.TmlSyncScreen;
import app.routes.UploadScreen;
import app.routes.WikipediaScreen;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;
import app.sensors.AntSensor;
import app.session.SessionController;
import app.settings.ConfigCopier;
import app.settings3.AndroidWearConfigMenu;
import app.settings3.AntConfigMenu;
import app.settings3.BleConfigMenu;
import app.settings3.GpsConfigScreen;
import app.settings3.HrmConfigScreen;
import app.settings3.OfflineMapScreen;
import app.settings3.PlaybackSettings;
import app.settings3.RatlasFileScreen;
import app.settings3.ScreenEditor;
import app.settings3.SettingsMenu;
import app.settings3.SettingsScreen;
import app.settings3.UserConfigScreen;
import app.share.LocationFinder;
import app.share.TrainingShare;
import app.skin.SkinManager;
import app.speech.SpeechManager;
import app.theme.ClassicSkin;
import app.theme.ModernSkin;
import app.theme.NightSkin;
import app.tracking.TrackingController;
import app.tracking2.LivePinger;
import app.training.IntervalTraining;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.training2.TrainingStore;
import app.training3.AboutScreen;
import app.training3.DelayedStartDialog;
import app.training3.DialogRegistry;
import app.training3.DialogsMenu;
import app.training3.GpsDialog;
import app.training3.HrmDialog;
import app.training3.HrZonesScreen;
import app.training3.IntervalTrainingDialog;
import app.training3.ManualTrainingDialog;
import app.training3.MapSettingsDialog;
import app.training3.ReportScreen;
import app.training3.ReportSettingsScreen;
import app.training3.RouteSelectMenu;
import app.training3.ScreenMenu;
import app.training3.SportMenu;
import app.training3.TrainingLogCalendar;
import app.training3.TrainingLogDialog;
import app.training3.TrainingLogDialog2;
import app.training3.TrainingMenu2;
import app.training3.TrainingPlanItemScreen;
import app.training3.TrainingScreen;
import app.training3.UpgradeDialog;
import app.training3.WaypointDialog;
import app.training3.WaypointMenu;
import app.ui.DatePicker;
import app.ui.ItemGrid;
import app.ui.MenuScreen;
import app.ui.Widget;
import app.ui.widgets.ProgressBar;
import app.upload.TrackUploader;
import app.update.UpdateTarget;
import app.util.AltitudeUnit;
import app.util.FileUtils;
import app.util.UnitFormat;
import app.vibration.VibratorHelper;
import app.waypoints.Waypoint;
import app.wizard.ConfigWizard;
import activity.ActivityList;
import config.AppConfig;
import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearSyncManager;
import gps.location.GpsTracker;
import i18n.Translations;
import i18n.TranslationsFallback;
import route.Route;
import sensors.BleSensor;
import training.TrainingPlan;

/**
 * Central controller for the application.
 */
public final class MainController implements ComponentHandler, UpdateTarget {
	/**
	 * The one shared controller, created lazily by getInstance and never replaced afterwards.
	 */
	static MainController instance;

	/**
	 * Created in initApp and passed to every MapScreen built by registerScreen. getMapOverlay and
	 * getTrackOverlay treat null as meaning initApp has not yet run, and return an empty GeoPoint2
	 * in that case.
	 */
	MainScreen screenFactory;
	/**
	 * Looked up from screens by setCurrentScreen, so it is null if the chosen id was never
	 * registered. hasScreen reports exactly that.
	 */
	MapScreen currentScreen;
	/**
	 * Maps a ScreenInfo id to its MapScreen. registerScreen fills it, removeScreen and
	 * deleteScreen remove from it, and setCurrentScreen and getScreen read it. The map is raw, so
	 * readers cast the value.
	 */
	HashMap screens = new HashMap(); // <String, MapScreen>

    /**
     * Set only through setWearableConnector. updateMain and finishShutdown skip it while it is
     * null.
     */
    WearSyncManager wearableConnector;
    /**
     * Throttle mark for autoUploadTraining, in GeoMath.now units. The initial 0 lets the first
     * call through.
     */
    private long lastAutoUploadTime = 0;
    /**
     * Set true as the last step of initApp and set false by finishShutdown. isRunning returns it.
     */
    boolean running = false;
    /**
     * Owns the display light mode. Every method here that changes the mode is synchronized on this
     * controller.
     */
    BackgroundLightManager backgroundLightManager = new BackgroundLightManager();
	/**
	 * The session singleton, captured when the controller is constructed. It holds the recorder,
	 * the tracker, the current training (sink) and the route cache used throughout.
	 */
	SessionController app = SessionController.getInstance();
	/**
	 * The ActionDispatcher singleton that opens, shows and closes dialogs. The constructor points
	 * its controller field back here.
	 */
	ActionDispatcher dialogHost;
	/**
	 * The view that refreshView invalidates. It stays null until setMapView is called.
	 */
	View mapView;
	/**
	 * Set by setActivity. checkActivityReady returns false while it is null.
	 */
	Activity activity;

    /**
     * Both lock blocks use the same class monitor, and every call enters the outer block. At most
     * one controller is therefore created even when several threads call at once, and the
     * constructor runs inside the lock.
     */
    public static MainController getInstance() {
		synchronized (MainController.class) {
			if (instance == null) {
				synchronized (MainController.class) {
					instance = new MainController();
				}
			}
			return instance;
		}
	}

	/**
	 * Performs the setup steps in a fixed order. The steps are: licence state, layout registry,
	 * screen objects, location listener, current screen, start dialogs, training directory from
	 * the lock file, then the wizard or the delayed start, and finally the optional error report.
	 * Must run on a thread with a Looper, because it creates a Handler bound to the calling
	 * thread.
	 */
	public final void initApp() {
		TrialLicense checker = new TrialLicense();
		// Unless retryCount already equals 4, it is reloaded from the cached status. A cached
		// status below 4 is then raised to 6 while getDaysRemaining is zero or more. Example:
		// cached 2 with 3 days left gives 6; cached 2 with -1 days left stays 2.
		if (AppConfig.retryCount != 4) {
			AppConfig.retryCount = checker.readCachedStatus();
			if (checker.readCachedStatus() < 4) {
				if (checker.getDaysRemaining() >= 0) {
					AppConfig.retryCount = 6;
				}
			}
		}

		// Each layout is added under its name with three groups of two numbers and a short array,
		// and the arrays are passed as written. Registration happens before any MapScreen is built
		// below, so screens find these names in LayoutRegistry.
		LayoutRegistry.add(new FormLayout("1x1", 1, 1, new short[]{0, 0, 1, 1}, 1, 1, new short[]{0, 0, 1, 1}, 1, 1,
				new short[]{0, 0, 1, 1}));
		LayoutRegistry.add(new FormLayout("1x2", 1, 2, new short[]{0, 0, 1, 1, 0, 1, 1, 1}, 1, 2,
				new short[]{0, 0, 1, 1, 0, 1, 1, 1}, 2, 1, new short[]{0, 0, 1, 1, 1, 0, 1, 1}));
		LayoutRegistry.add(new FormLayout("2/3+1/3", 1, 3, new short[]{0, 0, 1, 2, 0, 2, 1, 1}, 1, 3,
				new short[]{0, 0, 1, 2, 0, 2, 1, 1}, 1, 3, new short[]{0, 0, 1, 2, 0, 2, 1, 1}));
		LayoutRegistry.add(new FormLayout("1x6", 1, 6,
				new short[]{0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1}, 1, 4,
				new short[]{0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1}, 2, 3,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x2", 2, 2, new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1}, 2, 2,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1}, 2, 2,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x3", 2, 3,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1}, 2, 2,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1}, 3, 2,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x4", 2, 4,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1}, 2, 3, new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1}, 3, 3,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x5", 2, 5,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1}, 3, 3,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1}, 3, 4,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x6", 2, 6,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 2, 4,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1}, 3, 4,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x7", 2, 7,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1}, 2, 5,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1}, 3, 5,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1}));
		LayoutRegistry.add(new FormLayout("2x8", 2, 8,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1}, 2,
				6,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 3, 6,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1,
				1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5,
				1, 1, 2, 5, 1, 1}));

		LayoutRegistry.add(new FormLayout("1h+2x3", 2, 6,
				new short[]{0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 2, 4,
				new short[]{0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1}, 3, 6,
				new short[]{0, 0, 2, 6, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 2, 3, 1, 1, 2, 4, 1, 1, 2, 5, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h+2x1", 2, 5, new short[]{0, 0, 2, 4, 0, 4, 1, 1, 1, 4, 1, 1}, 2, 4,
				new short[]{0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1}, 3, 4,
				new short[]{0, 0, 3, 3, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("1+1x3+1h", 5, 6,
				new short[]{0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2, 1, 0, 3, 5, 3},
				5, 5, new short[]{0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2, 1, 0, 3, 5, 2}, 6, 4,
				new short[]{0, 0, 3, 3, 0, 3, 2, 1, 2, 3, 2, 1, 4, 3, 2, 1, 3, 0, 3, 3}));
		LayoutRegistry.add(new FormLayout("1h+2x4", 2, 5,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1}, 2, 4,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1}, 3, 4,
				new short[]{0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1,
				1, 1, 3, 1, 1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h+2x5", 2, 6,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 2, 5,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1}, 3, 5,
				new short[]{0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1,
				1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h+2x6", 2, 7,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1}, 2, 5,
				new short[]{0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 3, 5,
				new short[]{0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1,
				1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1}));
		LayoutRegistry.add(new FormLayout("3h+2x3", 2, 6,
				new short[]{0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 2, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1,
				1, 1, 5, 1, 1}, 2, 4,
				new short[]{0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1}, 3, 4,
				new short[]{0, 0, 2, 1, 2, 0, 1, 1, 0, 1, 2, 1, 2, 1, 1, 1, 0, 2, 2, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h2+2x4", 2, 6,
				new short[]{0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1,
				1, 1, 5, 1, 1}, 2, 5,
				new short[]{0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1}, 3, 5,
				new short[]{0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1, 2, 4, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h2+2x5", 2, 7,
				new short[]{0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1,
				1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1}, 2, 6,
				new short[]{0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1,
				1, 1, 5, 1, 1}, 3, 6,
				new short[]{0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1,
				1, 1, 4, 1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1}));

		LayoutRegistry.add(new FormLayout("2x2+2x4", 2, 8,
				new short[]{0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1,
				1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1}, 2, 6,
				new short[]{0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1,
				1}, 3, 5,
				new short[]{0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1}));

		LayoutRegistry.add(new FormLayout("1x7+1b+1x3", 2, 7,
				new short[]{0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1,
				1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1}, 2, 7,
				new short[]{0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1,
				1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1}, 3, 5,
				new short[]{0, 0, 1, 1, 1, 0, 1, 5, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 2, 0, 1, 1, 2, 1, 1,
				1, 2, 2, 1, 1, 2, 3, 1, 1, 2, 4, 1, 1}));

		LayoutRegistry.add(new FormLayout("2x2b+2x4", 2, 8,
				new short[]{0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1,
				1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1}, 2, 6,
				new short[]{0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 4, 6,
				new short[]{0, 0, 2, 2, 2, 0, 2, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 3, 4, 1,
				1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1, 3, 5, 1, 1}));

		LayoutRegistry.add(new FormLayout("2x1+2x4", 2, 8,
				new short[]{0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1,
				1, 0, 7, 1, 1, 1, 7, 1, 1}, 2, 6,
				new short[]{0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1}, 3, 5,
				new short[]{0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1,
				1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1}));

		LayoutRegistry.add(new FormLayout("1hh+2x4", 2, 7,
				new short[]{0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1,
				1, 1, 6, 1, 1}, 2, 5, new short[]{0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1}, 3, 4,
				new short[]{0, 0, 2, 3, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1}));
		LayoutRegistry.add(new FormLayout("1hh+2x1", 2, 10, new short[]{0, 0, 2, 9, 0, 9, 1, 1, 1, 9, 1, 1}, 2, 8,
				new short[]{0, 0, 2, 7, 0, 7, 1, 1, 1, 7, 1, 1}, 3, 7,
				new short[]{0, 0, 3, 6, 0, 6, 1, 1, 1, 6, 1, 1, 2, 6, 1, 1}));
		LayoutRegistry.add(new FormLayout("1hh+2x2", 2, 10,
				new short[]{0, 0, 2, 8, 0, 8, 1, 1, 1, 8, 1, 1, 0, 9, 1, 1, 1, 9, 1, 1},
				2, 8, new short[]{0, 0, 2, 6, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1}, 3, 6,
				new short[]{0, 0, 3, 5, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1}));
		LayoutRegistry.add(new FormLayout("1h+2x1+2x2", 2, 9,
				new short[]{0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7, 1, 1, 1, 7, 1, 1, 0, 8, 1, 1, 1, 8, 1, 1}, 2, 8,
				new short[]{0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7, 1, 1, 1, 7, 1, 1}, 6, 7,
				new short[]{0, 0, 6, 2, 0, 2, 3, 4, 3, 2, 3, 4, 0, 6, 2, 1, 2, 6, 2, 1, 4, 6, 2, 1}));

		LayoutRegistry.add(new FormLayout("8wx13h+1x8", 8, 14,
				new short[]{0, 0, 8, 13, 0, 13, 1, 1, 1, 13, 1, 1, 2, 13, 1, 1, 3, 13, 1, 1, 4, 13, 1, 1, 5, 13, 1, 1,
				6, 13, 1, 1, 7, 13, 1, 1}, 8, 14,
				new short[]{0, 0, 8, 13, 0, 13, 1, 1, 1, 13, 1, 1, 2, 13, 1, 1, 3, 13, 1, 1, 4, 13, 1, 1, 5, 13, 1, 1,
				6, 13, 1, 1, 7, 13, 1, 1}, 12, 8,
				new short[]{0, 0, 10, 8, 10, 0, 1, 1, 10, 1, 1, 1, 10, 2, 1, 1, 10, 3, 1, 1, 10, 4, 1, 1, 10, 5, 1, 1,
				10, 6, 1, 1, 10, 7, 1, 1}));

		// load screen configurations
		screenFactory = new MainScreen();
		// Builds one MapScreen per ScreenInfo in the registry, all sharing the screenFactory
		// created just above. setCurrentScreen depends on these entries existing.
		for (ScreenInfo item : (List<ScreenInfo>) ScreenRegistry.getInstance().getScreens()) {
			registerScreen(item);
		}

        // listen to changes in gps position
		LocationProvider.addListener(this);

		// show current screen
		String name = app.getRecorder().getString("lastScreenID", "recorder");
		// Restores the screen id that setCurrentScreen saved on an earlier run. If no screen has
		// that id, for example on first start or after the screen was deleted, the first
		// registered screen is used. An empty registry makes get(0) throw.
		ScreenInfo theScreen = ScreenRegistry.getInstance().find(name);
		if (theScreen == null) {
			theScreen = (ScreenInfo) ((LinkedList) ScreenRegistry.getInstance().getScreens()).get(0);
		}
		// Also stores the id again and hands the MapScreen to dialogHost.mapScreen.
		setCurrentScreen(theScreen);

		// The test uses the cached status rather than retryCount. The About screen therefore still
		// appears when the block above raised retryCount to 6 during a running trial.
		if (checker.readCachedStatus() < 4) {
			dialogHost.show(new AboutScreen(), true);
		}

		// Only constructed; the object is not kept here.
		new DialogsMenu();

		int activityType = TrainingProfile.ZERO;
		// Path of a file named lock inside the session base directory, joined with the platform
		// separator character.
		String n = AltitudeUnit.appendCharAndString(new StringBuilder().append(SessionController.getInstance().getBaseDir()),
				File.separatorChar, "lock");
		String dir = null;
		// Only the first line of the lock file is read and used as a training directory. A read
		// error is printed and leaves dir null.
		if (DistanceFormat.fileExists(n)) {
			try {
				FileReader fr = new FileReader(n);
				BufferedReader br = new BufferedReader(fr);
				dir = br.readLine();
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// readLine returns null for an empty file, so an empty file is skipped just like a missing
		// one.
		if (dir != null) {
			new TrainingProfile().setTrainingDir(dir);
		}
		// Until the stored wizard flag is true, the setup wizard advances instead of the normal
		// start. Otherwise StopControllerTask is posted to run 2000 ms later on the calling
		// thread's Looper.
		if (!app.getRecorder().getBoolean("wizard2.3.3dDone", false)) {
			ConfigWizard.getInstance().nextStep();
		} else {
			// start in 2 seconds
			new Handler().postDelayed(new StopControllerTask(), 2000L);

			// Offers the sport menu at startup only when the tracker asks for it and the cached
			// status is 4 or more. That is exactly the case in which the About screen above was
			// not shown, so the two never stack.
			if (app.getTracker().getSelectSportOnProgramStartup() && checker.readCachedStatus() >= 4) {
				dialogHost.show(new SportMenu(false), true);
			}
		}
        // Called only so that the live pinger singleton exists before running is set.
        LivePinger.getInstance();

		// When ConfigCopier.hasRoots reports true, the current light mode is kept in bl and mode 3
		// is set. A progress text and a message are then shown, and ErrorSendThread receives the
		// saved mode. In the message, "$d" becomes the base directory and each two-character
		// backslash-n sequence becomes a line break.
		if (ConfigCopier.hasRoots()) {
			int bl = backgroundLightManager.getMode();
			backgroundLightManager.setMode(3);
            ProgressDialogHelper
					.showProgressMessage(Translations.getLine(867) + " " + Translations.getLine(274));
			ActionDispatcher.getInstance().showMessage(Translations.getLine(867),
					Translations.getLine(868).replace("$d", app.getBaseDir()).replace("\\n", "\n"));
			ErrorSendThread thread = new ErrorSendThread(this, bl);
			thread.start();
		}
		// Set last, so isRunning stays false if any earlier step throws.
		running = true;
	}	
	

	/**
	 * Receives every widget command. yes carries the user's confirm or cancel choice. source is
	 * the sending widget, and its parent is usually the dialog to reopen. Most branches
	 * dereference source, so only the null-command path tolerates a null source. Unknown command
	 * names reach the final else and show the main screen.
	 */
	public final void handleCommand(String command, boolean yes, Widget source) {
		// A null command does the same as showMainScreen: it closes all dialogs, goes back and
		// repaints.
		if (command == null) {
			dialogHost.closeAll();
			dialogHost.back();
			refreshView();
			return;
		}
		// decode command and add parameters
		String param1 = null;
		String param2 = null;
		String param3 = null;
		// Splits up to three parameters at colons, from the left. "a:b:c:d:e" gives command a,
		// then b, c and "d:e", because everything after the third colon stays in param3. Only a
		// colon after index 0 splits, so "a::b" leaves param1 as ":b".
		int index = command.indexOf(':');
		if (index > 0) {
			param1 = command.substring(index + 1);
			command = command.substring(0, index);
			index = param1.indexOf(':');
			if (index > 0) {
				param2 = param1.substring(index + 1);
				param1 = param1.substring(0, index);
				index = param2.indexOf(':');
				if (index > 0) {
					param3 = param2.substring(index + 1);
					param2 = param2.substring(0, index);
				}
			}
		}

		// Values that must carry a literal colon are sent as "&colon;". They are unescaped only
		// after splitting, so they never act as separators.
		if (param1 != null) {
			param1 = param1.replace("&colon;", ":");
		}
		if (param2 != null) {
			param2 = param2.replace("&colon;", ":");
		}
		if (param3 != null) {
			param3 = param3.replace("&colon;", ":");
		}

		// general actions
		if ("returnToParent".equals(command) && source.getParent() != null) {
			dialogHost.open(source.getParent());
			source.getParent().bindData(param1, param2, yes);
			return;
		}
		else if ("quitApplication".equals(command)) {
			if (yes) {
				startSaveTraining();
			} else {
				showMainScreen();
			}
		}
		else if ("screensDialog".equals(command)) {
			// Shown with false rather than opened, then preselected on "userScreen_" plus the
			// current screen id. currentScreen must therefore be non-null here.
			ScreenMenu screenDialog = new ScreenMenu(false);
			dialogHost.show(screenDialog, false);
			screenDialog.selectByName("userScreen_" + currentScreen.getScreenId());
		}
		else if ("onlineServicesDialog".equals(command)) {
			dialogHost.open(new DialogMenu());
		}
		else if ("uploadAllDialog".equals(command)) {
			dialogHost.open(new UploadScreen(true, null));
		}
		else if ("findRoutesDialog".equals(command)) {
			// Gated features share one pattern. If showUpgradeDialog returns true, the main screen
			// is shown. Otherwise checkProLicence decides, and on refusal it has already shown its
			// message before the main screen returns.
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				if (checkProLicence(false)) {
			        dialogHost.open(new RouteSearchScreen());
				} else {
					showMainScreen();
				}
			}
		}
		else if ("findWikipediaDialog".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				if (checkProLicence(false)) {
					dialogHost.open(new WikipediaScreen());
				} else {
					showMainScreen();
				}
			}
		}
		else if ("showAndroidWearConfigurationDialog".equals(command)) {
			dialogHost.open(new AndroidWearConfigMenu());
		}
		else if ("findFriendsDialog".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				// The stricter check, which needs retryCount of 5 or more. The progress indicator
				// is shown before the work moves to NearbyThread, so handleCommand returns at
				// once.
				if (checkProLicence(true)) {
					ProgressDialogHelper.showProgress();
					NearbyThread thread = new NearbyThread(this);
					thread.start();
				} else {
					showMainScreen();
				}
			}
		}
		else if ("osmDownloadDialog".equals(command)) {
			// This branch has only the licence check, without the upgrade dialog, and then hands
			// off to OpenDialogThread behind a progress indicator.
			if (checkProLicence(false)) {
				ProgressDialogHelper.showProgress();
				OpenDialogThread thread = new OpenDialogThread(this);
				thread.start();
			} else {
				showMainScreen();
			}
		}
		else if ("syncTrainingplanDialog".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				if (checkProLicence(true)) {
					dialogHost.open(new TmlSyncScreen());
				} else {
					showMainScreen();
				}
			}
		}
		else if ("voiceDialog".equals(command)) {
			// Without speech support, a two-button MenuScreen asks with command installTTSData. A
			// yes returns to the installTTSData branch. A no matches no branch, because that
			// branch also needs yes, and so ends at the main screen.
			if (!SpeechManager.isEnabled()) {
				dialogHost.open(new MenuScreen(2, "installTTSData", Translations.getLine(321),
						Translations.getLine(782)));
			} else {
				dialogHost.open(new PlaybackSettings());
			}
		}
		else if ("installTTSData".equals(command) && yes) {
			SpeechManager.installTtsData();
			showMainScreen();
		}
		else if ("trainingDialog".equals(command)) {
			dialogHost.open(new TrainingMenu2());
		}
		else if ("downloadDialog".equals(command)) {
			dialogHost.open(new LoginScreen());
		}
		else if ("configWizardNextStep".equals(command)) {
			ConfigWizard.getInstance().nextStep();

		}
		else if ("configWizardConnectionFailedTryAgain".equals(command)) {
			ConfigWizard wizard = ConfigWizard.getInstance();
			// Yes retries the current step through nextStep. No jumps the wizard to step 999.
			if (yes) {
				wizard.nextStep();
			} else {
				wizard.goToStep(999);
			}

		}
		else if ("reportsDialog".equals(command)) {
			dialogHost.open(new ReportSettingsScreen());
		}
		else if ("rungpsVersions".equals(command)) {
			Browser.open("https://www.tracker.example/content/versions.html", false);
			showMainScreen();
		}
		else if ("openChangelog".equals(command)) {
			// The query carries VERSION_PREFIX, the build count and the package name, so the page
			// can match this build.
			Browser.open("https://www.tracker.example/services/changelog.jsp?version=" + SessionController.VERSION_PREFIX + "&build="
					+ SessionController.count + "&package=" + AppConfig.packageName, false);
			showMainScreen();
		}
		else if ("aboutDialog".equals(command)) {
			dialogHost.open(new AboutScreen());
		}
		else if ("enterLicenceNow".equals(command)) {
			// Yes opens an empty text prompt whose answer returns as saveLicence with the typed
			// text in param1. No goes back to the About screen.
			if (yes) {
				String title = Translations.getLine(281);
				Translations.getLine(148);
				dialogHost.open(new PromptDialogItem("saveLicence", title, ""));
			} else {
				dialogHost.open(new AboutScreen());
			}
		}
		else if ("saveLicence".equals(command)) {
			String message = Translations.getLine(292);
			if (param1 != null) {
				TrialLicense checker = new TrialLicense();
				// Normalises the input before checking it. " ab-cd-ef " becomes "ABCDEF": it is
				// upper-cased, trimmed, and stripped of dashes.
				String license = param1.toUpperCase().trim().replace("-", "");
				int newLicense = checker.statusFromCode(license);
				// Only a status of 5 or 6 is stored, both as the code and in retryCount, and
				// selects message 293 or 294. Any other status, or a missing param1, keeps message
				// 292. In every case a one-button MenuScreen with command quitApplication follows.
				if (newLicense == 5 || newLicense == 6) {
					checker.saveLicenseCode(license);
					AppConfig.retryCount = newLicense;
					message = Translations.getLine((newLicense == 5 ? 293 : 294));
				}
			}
			dialogHost.open(new MenuScreen(1, "quitApplication", Translations.getLine(278), message));
		}
		else if ("trainingLogDialog".equals(command)) {
			// The training log is built in ProcessThread behind a progress indicator, and
			// handleCommand returns immediately.
			ProgressDialogHelper.showProgress();
			ProcessThread thread = new ProcessThread(this);

			thread.start();
		}
		else if ("gpsConfigDialog".equals(command)) {
			if (yes) {
				dialogHost.open(new GpsConfigScreen());
			} else {
				showMainScreen();
			}
		}
		else if ("trainingPlanDialog".equals(command)) {
			// A given title is written to the current exporter before TrainingLogDialog2 opens, so
			// the dialog shows the new title.
			if (param1 != null) {
				app.getExporter().title = param1;
			}
			dialogHost.open(new TrainingLogDialog2());
		}
		else if ("newTrainingPlan".equals(command)) {
			// Yes saves a new TrainingPlan, installs it as the session exporter and refreshes the
			// calendar. Cancel leaves the exporter alone, and both paths return to
			// TrainingLogDialog2.
			if (yes) {
				TrainingPlan exp = new TrainingPlan(false);
				exp.saveCurrent();
				SessionController.getInstance().setExporter(exp);
				TrainingLogCalendar.getInstance().refresh();
			}
			dialogHost.open(new TrainingLogDialog2());
		}
		else if ("loadTrainingPlan".equals(command)) {
			if (yes) {
				dialogHost.open(new TrainingLogDialog());
			} else {
				dialogHost.open(new TrainingLogDialog2());
			}
		}
		else if ("startTrainingFromPlan".equals(command)) {
			// Needs the parent to be a TrainingPlanItemScreen. Any other parent type makes the
			// cast throw ClassCastException.
			if (checkProLicence(true)) {
				if (yes) {
					((TrainingPlanItemScreen) source.getParent()).commitItem();
					showMainScreen();
				} else {
					dialogHost.open(source.getParent());
				}
			} else {
				showMainScreen();
			}
		}
		else if ("trainingPlanItemDialog".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				if (param1 != null) {
					((TrainingPlanItemScreen) source.getParent()).setDescription(param1);
				}
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setWaypointName".equals(command)) {
			// The waypoint setters share one shape. The parent is cast to WaypointDialog, the
			// value is applied only on yes, and the dialog is reopened either way, so cancel
			// returns to it unchanged.
			if (checkProLicence(true)) {
				// check parent
				if (source.getParent() != null) {
					if (yes) {
						((WaypointDialog) source.getParent()).setName(param1);
					}
					dialogHost.open(source.getParent());
				} else {
					showMainScreen();
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setWaypointLatitude".equals(command)) {
			if (checkProLicence(true)) {
				// check parent
				if (source.getParent() != null) {
					if (yes) {
						((WaypointDialog) source.getParent()).setLatitudeFromText(param1);
					}
					dialogHost.open(source.getParent());
				} else {
					showMainScreen();
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setWaypointLongitude".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				if (yes) {
					((WaypointDialog) source.getParent()).setLongitudeFromText(param1);
				}
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setWaypointToCurrentPos".equals(command)) {
			if (checkProLicence(true)) {
				// check parent
				if (source.getParent() != null) {
					WaypointDialog dialog = (WaypointDialog) source.getParent();
					if (yes) {
						dialog.useCurrentPosition();
					}
					dialogHost.open(dialog);
				} else {
					showMainScreen();
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setWaypointToCursorPos".equals(command)) {
			if (checkProLicence(true)) {
				// check parent
				if (source.getParent() != null) {
					WaypointDialog dialog = (WaypointDialog) source.getParent();
					if (yes) {
						dialog.useMapCenter();
					}
					dialogHost.open(dialog);
				} else {
					showMainScreen();
				}
			} else {
				showMainScreen();
			}
		}
		else if ("deleteWaypoint".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				WaypointDialog dialog = (WaypointDialog) source.getParent();
				// After a confirmed removal the old dialog's waypoint no longer exists, so a fresh
				// waypoint list opens. Cancel reopens the dialog.
				if (yes) {
					dialog.removeFromStore();
					dialogHost.open(new WaypointMenu(false));
				} else {
					dialogHost.open(dialog);
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setReportUseIndividualPeriod".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				// Starts a three-step chain: start-date picker, end-date picker, then report. Each
				// DatePicker gets the settings screen as parent, so the next command finds it
				// again through source.getParent(). Cancel here opens a ReportScreen at once and
				// starts its analysis with null.
				ReportSettingsScreen dialog = (ReportSettingsScreen) source.getParent();
				dialog.setIndividualPeriod(yes);
				if (yes) {
					// input date
					UserProfile settings = SessionController.getInstance().getRecorder();
					// The picker starts at the stored reportStartDateMillis, or at GeoMath.now
					// when that setting is absent.
					long startDate = settings.getLong("reportStartDateMillis", GeoMath.now());
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(startDate);
					DatePicker menu2 = new DatePicker("setReportIndividualPeriodStartDate", Translations
							.getLine(270), Translations.getLine(99), cal, Translations
							.getLine(148), Translations.getLine(88));
					menu2.setParent(dialog);
					dialogHost.open(menu2);
				} else {
					ReportScreen n = new ReportScreen();
					n.setParent(dialog);
					dialogHost.open(n);
					n.startAnalysis(null, false);
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setReportIndividualPeriodStartDate".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				ReportSettingsScreen dialog = (ReportSettingsScreen) source.getParent();
				// The picked date is stored before yes is checked, so it is kept even when the
				// user cancels. The source must be the DatePicker itself for the cast to succeed.
				dialog.setStartDate(((DatePicker) source).getCalendar());
				if (yes) {
					// input date
					UserProfile settings = SessionController.getInstance().getRecorder();
					long startDate = settings.getLong("reportEndDateMillis", GeoMath.now());
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(startDate);
					DatePicker menu2 = new DatePicker("setReportIndividualPeriodEndDate", Translations
							.getLine(270), Translations.getLine(272), cal, Translations
							.getLine(148), Translations.getLine(88));
					menu2.setParent(dialog);
					dialogHost.open(menu2);
				} else {
					dialogHost.open(dialog);
				}
			} else {
				showMainScreen();
			}
		}
		else if ("setReportIndividualPeriodEndDate".equals(command)) {
			// check parent
			if (source.getParent() != null) {
				ReportSettingsScreen dialog = (ReportSettingsScreen) source.getParent();
				// Stores the end date, then a yes opens the report exactly as the cancel path of
				// the first step does.
				dialog.setEndDate(((DatePicker) source).getCalendar());
				if (yes) {
					ReportScreen n = new ReportScreen();
					n.setParent(dialog);
					dialogHost.open(n);
					n.startAnalysis(null, false);
				} else {
					dialogHost.open(dialog);
				}
			} else {
				showMainScreen();
			}
		}
		else if ("manualTrainingProfileDialog".equals(command)) {
			if (checkProLicence(true)) {
				// param1 names the field and param2 carries the value.
				// "manualTrainingProfileDialog:title:Evening" calls setName("Evening"). An unknown
				// field name changes nothing but still reopens the parent. A missing part opens a
				// fresh ManualTrainingDialog.
				if (param1 != null && param2 != null && source.getParent() != null) {
					if (param1.equals("title")) {
						((ManualTrainingDialog) source.getParent()).setName(param2);
					}
					if (param1.equals("description")) {
						((ManualTrainingDialog) source.getParent()).setDescription(param2);
					}
					if (param1.equals("duration")) {
						((ManualTrainingDialog) source.getParent()).setDuration(param2);
					}
					if (param1.equals("distance")) {
						((ManualTrainingDialog) source.getParent()).setDistance(param2);
					}
					if (param1.equals("calories")) {
						((ManualTrainingDialog) source.getParent()).setElapsedSeconds(param2);
					}
					dialogHost.open(source.getParent());
				} else {
					dialogHost.open(new ManualTrainingDialog(null));
				}
			} else {
				showMainScreen();
			}
		}
		else if ("settingsDialog".equals(command)) {
			if (param1 != null && param2 != null && source.getParent() != null) {
				// Only distanceLapDetectionDistance is applied. The parent is reopened for any
				// field name.
				if (param1.equals("distanceLapDetectionDistance")) {
					((SettingsScreen) source.getParent()).applyDistance(param2);
				}
			}
			dialogHost.open(source.getParent());
		}
		else if ("deleteTrainingPlanItem".equals(command)) {
			if (param1 != null && yes) {
				// A non-numeric param1 throws NumberFormatException out of handleCommand, because
				// nothing here catches it. After the change, the calendar is opened and
				// ResumeThread continues behind a progress indicator.
				int itemIndex = Integer.parseInt(param1);
				SessionController.getInstance().getExporter().removeItem(itemIndex);
				TrainingLogCalendar.getInstance().refresh();
			}
			dialogHost.open(TrainingLogCalendar.getInstance());
			ProgressDialogHelper.showProgress();
			ResumeThread thread = new ResumeThread(this);
			thread.start();
		}
		else if ("deleteTraining".equals(command)) {
			if (param1 != null && yes) {
				// do deletion
				String status = TrainingStore.checkStorage(param1);
				TrainingLogCalendar.getInstance().refresh();
				if (status == null) {
					ActionDispatcher.getInstance().showMessage(
							"trainingLogDialog", Translations.getLine(71), Translations
									.getLine(79));
				} else {
					ActionDispatcher.getInstance().showMessage(
							"trainingLogDialog", Translations.getLine(71), Translations
									.getLine(80) + ": " + status);
				}
			} else {
				dialogHost.open(TrainingLogCalendar.getInstance());
				ProgressDialogHelper.showProgress();
				RestartThread thread = new RestartThread(this);
				thread.start();
			}
		}
		else if ("exportTrainingReportAsZip".equals(command)) {
			if (yes) {
				// A status starting with "ERROR_" loses that prefix and follows text 80. Otherwise
				// each backslash gets a trailing space, so "a\b" shows as "a\ b". The confirm menu
				// uses returnToParent with the TrainingScreen as parent, so it leads back through
				// the first branch.
				String zipCommand = ((TrainingScreen) source.getParent()).getAnalyzerStatus();
				String title;
				if (zipCommand.startsWith("ERROR_")) {
					title = Translations.getLine(80) + ": " + zipCommand.replace("ERROR_", "");
				} else {
					title = Translations.getLine(256) + " " + zipCommand.replace("\\", "\\ ");
				}
				MenuScreen n = new MenuScreen(1, "returnToParent", Translations.getLine(222), title);
				n.setParent(source.getParent());
				dialogHost.open(n);
			} else {
				dialogHost.open(source.getParent());
			}
		}
		else if ("exportGeneralReportAsZip".equals(command)) {
			if (yes) {
				String zipCommand = ((ReportScreen) source.getParent()).getStatusText();
				String title;
				if (zipCommand.startsWith("ERROR_")) {
					title = Translations.getLine(80) + ": " + zipCommand.replace("ERROR_", "");
				} else {
					title = Translations.getLine(256) + " " + zipCommand.replace("\\", "\\ ");
				}
				MenuScreen n = new MenuScreen(1, "returnToParent", Translations.getLine(222), title);
				// Unlike the training export, the parent here is a new ReportSettingsScreen rather
				// than the sending ReportScreen.
				n.setParent(new ReportSettingsScreen());
				dialogHost.open(n);
			} else {
				dialogHost.open(new ReportSettingsScreen());
			}
		}
		else if ("navigateDialog".equals(command)) {
			dialogHost.open(new DialogRegistry());
		}
		else if ("waypointsDialog".equals(command)) {
			dialogHost.open(new WaypointMenu(false));
		}
		else if ("configurationDialog".equals(command)) {
			dialogHost.open(new SettingsMenu());
		}
		else if ("gpsDialog".equals(command)) {
			dialogHost.open(new GpsDialog());
		}
		else if ("searchPlace".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				String title = Translations.getLine(632);
				// The prompt is prefilled with the last query from PlaceSearchList, and its answer
				// returns as searchPlaceDo.
				String query = PlaceSearchList.lastQuery;
				Translations.getLine(148);
				PromptDialogItem n = new PromptDialogItem("searchPlaceDo", title, query);
				dialogHost.open(n);
			}
		}
		else if ("searchPlaceDo".equals(command)) {
			// A missing or empty query returns to the main screen. Otherwise UploadThread gets the
			// query behind a progress indicator.
			if (param1 != null && param1.length() > 0) {
				ProgressDialogHelper.showProgress();
				UploadThread thread = new UploadThread(this, param1);

				thread.start();
			} else {
				showMainScreen();
			}
		}
		else if ("selectTrainingSport".equals(command)) {
			SportMenu m2 = new SportMenu(false);
			// The sport menu gets a new TrainingMenu2 as parent, so selecting a sport returns to
			// the training menu.
			m2.setParent(new TrainingMenu2());
			dialogHost.open(m2);
		}
		else if ("editTrainingTitle".equals(command)) {
			String title = Translations.getLine(440);
			String value = app.getSink().getName2();
			Translations.getLine(148);
			dialogHost.open(new PromptDialogItem("setTrainingTitle", title, value));
		}
		else if ("setTrainingTitle".equals(command)) {
			if (param1 != null) {
				// Each edit of the current training sets the not-uploaded flags, saves the
				// training and refreshes the calendar, so the change shows everywhere and is
				// uploaded again.
				app.getSink().setName(param1);
				app.getSink().notUploadedYet = true;
                app.getSink().notUploadedGpsIes = true;
				app.getSink().notUploadedOsm = true;
                app.getSink().notUploadedFensanex = true;
				app.getSink().save();
				TrainingLogCalendar.getInstance().refresh();
				dialogHost.open(new TrainingMenu2());
			} else {
				showMainScreen();
			}
		}
		else if ("editTrainingDescription".equals(command)) {
			String title = Translations.getLine(441);
			String value = app.getSink().description;
			Translations.getLine(148);
			dialogHost.open(new PromptDialogItem("setTrainingDescription", title, value));
		}
		else if ("setTrainingDescription".equals(command)) {
			if (param1 != null) {
				app.getSink().description = param1;
				app.getSink().notUploadedYet = true;
                app.getSink().notUploadedGpsIes = true;
                app.getSink().notUploadedOsm = true;
                app.getSink().notUploadedFensanex = true;
				app.getSink().save();
				TrainingLogCalendar.getInstance().refresh();
				dialogHost.open(new TrainingMenu2());
			} else {
				showMainScreen();
			}
		}
		else if ("editTrainingDistance".equals(command)) {
			TrainingProfile training = app.getSink();
			String title = Translations.getLine(873).replace('|', ' ') + " (" + UnitFormat.distanceUnitLabel() + ")";
			// Shows distance plus manualDistance, divided by 1000 before UnitFormat formats it.
			String distance = UnitFormat.formatDistance((training.distance + training.manualDistance) / 1000d);
			Translations.getLine(148);
			dialogHost.open(new PromptDialogItem("setTrainingDistance", title, distance));
		}
		else if ("setTrainingDistance".equals(command)) {
			if (param1 != null) {
				try {
					TrainingProfile training = app.getSink();
					// Inverse of the prompt above: manualDistance becomes the typed value divided
					// by the distance factor, times 1000, minus the recorded distance. Example
					// with factor 1 and a recorded distance of 4200: typing "5,5" gives 5.5, so
					// manualDistance is 5500 - 4200 = 1300, and the total shows as 5.5 again. A
					// comma counts as the decimal point.
					training.manualDistance = Double.parseDouble(param1.replace(',', '.')) / UnitFormat.getDistanceFactor()
							* 1000d - training.distance;
					app.getSink().notUploadedYet = true;
                    app.getSink().notUploadedGpsIes = true;
					app.getSink().notUploadedOsm = true;
                    app.getSink().notUploadedFensanex = true;
					app.getSink().save();
					TrainingLogCalendar.getInstance().refresh();
				} catch (NumberFormatException ignored) {
				}
				dialogHost.open(new TrainingMenu2());
			} else {
				showMainScreen();
			}
		}
		else if ("setSelectRouteDialogSearchFilter".equals(command)) {
			((RouteSelectMenu) source.getParent()).setSearchFilter(param1);
			dialogHost.open(source.getParent());
		}
		else if ("setUserName".equals(command)) {
			if (param1 != null) {
				// The account setters copy param1 into a recorder field. The later setters also
				// refresh the parent UserConfigScreen before reopening it.
				app.getRecorder().userName = param1;
				dialogHost.open(new UserConfigScreen());
			} else {
				showMainScreen();
			}
		}
		else if ("setPassword".equals(command)) {
			if (param1 != null) {
				if (!"*****".equals(param1)) {
                    // do not store if not changed
					app.getRecorder().password = param1;
				}
				dialogHost.open(new UserConfigScreen());
			} else {
				showMainScreen();
			}
		}
		else if ("setGpsiesUserName".equals(command)) {
			if (param1 != null) {
				app.getRecorder().gpsiesUserName = param1;
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setGpsiesPassword".equals(command)) {
			if (param1 != null) {
				if (!"*****".equals(param1)) {
                    // do not store if not changed
					app.getRecorder().gpsiesPassword = param1;
				}
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setOsmUserName".equals(command)) {
			if (param1 != null) {
				app.getRecorder().osmUserName = param1;
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setOsmPassword".equals(command)) {
			if (param1 != null) {
				if (!"*****".equals(param1)) {
                    // do not store if not changed
					app.getRecorder().osmPassword = param1;
				}
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setCrossingwaysUserName".equals(command)) {
			if (param1 != null) {
				app.getRecorder().crossingwaysUserName = param1;
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setCrossingwaysPassword".equals(command)) {
			if (param1 != null) {
				if (!"*****".equals(param1)) {
                    // do not store if not changed
					app.getRecorder().crossingwaysPassword = param1;
				}
				((UserConfigScreen) source.getParent()).refreshAccountFields();
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("setScreenTitle".equals(command)) {
			if (param1 != null) {
				((ScreenEditor) source.getParent()).renameScreen(param1);
			}
			dialogHost.open(source.getParent());
		}
		else if ("resetScreen".equals(command)) {
			// Defaults are restored and the registry saved only for a confirmed, non-empty id that
			// exists. The parent ScreenEditor is refreshed and reopened in all cases.
			if (yes && param1 != null && param1.length() > 0) {
				ScreenInfo item = ScreenRegistry.getInstance().find(param1);
				if (item != null) {
					item.restoreDefaults();
					ScreenRegistry.getInstance().save();
				}
			}
			ScreenEditor dia = (ScreenEditor) source.getParent();
			dia.refresh();
			dialogHost.open(dia);
		}
		else if ("selectRouteDialog".equals(command)) {
			if (checkProLicence(true)) {
				dialogHost.open(new RouteSelectMenu());
			} else {
				showMainScreen();
			}
		}
		else if ("createRouteDialog".equals(command)) {
			dialogHost.open(new RoutePlannerScreen());
		}
		else if ("selectWaypointDialog".equals(command)) {
			if (checkProLicence(true)) {
				dialogHost.open(new WaypointMenu(true));
			} else {
				showMainScreen();
			}
		}
		else if ("trainingUpload".equals(command)) {
			if (SessionController.getInstance().getSink().hasData()) {
				dialogHost.open(new UploadScreen(false, null));
			} else {
				ActionDispatcher.getInstance().showMessage(Translations.getLine(424),
						Translations.getLine(433));
			}
		}
		else if ("intervalTraining".equals(command)) {
			if (checkProLicence(false)) {
				if (UpgradeDialog.showUpgradeDialog()) {
					showMainScreen();
				} else {
					dialogHost.open(new IntervalTrainingDialog());
				}
			} else {
				showMainScreen();
			}
		}
		else if ("saveIntervals".equals(command)) {
			if (yes) {
				IntervalTraining it = app.getAnalytics();
				// An empty or missing name falls back to text 219. The cleaned name is saved with
				// ".iml" appended, and the title is set without the extension.
				String fileName = FileUtils.toFileName(param1 == null || param1.length() == 0
						? Translations.getLine(219) : param1);
				it.save(fileName + ".iml");
				it.setTitle(fileName);
			}
			dialogHost.open(new IntervalTrainingDialog());
		}
		else if ("resetIntervalTraining".equals(command)) {
			if (yes) {
				IntervalTraining it = app.getAnalytics();
				it.reset();
			}
			dialogHost.open(new IntervalTrainingDialog());
		}
		else if ("trainingInfo".equals(command)) {
			// directory of training
			if (AppConfig.retryCount != 4 && param1 != null) {
				// load training
				TrainingProfile exp = new TrainingProfile();
				if (exp.loadFromDir(param1)) {
					ProgressDialogHelper.showProgress();
					ReportTask task = new ReportTask(exp);
					task.start();
					return;
				}
			}
			showMainScreen();
		}
		else if ("newTrainingConfirm".equals(command)) {
			// Asks first. The answer comes back as newTrainingConfirmed, and only yes resets the
			// training.
			ActionDispatcher.getInstance().showQuestion("newTrainingConfirmed",
					Translations.getLine(434), Translations.getLine(435));
		}
		else if ("newTrainingConfirmed".equals(command)) {
			if (yes) {
				startNewTraining();
			}
			showMainScreen();
		}
		else if ("sportSelect".equals(command)) {
			if (param1 != null) {
				// Stores the sport on the current training and as lastSport for later runs.
				app.getSink().sport = param1;
				app.getRecorder().setParameter("lastSport", param1);
				app.getSink().notUploadedYet = true;
                app.getSink().notUploadedGpsIes = true;
				app.getSink().notUploadedOsm = true;
				app.getSink().save();
				ActivityList list = app.getSensorHub();
				// Sports in the no-distance list set tracking mode 2 and distance sports set mode
				// 1. The distance check runs second, so a sport in both lists ends with mode 1. A
				// sport in neither list keeps the current mode.
				if (list.isNoDistance(param1)) {
					TrackingController.getInstance().setMode(2);
				}
				if (list.isDistance(param1)) {
					TrackingController.getInstance().setMode(1);
				}
				TrainingLogCalendar.getInstance().refresh();
			}
			if (source.getParent() != null) {
				dialogHost.open(source.getParent());
			} else {
				showMainScreen();
			}
		}
		else if ("sportRemove".equals(command)) {
			if (param1 != null) {
				// Removes and saves the sport, then shows a message whose command is
				// selectTrainingSport.
				app.getSensorHub().remove(param1);
				app.getSensorHub().saveActivities();
			}
			ActionDispatcher.getInstance().showMessage(
					"selectTrainingSport", Translations.getLine(90), Translations.getLine(92));
		}
		else if ("removeBLEDevice".equals(command)) {
			if (yes) {
				// The sensor to remove is the sender's value. A null value is skipped.
				// ActionDispatcher.getInstance() is the same object as dialogHost.
				BleSensor ant = (BleSensor) source.getValue();
				if (ant != null) {
					SessionController.getInstance().getSettings().removeBleDevice(ant);
				}
			}
			ActionDispatcher.getInstance().open(new HrmConfigScreen());
		}
		else if ("removeANTDevice".equals(command)) {
			if (yes) {
				AntSensor ant = (AntSensor) source.getValue();
				if (ant != null) {
					SessionController.getInstance().getSettings().removeAntDevice(ant);
				}
			}
			ActionDispatcher.getInstance().open(new HrmConfigScreen());
		}
		else if ("trackingDialog".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				// On refusal the stored liveTrackingInterval is also set to "0".
				if (checkProLicence(true)) {
					dialogHost.open(new LiveTrackingScreen());
				} else {
					app.getRecorder().setParameter("liveTrackingInterval", "0");
					showMainScreen();
				}
			}
		}
		else if ("setLiveTrackingURL".equals(command)) {
			if (param1 != null) {
				app.getTracker().setLiveTrackingUrl(param1);
			}
			dialogHost.open(source.getParent());
		}
		else if ("resetLiveTrackingURL".equals(command)) {
			if (yes) {
				app.getTracker().setLiveTrackingUrl(LivePinger.pingUrl);
			}
			dialogHost.open(source.getParent());
		}
		else if ("setLiveTrackingInterval".equals(command)) {
			// Accepts either a child of the tracking screen or the screen itself as source.
			LiveTrackingScreen parent = (LiveTrackingScreen) source.getParent();
			if (parent == null) {
				parent = (LiveTrackingScreen) source;
			}
			int interval = 0;
			// Yes takes the screen's interval, any other answer gives 0, and the pinger gets the
			// value either way. The value is persisted only when save is checked and nonzero;
			// otherwise it is removed. Example: yes with 30 and save checked stores "30", while
			// cancel removes the setting.
			if (yes) {
				interval = parent.getIntervalSeconds();
			}

			LivePinger instance = LivePinger.getInstance();
			instance.setInterval(interval);
			if (parent.isSaveChecked() && interval != 0) {
				app.getRecorder().setParameter("liveTrackingInterval",
						String.valueOf(interval));
			} else {
				app.getRecorder().removeParameter("liveTrackingInterval");
			}

			showMainScreen();
		}
		else if ("newSport".equals(command)) {
			if (param1 != null && param1.length() > 0) {
				// The typed name is turned back through reverseTranslate before the lookup. A name
				// already present is not added twice; a new one is added, sorted and saved.
				param1 = app.getSensorHub().reverseTranslate(param1);
				if (!app.getSensorHub().contains(param1)) {
					app.getSensorHub().add(param1);
					app.getSensorHub().sortItems();
					app.getSensorHub().saveActivities();
				}
			}
			SportMenu sensorMenu = new SportMenu(false);
			sensorMenu.setParent(new TrainingMenu2());
			dialogHost.open(sensorMenu);
		}
		else if ("selectIB".equals(command)) {
			if (param1 != null) {
				// param1 is a setting key and param2 its value. Keys starting with
				// androidWearDisplay go to the watch configuration. Other keys are stored only
				// when param2 is present, then route to the GPS or HRM dialog by prefix, or else
				// refresh and reopen the parent ScreenEditor.
				if (param1.startsWith("androidWearDisplay")) {
					AndroidWearConfigMenu.setDisplayConfig(param1, param2);
					AndroidWearConfigMenu menu = new AndroidWearConfigMenu();
					dialogHost.open(menu);
				} else {
					if (param2 != null) {
						MetricRegistry.getInstance().storeSetting(param1, param2);
					}
					if (param1.startsWith("infoButtonGPS")) {
						dialogHost.open(new GpsDialog());
					} else if (param1.startsWith("infoButtonHRM")) {
						dialogHost.open(new HrmDialog());
					} else {
						if (source.getParent() != null) {
							((ScreenEditor) source.getParent()).refresh();
							dialogHost.open(source.getParent());
						} else {
							showMainScreen();
						}
					}
				}
			} else {
				showMainScreen();
			}
		}
		else if ("loadRouteFromURL".equals(command)) {
			if (yes) {
				((DownloadableRouteList) source.getParent()).loadSelectedRoute();
				showMainScreen();
			} else {
				dialogHost.open(source.getParent());
			}
		}
		else if ("shareDialog".equals(command)) {
			dialogHost.open(new ShareMenu(null));
		}
		else if ("shareTrainingAsText".equals(command)) {
			String msg = Translations.getLine(896).replace('|', ' ');
			String text = Translations.getLine(899);
			// A two-button question. The sender's value is copied onto it, so the follow-up
			// command still knows which training to share.
			MenuScreen menu = new MenuScreen(2, "shareTrainingAsTextDo", msg, text);
			menu.setButtonLabels(Translations.getLine(148), Translations.getLine(88));
			menu.setValue(source.getValue());
			dialogHost.open(menu);
		}
		else if ("shareTrainingAsTextDo".equals(command)) {
			// The main screen returns first. On yes, the sender's value is shared if it is a
			// TrainingProfile, and the current training otherwise.
			showMainScreen();
			if (yes) {
				TrainingProfile exp = SessionController.getInstance().getSink();
				Object value = source.getValue();
				if (value != null && value instanceof TrainingProfile) {
					exp = (TrainingProfile) value;
				}
				new TrainingShare().shareTraining(exp);
			}
		}
		else if ("sharePositionAsText".equals(command)) {
			showMainScreen();
			if (yes) {
				new LocationFinder().startLookup();
			}
		}
		else if ("shareTrainingOnFacebook".equals(command)) {
			// Chooses the training the same way as the text share above, then opens
			// PhotoUploadScreen with it.
			TrainingProfile exp = SessionController.getInstance().getSink();
			Object value = source.getValue();
			if (value != null && value instanceof TrainingProfile) {
				exp = (TrainingProfile) value;
			}
			dialogHost.open(new PhotoUploadScreen(exp));
		}
		else if ("sharePositionAsText".equals(command)) {
			showMainScreen();
		}
		else if ("openWikipediaArticleInBrowser".equals(command)) {
			// Opens only on yes with a param1 longer than 5 characters. The dialog reopens in
			// every case.
			if (yes && param1 != null && param1.length() > 5) {
				Browser.open(param1, false);
			}
			dialogHost.open(source.getParent());
		}
		else if ("deleteRoute".equals(command)) {
			if (yes && param1 != null) {
				// The route name comes in param1. The route list reopens after either answer.
				Route.deleteRoute(param1);
			}
			dialogHost.open(new RouteSelectMenu());
		}
		else if ("sameWayBack".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				if (checkProLicence(false)) {
					TrainingProfile exp = app.getSink();
					// Builds a route from the current training, installs it in the route cache,
					// and switches to the screen with id navigator if one exists.
					Route route = new Route(exp, true, false);
					app.getCache().setRoute(route);
					openScreen("navigator");
					showMainScreen();
				} else {
					showMainScreen();
				}
			}
		}
		else if ("buyProVersionDialog".equals(command)) {
			UpgradeDialog.showUpgradeDialog();
			showMainScreen();
		}
		else if ("navigateBack".equals(command)) {
			if (UpgradeDialog.showUpgradeDialog()) {
				showMainScreen();
			} else {
				if (checkProLicence(true)) {
					// Navigation targets a waypoint of type 4 at the first entry of the current
					// training. A training without a start entry ends at the main screen.
					Record start = app.getSink().getStartEntry();
					if (start != null) {
						Waypoint startPoint = new Waypoint();
						startPoint.position = start.position;
						startPoint.type = 4;
						startPoint.name = "Track Start Position"; // not translated
						dialogHost.open(new NavigationMenu(startPoint, true));
					} else {
						showMainScreen();
					}
				} else {
					showMainScreen();
				}
			}
		}
		else if ("resetNavigation".equals(command)) {
			// Clearing the cached route also stops updateMain from calling updateTarget.
			app.getCache().setRoute(null);
			ActionDispatcher.getInstance().showMessage(Translations.getLine(172),
					Translations.getLine(171));
		}
		else if ("deleteRatlasFile".equals(command)) {
			Widget parent = source.getParent();
			if (yes) {
				// The file is deleted only on yes when the parent is a RatlasFileScreen. Yes goes
				// to MapSettingsDialog, and cancel reopens the parent.
				if (parent != null && parent instanceof RatlasFileScreen) {
					((RatlasFileScreen) parent).deleteFile();
				}
				dialogHost.open(new MapSettingsDialog());
			} else {
				dialogHost.open(parent);
			}
		}
		else if ("emptyOnlineMapCache".equals(command)) {
			Widget parent = source.getParent();
			// A scan starts only on yes with an OfflineMapScreen parent. The parent reopens in all
			// cases.
			if (yes && parent != null && parent instanceof OfflineMapScreen) {
				((OfflineMapScreen) parent).startScan();
			}
			dialogHost.open(parent);
		}
		else if ("hrmConfigDialog".equals(command)) {
			HrmConfigScreen hrmDialog = new HrmConfigScreen();
			dialogHost.open(hrmDialog);
		}
		else if ("heartRateZonesDialog".equals(command)) {
			HrZonesScreen zoneDialog = new HrZonesScreen();
			dialogHost.open(zoneDialog);
		}
		else if ("editMinHR".equals(command)) {
			if (param1 != null) {
				// A non-numeric entry and 0 are both ignored, so "abc" leaves the resting rate
				// unchanged. Any other integer, including a negative one, is applied.
				int hr = 0;
				try {
					hr = Integer.parseInt(param1);
				} catch (NumberFormatException ignored) {
				}
				if (hr != 0) {
					app.getSink().getHeartRateZones().setRestingHeartRate(hr);
				}
			}
			HrZonesScreen zoneDialog = new HrZonesScreen();
			dialogHost.open(zoneDialog);
		}
		else if ("editMaxHR".equals(command)) {
			if (param1 != null) {
				// Same parsing as the minimum branch, applied to the maximum rate.
				int hr = 0;
				try {
					hr = Integer.parseInt(param1);
				} catch (NumberFormatException ignored) {
				}
				if (hr != 0) {
					app.getSink().getHeartRateZones().setMaximumHeartRate(hr);
				}
			}
			HrZonesScreen zoneDialog = new HrZonesScreen();
			dialogHost.open(zoneDialog);
		}
		else if ("editHRZones".equals(command)) {
			if (param1 != null) {
				// The raw text goes to setZoneHeartRates, and the zone settings are saved straight
				// after.
				app.getSink().getHeartRateZones().setZoneHeartRates(param1);
				app.getSink().getHeartRateZones().saveSettings();
			}
			HrZonesScreen zoneDialog = new HrZonesScreen();
			dialogHost.open(zoneDialog);
		}
		else if ("addNewBLEDevice".equals(command)) {
			// "_none_" in param1 means no device was picked. configure receives param2 before
			// param1.
			if (param1 != null && param2 != null && !"_none_".equals(param1)) {
				BleConfigMenu antDialog = new BleConfigMenu();
				antDialog.configure(param2, param1);
				dialogHost.open(antDialog);
			} else {
				HrmConfigScreen hrmDialog = new HrmConfigScreen();
				dialogHost.open(hrmDialog);
			}
		}
		else if ("addNewANTDevice".equals(command)) {
			// Same as the BLE branch, with param3 as a third value.
			if (param1 != null && param2 != null && param3 != null && !"_none_".equals(param1)) {
				AntConfigMenu antDialog = new AntConfigMenu();
				antDialog.configure(param2, param1, param3);
				dialogHost.open(antDialog);
			} else {
				HrmConfigScreen hrmDialog = new HrmConfigScreen();
				dialogHost.open(hrmDialog);
			}
		}
		else if ("setWheelCircumferenceAndShowHRMConfigDialog".equals(command)) {
			HrmConfigScreen hrmDialog = new HrmConfigScreen();
			if (param1 != null) {
				int circumference = 0;
				try {
					circumference = Integer.parseInt(param1);
				} catch (NumberFormatException ignored) {
				}
				// Accepted only strictly between 100 and 10000. 2096 is applied, while 100, 10000
				// and non-numbers, which parse to 0, are not. The dialog opens either way.
				if (circumference > 100 && circumference < 10000) {
					hrmDialog.setWheelCircumference(circumference);
				}
			}
			dialogHost.open(hrmDialog);
		}
		else if ("deleteScreen".equals(command)) {
			if (yes && param1 != null) {
				// The registry entry is removed and saved first. If the deleted screen was
				// current, the first remaining screen becomes current before its MapScreen is
				// dropped. Deleting the last screen leaves an empty list, and get(0) then throws.
				ScreenRegistry reg = ScreenRegistry.getInstance();
				reg.remove(param1);
				reg.save();
				if (getCurrentScreen().getScreenId().equals(param1)) {
					setCurrentScreen((ScreenInfo) ((LinkedList) reg.getScreens()).get(0));
				}
				removeScreen(param1);
			}
			dialogHost.open(new ScreenMenu(true));
		} else {
			showMainScreen();
		}
	}

	/**
	 * Saves the id under lastScreenID, which initApp reads on the next start. It then picks the
	 * registered MapScreen, which may be null, and gives it to the dispatcher.
	 */
	public final void setCurrentScreen(ScreenInfo item) {
		app.getRecorder().setParameter("lastScreenID", "" + item.getId());
		currentScreen = (MapScreen) screens.get(item.getId());
		dialogHost.mapScreen = currentScreen;
	}	
	/**
	 * fromOverlay skips the start delay. With retryCount below 4, a message is shown and nothing
	 * else changes. A running timer hands off to StartupThread. Otherwise a positive delay first
	 * shows DelayedStartDialog, and a later call made while that dialog is current starts the
	 * training at once. Example: delay 10 gives the dialog first, then a second call starts.
	 */
	public final void startRecording(boolean fromOverlay) {
		if (AppConfig.retryCount < 4) {
			ActionDispatcher.getInstance().showMessage(Translations.getLine(613),
					Translations.getLine(733));
			return;
		}
		TrainingProfile exp = app.getSink();
		// The upload flags are set before either path, so the training counts as not uploaded.
		app.getSink().notUploadedYet = true;
        app.getSink().notUploadedGpsIes = true;
		app.getSink().notUploadedOsm = true;
        app.getSink().notUploadedFensanex = true;
		if (exp.getTimer().isRunning()) {
			ProgressDialogHelper.showProgress();
			StartupThread thread = new StartupThread(this);
			thread.start();
		} else {
			int delay = SessionController.getInstance().getTracker().getTrainingStartDelay();
			if (fromOverlay) {
				delay = 0;
			}

			boolean isWaiting = (dialogHost.current instanceof DelayedStartDialog);
			if (delay > 0 && !isWaiting) {
				ActionDispatcher.getInstance().show(new DelayedStartDialog(), true);
			} else {
				TalkingInformationEngine.getInstance().resetAutoTimer();
				// The start sequence: marker 10, optional vibration, notification update, spoken
				// start text, a beat reset, then the training is written with saveXml.
				exp.addMarkerEntry(10, false);
				if (SessionController.getInstance().getTracker().isVibrationEnabled()) {
                    VibratorHelper.vibrate();
				}
				NotificationHelper.getInstance().updateState();

				String result = TranslationsFallback.getLine(137) + " " + TranslationsFallback.getLine(774);
				TalkingInformationEngine.getInstance().speak(result, true, true, false);
				BeatAnnouncer.getInstance().reset();
				exp.saveXml(null);
			}
		}
		// Runs on every path except the refused one.
		TrainingLogCalendar.getInstance().refresh();
	}	
	
    /**
     * Update current screen and global components.
     */
	public final void updateMain() {
		boolean dialogsAreOpen = dialogHost.hasOpenDialog();
		boolean hasMapsScreen = dialogHost.current instanceof MapCallback;
		// Repaints only while a dialog is open and either no overlay is shown or the current
		// widget is a MapCallback.
		if (dialogsAreOpen && (!dialogHost.isOverlayShown() || hasMapsScreen)) {
			refreshView();
		}

		GpsTracker source = app.getLocationSource();
		// A null location source skips only the alert update. The remaining steps run in a fixed
		// order on every call.
		if (source != null) {
			int state = source.getState();
			AlertAnnouncer.getInstance().update(state);
		}

		TrackingController.getInstance().updateDistance();

		app.getSettings().pollConnection();

		PaceAnnouncer.getInstance().update();
		BeatAnnouncer.getInstance().update();

		TalkingInformationEngine.getInstance().checkLaps();
		TalkingInformationEngine.getInstance().checkHeartZone();
		WikipediaAnnouncer.getInstance().announceArticle();
		NearbyAnnouncer.getInstance().announceNearby();

		Route route = app.getCache().getRoute();
		if (route != null) {
			route.updateTarget();
		}

		RunNotificationManager.getInstance().update(false);
		// Copied to a local, so a setWearableConnector(null) from another thread between the check
		// and the call cannot cause a null dereference.
		WearSyncManager connector = wearableConnector;
		if (connector != null) {
			connector.sendUpdate();
		}
	}

    /**
     * Package-private, so getInstance is the way to obtain one. Linking dialogHost.controller lets
     * the dispatcher call back into this controller.
     */
    MainController() {
		dialogHost = ActionDispatcher.getInstance();
		dialogHost.controller = this;
	}

	/**
	 * Last step of ShutdownThread: the watch link is closed and isRunning reports false again.
	 */
	static void finishShutdown(MainController controller) {
		WearSyncManager connector = controller.wearableConnector;
		if (connector != null) {
			connector.disconnectClient();
		}
		// Cleared after the watch link is closed, so isRunning turns false only when shutdown has
		// finished.
		controller.running = false;
	}

	static void autoUploadTraining(MainController controller, TrainingProfile exp) {
		// Proceeds only when more than 10000 units have passed since the mark. During the uploads
		// the mark sits 100000 ahead, so overlapping calls see a negative gap and skip. Afterwards
		// the mark is reset to the finish time. Example: uploads end at 53000, a call at 60000 is
		// skipped, and one at 63001 runs.
		if (GeoMath.now() - controller.lastAutoUploadTime > 10000) {
			controller.lastAutoUploadTime = GeoMath.now() + (10000 * 10); // 100 sec
			UserProfile recorder = controller.app.getRecorder();
			// Each enabled preference starts its own TrackUploader, with the last argument as 1,
			// 5, 6 or 7. The flag for 5 also requires the sport to be "running".
			if (recorder.getBoolean("gpsSportAutoUpload", false)) {
				new TrackUploader(exp, new ProgressBar(), false, false, 1).upload();
			}
			if (recorder.getBoolean("fensaNexAutoUpload", false) && exp.sport.equals("running")) {
				new TrackUploader(exp, new ProgressBar(), false, false, 5).upload();
			}
			if (recorder.getBoolean("googleFitAutoUpload", false)) {
				new TrackUploader(exp, new ProgressBar(), false, false, 6).upload();
			}
			if (recorder.getBoolean("dropboxAutoUpload", false)) {
				new TrackUploader(exp, new ProgressBar(), false, false, 7).upload();
			}
			controller.lastAutoUploadTime = GeoMath.now();
		}
	}	
	public final void registerScreen(ScreenInfo item) {
		// Putting an existing id replaces its MapScreen with a new one.
		screens.put(item.getId(), new MapScreen(screenFactory, item.getId()));
	}

    /**
     * Get the current light mode for the display.
     */
	public final int getBackgroundLightMode() {
		return backgroundLightManager.getMode();
	}

	public final MapOverlay getCurrentMapScreen() {
		MapOverlay currentGPS;
		Widget current = ActionDispatcher.getInstance().current;
		// While the route planner is the current widget, its own map layer is returned. Otherwise
		// the layer of the "map" metric is used.
		if (current instanceof RoutePlannerScreen) {
			currentGPS = ((RoutePlannerScreen) current).getMapLayer();
		} else {
			currentGPS = getMapScreen();
		}
		return currentGPS;
	}

	public final MapScreen getCurrentScreen() {
		return currentScreen;
	}	
	public final void initPowerManager(PowerManager pm) {
		// Hands the PowerManager to the light manager.
		backgroundLightManager.init(pm);
	}

	public final boolean isRunning() {
		return running;
	}	
	public final void registerMapModes() {
		// The three built-in skins and the file skins are all registered before the tracker's
		// chosen skin is applied, so a file skin can be chosen.
		SkinManager.registerSkin("modern", ModernSkin.class.getName());
		SkinManager.registerSkin("classic", ClassicSkin.class.getName());
		SkinManager.registerSkin("night", NightSkin.class.getName());
		SkinManager.registerFileSkins();
		SkinManager.applySkin(app.getTracker().getSkin());
	}	
	public final synchronized void enableBackgroundLightMode() {
		this.backgroundLightManager.enable();
		// Logs the mode name after enabling, for checking the active light mode.
		Log.d(AppConfig.appName, "BackgroundLightMode: " +
				BackgroundLightMode.nameOf(this.backgroundLightManager.getMode()));
	}	
	final void showMainScreen() {
		// Closes all dialogs, goes back to the map and posts a repaint. The null-command path in
		// handleCommand does the same.
		dialogHost.closeAll();
		dialogHost.back();
		refreshView();
	}		
	public final void removeScreen(String screenName) {
		screens.remove(screenName);
	}

	public final boolean checkActivityReady() {
		// The && short-circuits, so no PermissionChecker is built while activity is null.
		return ((activity != null) && (new PermissionChecker(activity).checkPermissions()));
	}	
	public final synchronized void setBackgroundLightMode(int mode) {
		backgroundLightManager.setMode(mode);
	}	
	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final void setMapView(View target) {
		mapView = target;
		// Also handed to the dispatcher, so dialogs draw into the same view that refreshView
		// invalidates.
		dialogHost.setView(target);
	}	
	public final void setWearableConnector(WearSyncManager connector) {
		this.wearableConnector = connector;
	}
	
	public final synchronized void releaseBackgroundLight() {
		backgroundLightManager.release();
	}

	final boolean checkProLicence(boolean upload) {
		boolean ok;
		if (upload) {
			// With upload true, only retryCount of 5 or more passes. Otherwise a trial with 0 or
			// more days left, or a cached status of 5 or more, passes. Example: -1 days with
			// cached 4 fails, and the message is shown.
			ok = AppConfig.retryCount >= 5;
		} else {
			TrialLicense checker = new TrialLicense();
			// trial still running or full licence
			ok = false || (checker.getDaysRemaining() >= 0
					|| checker.readCachedStatus() >= 5);
		}
		// The refusal message is an Android dialog over the app's view, so it stays shown when
		// the caller follows a false result with showMainScreen.
		if (!ok) {
			MessageDialog.showMessage(Translations.getLine(613) + ": " + Translations.getLine(733));
		}
		return ok;
	}
	
	public final boolean handleGpsState(boolean on) {
		boolean success;
		GpsTracker source = SessionController.getInstance()
				.getLocationSource();
		// Connects only when disconnected and asked to turn on, returning connect's result.
		// Disconnecting and the no-change cases return true. Example: already connected with on
		// true returns true and does nothing.
		if (source.isConnected() && !on) {
			success = true;
			source.disconnect();
		} else if (!source.isConnected() && on) {
			success = source.connect();
		} else {
			success = true;
		}
		return success;
	}

	public final boolean handleHeartRateState(boolean on) {
		boolean success;
		HeartRateProvider source = SessionController.getInstance().getSettings();
		// Same rules as handleGpsState, applied to the heart-rate provider from the session
		// settings.
		if (source.isConnected() && !on) {
			source.disconnect();
			success = true;
		} else if (!source.isConnected() && on) {
			success = source.connect();
		} else {
			success = true;
		}
		return success;
	}

	final MapOverlay getMapScreen() {
		// The layer of the "map" metric, or of the registry's default when that metric is missing,
		// cast to MapOverlay.
		return (MapOverlay) MetricRegistry.getInstance().getDefinitionOrDefault("map").getLayer();
	}

	public final GeoPoint2 getMapOverlay() {
		GeoPoint2 position = null;
		// Returns a new empty GeoPoint2 before initApp has created screenFactory, or when there is
		// no overlay. Otherwise it returns the map center of whichever map is current.
		if (screenFactory != null) {
			MapOverlay n = getCurrentMapScreen();
			if (n != null) {
				position = n.mapPainter.getCenter();
			} else {
				position = new GeoPoint2();
			}
		} else {
			position = new GeoPoint2();
		}
		return position;
	}

	public final GeoPoint2 getTrackOverlay() {
		GeoPoint2 position = null;
		if (screenFactory != null) {
			MapOverlay n = getCurrentMapScreen();
			if (n != null) {
				// Same fallbacks as getMapOverlay, but reads the painter's position instead of its
				// center.
				position = n.mapPainter.getPosition();
			} else {
				position = new GeoPoint2();
			}
		} else {
			position = new GeoPoint2();
		}
		return position;
	}

	public final GeoPoint2 getStatsOverlay() {
		// Always reads the "map" metric's layer, ignoring the route planner, so it can differ from
		// getMapOverlay while the planner is current.
		return getMapScreen().mapPainter.getCenter();
	}	
	public final MapScreen getScreen(String name) {
		return (MapScreen) screens.get(name);
	}
	public final synchronized void initSettings(boolean reload) {
		// Translations are loaded when missing, or again on reload. The labels for other modules
		// and the activity, key and zone-label loads come after, so they pick up the freshly
		// loaded texts. Being synchronized keeps two reloads from interleaving.
		if (!Translations.isLoaded() || reload) {
			Translations.load();
		}
		// Right-to-left drawing is switched on only for the text language "HE", and off for any
		// other.
		if ("HE".equals(SessionController.getInstance().getTracker().getTextLanguage())) {
			ActionDispatcher.rightToLeft = true;
		} else {
			ActionDispatcher.rightToLeft = false;
		}
		Translations.getLine(3);
		Translations.getLine(4);
		Translations.getLine(5);
		Translations.getLine(6);
		Translations.getLine(7);
		Translations.getLine(8);
		Translations.getLine(9);
		// register translations for other modules
		GlobalLabels.setTitle(Translations.getLine(436));
		ItemGrid.setActionText(Translations.getLine(73));
		MenuScreen.setLabels(Translations.getLine(437), Translations.getLine(438),
				Translations.getLine(148));
		DatePicker.setLabels(Translations.getLine(100), Translations.getLine(101),
				Translations.getLine(102));
		SessionController.getInstance().getSensorHub().loadActivities();
		SessionController.getInstance().getStore().loadKeys();
		SessionController.getInstance().getSink().getHeartRateZones().loadZoneLabels();
	}

	public final void startNewTraining() {
		// The reset runs in ResetThread behind a progress indicator, so the caller returns at
		// once.
		ProgressDialogHelper.showProgress();
		ResetThread task = new ResetThread(this);
		task.start();
	}

	public final void startSaveTraining() {
		// A running training first gets marker 11 and is finished, so the shutdown thread works on
		// a closed training. ShutdownThread ends with finishShutdown.
		if (SessionController.getInstance().getSink().getTimer().isRunning()) {
			TrainingProfile exp = app.getSink();
			exp.addMarkerEntry(11, false);
			exp.finish();
		}

		ProgressDialogHelper.showProgress();
		ShutdownThread close = new ShutdownThread(this);
		close.start();
	}

	public final void refreshView() {
		View target = mapView;
		if (target != null) {
			// postInvalidate may be called from any thread, so the worker threads can use
			// refreshView too.
			target.postInvalidate();
		}
	}	
	public final void setMapMarker(int markerType, Waypoint pos) {
		MapOverlay screen = getMapScreen();
		// Sets the painter mode before the marker, so the marker is drawn in the new mode.
		if (screen != null) {
			screen.mapPainter.setMode(markerType);
			screen.mapPainter.setMarker(pos);
		}
	}


	public final void setMapRoute(GeoPoint2 pos) {
		// The position is passed straight to the "map" metric's painter.
		getMapScreen().mapPainter.setRoutePosition(pos);

	}		
	public final void openScreen(String screenId) {
		ScreenInfo item = ScreenRegistry.getInstance().find(screenId);
		// An unknown id does nothing, and the dialogs stay open. A known id closes the dialogs,
		// switches screens and continues in RefreshThread.
		if (item != null) {
			dialogHost.closeAll();
			setCurrentScreen(item);
			ProgressDialogHelper.showProgress();
			RefreshThread thread = new RefreshThread(this);
			thread.start();
		}
	}	
	public final void stopTraining() {
		TrainingProfile exp = app.getSink();
		// Adds marker 4 to the current training, then announces the lap.
		exp.addMarkerEntry(4, false);
		TalkingInformationEngine.getInstance().announceLap(exp);
	}	
	public final void releaseMap() {
		// Reloads the map overlay's settings when the map metric has a layer, then passes the map
		// settings on to the info buttons.
		MapOverlay screen = getMapScreen();
		if (screen != null) {
			screen.loadSettings();
		}
		// Overlay settings are reloaded before the info buttons take the map settings.
		InfoButton.applyMapSettings();
	}

	public final boolean hasScreen() {
		// False before initApp, or when the chosen screen id had no registered MapScreen.
		return currentScreen != null;
	}
}
