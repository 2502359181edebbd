package app.settings3;

import android.view.KeyEvent;
import app.dialog.PromptDialogItem;
import app.metrics.MetricBase;
import app.metrics.MetricRegistry;
import app.metricselect.MetricSelectScreen;
import app.notification.pages.RunNotificationManager;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import app.settings.AppConfiguration;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearAppConnector;
import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearSyncManager;
import i18n.Translations;
import app.util.UnitFormat;
import watchface.listener.ActionListener;
import app.core.ActionDispatcher;
import app.core.Component;

/**
 * Android Wear settings. Checkbox and selector states reach the configuration only through
 * saveSettings, which runs before every subscreen and on leaving.
 */
public final class AndroidWearConfigMenu extends PagedListView implements ActionListener
{
	public AndroidWearConfigMenu()
	{
		super("androidWearConfig", "Android Wear", "-", Translations.getLine(148), null);		
		SessionController sc = SessionController.getInstance();

		AppConfiguration conf = sc.getTracker();

		RulerWidget helpLabel = new RulerWidget("", null, "Run.GPS for Wear App:");
		helpLabel.setTextStyle(1);
		addItem(helpLabel);
		
		// Each checkbox starts from the stored configuration value.
		useApp.setChecked2(conf.getUseAndroidWearApp());
		addItem(useApp);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(641, new StringBuilder(), ":")));
		notificationLabel.setChecked2(conf.getUseHeartRateFromAndroidWear());
		addItem(notificationLabel);
		RulerWidget ll = new RulerWidget("", null, Translations.getLine(884));
		ll.setLeftOffset(ActionDispatcher.dp(10));
		addItem(ll);
		
		updateLabel.setChecked2(conf.getUseHeartRateFromAndroidWearInBackground());
		updateLabel.setLeftOffset(ActionDispatcher.dp(10));
		addItem(updateLabel);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(699, new StringBuilder(), ":")));
		appLabel.setChecked2(conf.getKeepScreenOnAndroidWear());
		addItem(appLabel);
		RulerWidget ll2 = new RulerWidget("", null, Translations.getLine(917));
		ll2.setLeftOffset(ActionDispatcher.dp(10));
		addItem(ll2);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(919, new StringBuilder(), ":")));
		screenLabel.setChecked2(conf.getDoAndroidWearNotificationUpdates()); 
		addItem(screenLabel);
		RulerWidget ll3 = new RulerWidget("", null, Translations.getLine(914));
		ll3.setLeftOffset(ActionDispatcher.dp(10));
		addItem(ll3);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(923, new StringBuilder(), ":")));
		swimLaneLength.setLabel(Translations.getLine(921)+": "+UnitFormat.formatElevation(conf.getSwimLaneLength())+" "+UnitFormat.elevationUnitLabel());
		addItem(swimLaneLength);

		// x counts 1..3 within a group. Every third entry opens a new group headed i/3+1, e.g. i
		// 0..2 is group 1 and i 3 is group 2. With 21 entries this gives 7 groups.
		int x = 3;
		for(int i=0; i<displayScreens.length; ++i)
		{
			if(x == 3)
			{
				addItem(new RulerWidget("", null, ""));
				addItem(new RulerWidget("", null, Translations.getLine(576)+" "+((i / 3) + 1)+":"));
				x = 0;
			}
			++x;
			
			String metricName = connector.getDisplayMetric(i);
			
			MetricBase metricDefinition = deviceRegistry.getDefinitionOrDefault(metricName);
			
			// The id is "androidWearDisplay" plus the index i. setDisplayConfig reads the index
			// back from character 18, the length of that prefix.
			addItem(new Widget("androidWearDisplay" + i, null, "<" + x + ": " + metricDefinition.getLabel()
					+ ">"));
		}
		
		addItem(new RulerWidget("", null, ""));
		addItem(connectorButton);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, ""));
		RulerWidget srl = new RulerWidget("", null, Translations.getLine(885));
		srl.setTextStyle(1);
		addItem(srl);
		addItem(new RulerWidget("", null, Translations.getLine(886)));
		useNotifications.setChecked2(conf.getUseAndroidWearNotifications());
		addItem(useNotifications);
		// Every option must be an integer string, because saveSettings parses the selection with
		// parseInt.
		String [] frequencyOptions = {"1", "2", "5", "10", "20", "30", "60", "120"};
		updateFrequency = new SelectButton("androidWearUpdateFrequ", TrackColors.appendColorName(122, new StringBuilder(), " (sec)"), frequencyOptions, 0);
		// The stored frequency is matched as text against the options.
		updateFrequency.selectOption(""+conf.getAndroidWearUpdateFrequency());
		addItem(updateFrequency);
		
		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(535, new StringBuilder(), ":")));
		RunNotificationManager runNotificationManager = RunNotificationManager.getInstance();
		displayChoice = new SelectButton("androidWearDisplay", Translations.getLine(397),
				runNotificationManager.getPageLabels(),
				runNotificationManager.getCurrentIndex());		
		addItem(displayChoice);
		addItem(showScreens);
	}
	
	CheckBoxWidget useNotifications = new CheckBoxWidget("useNotifications", 
			Translations.getLine(713));
	CheckBoxWidget useApp = new CheckBoxWidget("useApp", 
			Translations.getLine(713));
	Widget swimLaneLength = new Widget("swimLaneLength", null, "< >");
	Widget showScreens = new Widget("showScreens", null, 
			TrackColors.appendColorName(690, android.support.v4.media.i_2.a("<"), ">"));
	Widget[] displayScreens = new Widget[21];
	SelectButton updateFrequency;
	SelectButton displayChoice;
	CheckBoxWidget notificationLabel = new CheckBoxWidget("",
			Translations.getLine(883));
	CheckBoxWidget updateLabel = new CheckBoxWidget("",
			Translations.getLine(918));
	CheckBoxWidget screenLabel = new CheckBoxWidget("",
			Translations.getLine(913));
	CheckBoxWidget appLabel = new CheckBoxWidget("",
			Translations.getLine(700));
	Widget connectorButton = new Widget("",
		null,TrackColors.appendColorName(570, android.support.v4.media.i_2.a("<"), ">"));

	WearAppConnector connector = WearAppConnector.getInstance();
	MetricRegistry deviceRegistry = MetricRegistry.getInstance();
	
	public static void setDisplayConfig(String selOption, String cmd)
	{
		// Skips the 18-character "androidWearDisplay" prefix, e.g. "androidWearDisplay5" gives 5.
		// parseInt throws NumberFormatException when the rest is not a number.
		int pos = Integer.parseInt(selOption.substring(18));
		WearAppConnector connector = WearAppConnector.getInstance();
		connector.setDisplayMetric(pos, cmd);
	}

	/**
	 * Writes every control back, persists the configuration, and then tells the watch side that
	 * the settings changed.
	 */
	final void saveSettings()
	{
		AppConfiguration conf = SessionController.getInstance().getTracker();
		conf.setAndroidWearUpdateFrequency(Integer.parseInt(updateFrequency.getSelectedOption()));
		RunNotificationManager.getInstance().selectPage(displayChoice.getSelectedOption());
		conf.setUseAndroidWearNotifications(useNotifications.isChecked());
		conf.setUseAndroidWearApp(useApp.isChecked());
		
		conf.setUseHeartRateFromAndroidWear(notificationLabel.isChecked());
		conf.setDoAndroidWearNotificationUpdates(screenLabel.isChecked());
		conf.setUseHeartRateFromAndroidWearInBackground(updateLabel.isChecked());
		conf.setKeepScreenOnAndroidWear(appLabel.isChecked());
		conf.save();
		WearSyncManager.resetConfigSent();
	}

	@Override
	public final void onAction(String callbackCommand, boolean yes)
	{
		if(yes)
		{
			// Expects "setSwimLaneLength:<value>". Any other command only redisplays the screen.
			String[] parts = UnitFormat.split(callbackCommand, ':');
			if(parts.length == 2 && "setSwimLaneLength".equals(parts[0]))
			{
				// A comma is accepted as the decimal separator, e.g. "25,5" gives 25.5. Zero,
				// negative or unparsable input is ignored.
				double newLength = UnitFormat.parseDoubleOrZero(parts[1].replace(',', '.'));
				if(newLength > 0)
				{
					// stored in meters, entered in the current elevation unit
					SessionController.getInstance().getTracker().setSwimLaneLength(UnitFormat.elevationMode == 2 ? newLength / 3.280948 : newLength);
					swimLaneLength.setLabel(Translations.getLine(921)+": "+UnitFormat.formatElevation(SessionController.getInstance().getTracker().getSwimLaneLength())+" "+UnitFormat.elevationUnitLabel());
					WearSyncManager.resetConfigSent();
				}
			}
		}
		// The screen is shown again whether or not the prompt was confirmed.
		ActionDispatcher.getInstance().show(this, true);
	}

	@Override
	public final void onComponent(Component w)
	{
		// Checkboxes keep their own state, which saveSettings reads later.
		if(w instanceof CheckBoxWidget) return;
		if(w == swimLaneLength)
		{
			// Saving first keeps pending checkbox and selector changes when the prompt takes over
			// the screen.
			saveSettings();
			String title = Translations.getLine(921)+" ("+UnitFormat.elevationUnitLabel()+")";
			String value = UnitFormat.formatElevation(SessionController.getInstance().getTracker().getSwimLaneLength());
			Translations.getLine(148);
			app.ui.Widget l = new PromptDialogItem("setSwimLaneLength", title, value);
			ActionDispatcher.getInstance().show(l, true);
			// The listener is set after showing the prompt. Its answer arrives in onAction.
			l.setListener(this);
			return;
		}
		if(w == showScreens)
		{
			saveSettings();
			RunNotificationManager runNotificationManager = RunNotificationManager.getInstance();
			MenuScreen m = new MenuScreen(1, "returnToParent", Translations.getLine(690), runNotificationManager.getSummaryText());
			m.setParent(this);
			ActionDispatcher.getInstance().show(m, true);
			return;
		}
		if(w == connectorButton)
		{
			saveSettings();
			connector.openConfiguration();
			MenuScreen m = new MenuScreen(1, "showAndroidWearConfigurationDialog", Translations.getLine(570), Translations.getLine(570)+": "+ Translations.getLine(148));
			m.setParent(this);
			ActionDispatcher.getInstance().show(m, true);
			return;
		}
		if((w instanceof Widget) && w.getId().startsWith("androidWearDisplay"))
		{
			saveSettings();
			// The whole id is passed on, and the slot index is later parsed from it by
			// setDisplayConfig.
			String metricIndex = w.getId();
			app.ui.Widget dialog = new MetricSelectScreen(metricIndex, true);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);		
			return;
		}
		// These two save first and then fall through to the default handling.
		if(w == leftButton || w == displayChoice)
			saveSettings();
		super.onComponent(w);
	}
	
	@Override
	public final boolean onKeyPress(char character, int keyCode, boolean longPress)
	{
		// Back behaves like the left button, so settings are saved on that path too.
		if (keyCode == KeyEvent.KEYCODE_BACK && leftButton != null)
		{
			leftButton.notifyListener();
			return true;
		}
		return super.onKeyPress(character, keyCode, longPress);
	}
	
}
