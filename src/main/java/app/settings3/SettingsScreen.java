/*
 * Builds a paged settings page whose widgets are preset in the constructor from the tracker's
 * AppConfiguration and from the static UnitFormat modes. Edits live only in widget state until the
 * left button is handled; that handler writes every value back, saves the configuration and then
 * navigates away. The distance and live tracking buttons open dialogs parented to this page, and
 * applyDistance converts a typed distance into the stored value and refreshes its label. The back
 * key is routed to the left button, so leaving by back also applies and saves the changes.
 */
package app.settings3;

import android.view.KeyEvent;

import app.announcer.TalkingInformationEngine;
import app.dialog.PromptDialogItem;
import app.main.MainController;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SliderWidget;
import app.select.Widget;
import app.settings.AppConfiguration;
import app.session.SessionController;
import app.skin.Skin;
import app.skin.SkinManager;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.LanguageNames;
import app.util.UnitFormat;
import config.AppConfig;
import app.core.ActionDispatcher;
import app.core.Component;
import watchface.listener.ActionListener;
import i18n.Translations;
import i18n.TranslationsFallback;
import types.ActivityTypes;

public final class SettingsScreen extends PagedListView {

	//
	// PROPERTIES
	//

	// Widgets
	RulerWidget         generalLabel			= new RulerWidget		("", null, Translations.getLine(545) + ':');
	RulerWidget         displayLabel			= new RulerWidget		("", null, Translations.getLine(17) + ':');
	CheckBoxWidget		unitsMetric				= new CheckBoxWidget	("",							Translations.getLine(31));
	CheckBoxWidget		unitsImperial			= new CheckBoxWidget	("",							Translations.getLine(691));
	CheckBoxWidget		unitsNautical			= new CheckBoxWidget	("",							Translations.getLine(32));
	SelectButton		skinChoice;
	RulerWidget         skinsLabel			= new RulerWidget		("", null, Translations.getLine(699) + ':');
	RulerWidget         languageLabel			= new RulerWidget		("", null, Translations.getLine(683) + ':');
	SelectButton		startChoice;
	SelectButton		stopChoice;
	CheckBoxWidget		autoPause	= new CheckBoxWidget	("",							Translations.getLine(87));
	CheckBoxWidget		autoLap					= new CheckBoxWidget	("",							Translations.getLine(916));
	RulerWidget         trackingLabel			= new RulerWidget		("", null, Translations.getLine(600) + ':');
	/**
	 * The initial value comes from the tracker's minimum relevant pause duration, so the slider
	 * opens on the stored setting.
	 */
	SliderWidget		timeSlider				= new SliderWidget		("",		Translations.getLine(66), " s",	SessionController.getInstance().getTracker().getMinRelevantPauseDurationSec(), 2, 300);
	RulerWidget         distanceLabel			= new RulerWidget		("", null, Translations.getLine(42) + ':');
	RulerWidget         distanceHint			= new RulerWidget		("", null, Translations.getLine(528));
	CheckBoxWidget		imperialFlag			= new CheckBoxWidget    ("", Translations.getLine(43));
	CheckBoxWidget		altitudeFlag			= new CheckBoxWidget    ("", Translations.getLine(842));
	CheckBoxWidget		paceFlag				= new CheckBoxWidget    ("", Translations.getLine(529));
	Widget				distanceValue			= new Widget			("", null, "");
	RulerWidget			liveTrackingLabel = new RulerWidget("", null, Translations.getLine(199) + ':');
	Widget				liveUrlButton = new Widget("", null, '<' + Translations.getLine(335) + '>');
	Widget				resetUrlButton = new Widget("", null, '<' + Translations.getLine(336) + '>');
	SelectButton		modeChoice;
	SelectButton		speedChoice;
	SelectButton		unitChoice;
	SelectButton		dataChoice;

	RulerWidget				startLabel = new RulerWidget("", null, Translations.getLine(854) + ':');
	RulerWidget				stopLabel = new RulerWidget("", null, Translations.getLine(857) + ':');
	SliderWidget			startDelaySlider = new SliderWidget("trainingStartDelay", Translations.getLine(859), "s", 10, 0, 60);


	//
	// CONSTRUCTION / DESTRUCTION
	//

	/**
	 * Creates a new settings menu
	 */
	public SettingsScreen() {
		super("", Translations.getLine(18), "-", Translations.getLine(148), null);

		// Get app configuration
		AppConfiguration config = SessionController.getInstance().getTracker();
		
		// The first block holds the skin choice and the start delay slider, each under its own
		// header; item 0 is the header, which is why selection later starts at index 1.
		addItem(startLabel);
		skinChoice = new SelectButton("selectSkin", Translations.getLine(856), SkinManager.listSkins(), 0);
		skinChoice.selectOption(Skin.folder);
		addItem(skinChoice);
		addItem(new RulerWidget("", null, ""));
		addItem(stopLabel);
		// Replaces the slider's constructor value with the stored start delay.
		startDelaySlider.setValue(config.getTrainingStartDelay());
		addItem(startDelaySlider);
		addItem(new RulerWidget("", null, ""));
		
		addItem(generalLabel);

		// Language selection
		String[] languages = UnitFormat.split(Translations.getLine(727), ';');
		// startChoice carries the text language and stopChoice the voice language. Both offer the
		// same list, split on ';', and stored codes are mapped to display names here and back to
		// codes when leaving.
		startChoice = new SelectButton("", Translations.getLine(702), LanguageNames.toNames(languages), 0);
		startChoice.selectOption(LanguageNames.toName(config.getTextLanguage()));
		addItem(startChoice);
		stopChoice = new SelectButton("", Translations.getLine(321), LanguageNames.toNames(languages), 0);
		stopChoice.selectOption(LanguageNames.toName(config.getVoiceLanguage()));
		addItem(stopChoice);
		
		addItem(new RulerWidget("", null, ""));
		
		// Display settings
		addItem(displayLabel);
		
		// Distance mode
		String[] options = new String[] { Translations.getLine(20), Translations.getLine(21), Translations.getLine(540) };
		// Maps distanceMode to an option index: 2 gives 1, 3 gives 2, and any other value gives 0.
		// The reverse table on leaving turns index 0 into mode 1, so an unexpected stored mode is
		// saved back as 1.
		int index = UnitFormat.distanceMode == 2 ? 1 : UnitFormat.distanceMode == 3 ? 2 : 0;
		modeChoice = new SelectButton("", Translations.getLine(19), options, index);
		addItem(modeChoice);
		
		// Speed mode
		options = new String[] { Translations.getLine(23), Translations.getLine(24) };
		// speedMode 1 selects option 0 and any other value selects option 1; leaving writes back 1
		// or 2.
		speedChoice = new SelectButton("", Translations.getLine(22), options, UnitFormat.speedMode == 1 ? 0 : 1);
		addItem(speedChoice);
		
		// Elevation mode
		options = new String[] { Translations.getLine(26), Translations.getLine(27) };
		unitChoice = new SelectButton("", Translations.getLine(25), options, UnitFormat.elevationMode == 1 ? 0 : 1);
		addItem(unitChoice);
		
		addItem(new RulerWidget("", null, ""));
		
		// Background mode
		addItem(skinsLabel);
		// The options come from a translation line split on '|'. The current background light mode
		// selects the entry through its ActivityTypes ordinal, and leaving reads the entry back
		// from the same index.
		dataChoice = new SelectButton("", Translations.getLine(455), UnitFormat.split(Translations.getLine(907), '|'), 0);
		dataChoice.setSelectedIndex(ActivityTypes.ordinal(MainController.getInstance().getBackgroundLightMode()));
		addItem(dataChoice);
		
		addItem(new RulerWidget("", null, ""));
		
		// Hide status bar
		addItem(new RulerWidget("", null, Translations.getLine(915) + ':'));
		// In this page autoLap carries the hide-status-bar setting; the indented text below it is
		// its explanation.
		autoLap.setChecked2(config.getHideStatusBar());
		addItem(autoLap);
		Widget textLabel = new RulerWidget("", null, Translations.getLine(917));
		textLabel.setLeftOffset(ActionDispatcher.dp(10));
		addItem(textLabel);
		
		addItem(new RulerWidget("", null, ""));
		
		addItem(languageLabel);
		
		// Select sport on program startup
		autoPause.setChecked2(config.getSelectSportOnProgramStartup());
		addItem(autoPause);


		addItem(new RulerWidget("", null, ""));
		
		// Tracking settings
		addItem(trackingLabel);
		addItem(timeSlider);
		// These three checkboxes carry automatic lap detection, split on interval change and
		// distance lap detection.
		imperialFlag.setChecked2(config.getAutomaticLapDetection());
		altitudeFlag.setChecked2(config.getSplitOnIntervalChange());
		paceFlag.setChecked2(config.getDistanceLapDetection());

		// The stored distance is divided by 1000 and shown with two decimals and the current unit
		// label.
		distanceValue.setLabel(UnitFormat.formatDistanceTwoDecimals(config.getDistanceLapDetectionDistance() / 1000.0) + ' ' + UnitFormat.distanceUnitLabel());
		// When AppConfig.retryCount equals 4, the lap and live tracking widgets are left out of
		// the list. Their checkboxes are still preset above, so leaving writes back the values
		// they were loaded with.
		if (AppConfig.retryCount != 4) {
			addItem(new RulerWidget("", null, ""));
			addItem(distanceLabel);
			addItem(distanceHint);
			addItem(imperialFlag);
			addItem(altitudeFlag);
			addItem(paceFlag);
			addItem(distanceValue);
			addItem(new RulerWidget("", null, ""));
			addItem(liveTrackingLabel);
			addItem(liveUrlButton);
			addItem(resetUrlButton);
		}
		selectedIndex = 1;
	}

	// ============================ INHERITED ============================

	/**
	 * Invoked if an action takes place on a control value on the page.
	 * 
	 * @param component component on which an action took place
	 */
	@Override
	public final void onComponent(Component component) {
		
		// Check if default
		if (component == upButton || component == downButton) {
			
			// Forward
			super.onComponent(component);
			return;
			
		}
		
		// Check if value box
		if (component == distanceValue) {
			
			// Create dialog and wait
			PromptDialogItem dialog = new PromptDialogItem("settingsDialog:distanceLapDetectionDistance", Translations.getLine(530) + ' ' + UnitFormat.distanceUnitLabel(), UnitFormat.formatDistanceTwoDecimals(SessionController.getInstance().getTracker().getDistanceLapDetectionDistance() / 1000.0));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
			
		} else if (component == liveUrlButton) {

			// Create dialog and wait
			PromptDialogItem dialog = new PromptDialogItem("setLiveTrackingURL", Translations.getLine(337), SessionController.getInstance().getTracker().getLiveTrackingUrl());
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;

		} else if (component == resetUrlButton) {

			// Create dialog and wait
			MenuScreen dialog = new MenuScreen(2, "resetLiveTrackingURL", Translations.getLine(336), Translations.getLine(338));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;

		}
		
		// Check if imperial
		if (component == unitsImperial && unitsImperial.isChecked()) {
			
			// Enable metric, disable nautical
			unitsMetric.setChecked2(true);
			unitsNautical.setChecked2(false);
			
		}

		// Check if nautical
		if (component == unitsNautical && unitsNautical.isChecked()) {

			// Disable imperial
			unitsImperial.setChecked2(false);
			
		}

		// Check if metric
		if (component == unitsMetric && !unitsMetric.isChecked()) {

			// Disable imperial and nautical
			unitsImperial.setChecked2(false);
			unitsNautical.setChecked2(false);
			
		}
		
		// General handling
		if (component == leftButton) {
	
			// Get app configuration
			AppConfiguration config = SessionController.getInstance().getTracker();

			// Check for language change
			String newLanguage = LanguageNames.toCode(startChoice.getSelectedOption());
			// The old language is compared before the setter overwrites it, so initSettings(true)
			// runs only on a real change.
			boolean startLanguageUpdate = !newLanguage.equals(config.getTextLanguage());
			config.setTextLanguage(newLanguage);
			if (startLanguageUpdate) MainController.getInstance().initSettings(true);
			String newVoiceLanguage = LanguageNames.toCode(stopChoice.getSelectedOption());
			boolean stopLanguageUpdate = !newVoiceLanguage.equals(config.getVoiceLanguage());
			config.setVoiceLanguage(newVoiceLanguage);
			// A changed voice language restarts speech and reloads the fallback translations.
			if (stopLanguageUpdate) {
				TalkingInformationEngine.getInstance().initSpeech();
				TranslationsFallback.load();
			}

			// Units
			int modeIndex = modeChoice.getSelectedIndex();
			// Indexes 0, 1 and 2 of the three distance options map to modes 1, 2 and 3.
			UnitFormat.distanceMode = new int[] { 1, 2, 3 }[modeIndex];
			UnitFormat.speedMode = speedChoice.getSelectedIndex() == 0 ? 1 : 2;
			UnitFormat.elevationMode = unitChoice.getSelectedIndex() == 0 ? 1 : 2;
			
			// Apply tracking changes
			config.setMinRelevantPauseDurationSec((int)timeSlider.getValue());
			config.setAutomaticLapDetection(imperialFlag.isChecked());
			config.setSplitOnIntervalChange(altitudeFlag.isChecked());
			config.setDistanceLapDetection(paceFlag.isChecked());
			config.setSelectSportOnProgramStartup(autoPause.isChecked());
			
			// Update background mode
			MainController.getInstance().setBackgroundLightMode(ActivityTypes.values(3)[dataChoice.getSelectedIndex()]);
			
			// Update skin
			config.setSkin(skinChoice.getSelectedOption());
			
			// Update start delay
			config.setTrainingStartDelay((int) startDelaySlider.getValue());
			
			// Update hide status bar
			config.setHideStatusBar(autoLap.isChecked());
			
			// Save changes
			config.save();
		
			// Check if skin has changed
			String currentSkin = skinChoice.getSelectedOption();
			// Skin.folder still names the loaded skin, so a new selection that differs from it
			// needs a restart. The dialog is parented to this page's parent, so dismissing it
			// skips this page.
			if (!Skin.folder.equals(currentSkin)) {
				
				// Ask for restart
				MenuScreen restartDialog = new MenuScreen(1, "returnToParent", Translations.getLine(854), Translations.getLine(855));
				restartDialog.setParent(parent);
				ActionDispatcher.getInstance().show(restartDialog, true);
			
			} else {
				
				// Check if opened from a parent page
				if (parent != null) {
					
					// Go to settings menu
					ActionDispatcher.getInstance().show(new SettingsMenu(), true);
				
				} else {

					// Notify listener
					ActionListener listener = this.listener;
					if (listener != null) listener.onAction("", true);
					
				}
				
			}
			
			return;
			

		}

		// Default behavior; the list's own items only change their state, which leftButton saves
		if (!(component instanceof Widget)) super.onComponent(component);
	}
	
	/**
	 * Called with the entered distance text; a comma is read as a decimal point, so "2,5" parses
	 * as 2.5, and unparsable text falls back to 1.0.
	 */
	public final void applyDistance(String expression) {
		
		// Parse value
		double distance;
		try {
			distance = Double.parseDouble(expression.replace(',', '.'));
		} catch (NumberFormatException e) {
			distance = 1.0;
		}
		
		// Apply value
		AppConfiguration config = SessionController.getInstance().getTracker();
		// The factor depends on speedMode, not distanceMode. With speedMode 2 and input "5", 5000
		// / 0.621371 ≈ 8046.7 is stored. With speedMode 1 the input is simply multiplied by 1000.
		config.setDistanceLapDetectionDistance(distance * 1000.0 / (UnitFormat.speedMode != 1 ? 0.621371 : 1.0));
		// The label is rebuilt from the stored value, so it shows that value converted back rather
		// than the raw input.
		distanceValue.setLabel(UnitFormat.formatDistanceTwoDecimals(config.getDistanceLapDetectionDistance() / 1000.0) + ' ' + UnitFormat.distanceUnitLabel());
	}

	@Override
	public final boolean onKeyPress(char ch, int keyCode, boolean longClick) {
		// Back triggers the left button's action and consumes the key; without a left button the
		// base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && leftButton != null) {
			leftButton.notifyListener();
			return true;
		}
		return super.onKeyPress(ch, keyCode, longClick);
	}


}
