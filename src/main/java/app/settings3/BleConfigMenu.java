package app.settings3;

import android.graphics.Canvas;
import app.zalreto.ReportFormat;
import app.devices.DeviceEditor;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import sensors.BleSensor;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import hrm.bluetooth.BleClient;
import hrm.bluetooth.SensorType;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

/**
 * Editor for one BLE sensor. The sensor is stored only when leaving through the left button after
 * configure has run.
 */
public final class BleConfigMenu extends PagedListView implements DeviceEditor
{
	public BleConfigMenu()
	{
		super("", Translations.getLine(820), "-", Translations.getLine(148), null);
	}

	public final void configure(String deviceAddress, String deviceName)
	{
		// Marks the sensor as changed so that leaving the screen saves it.
		deviceChanged = true;
		sensor.setAddress(deviceAddress);
		sensor.setName(deviceName);
		addItem(selectedLabel);
		selectedLabel.setLabel(sensor.getName());
		selectedLabel.setTextStyle(1);
		addItem(typeLabel);
		// The option order follows SensorType.values(), and the first entry is selected initially.
		String[] typeNames = new String[SensorType.values().length];
		int i = 0; 
		for(SensorType st: SensorType.values())
			typeNames[i++] = BleClient.getSensorName(st);
		deviceTypeSelect = new SelectButton("deviceTypeSelect", 
				Translations.getLine(888), typeNames, 0);
		addItem(deviceTypeSelect);
		deviceTypeSelect.selectOption(sensor.getType().toString());
	}

	RulerWidget typeLabel = new RulerWidget("", null, 
			TrackColors.appendColorName(887, new StringBuilder(), ":"));
	RulerWidget selectedLabel = new RulerWidget("", null, "");
	RulerWidget statusLabel = new RulerWidget("", null, "");
	RulerWidget bleDevice = new RulerWidget("redball", null, "");
	BleSensor sensor = new BleSensor();
	SelectButton deviceTypeSelect;
	Widget deleteButton = new Widget("deleteBLEDevice",
		"del", TrackColors.appendColorName(133, android.support.v4.media.i_2.a("<"), ">"));
	
	@Override
	public final void onComponent(Component w)
	{
		if(w == leftButton)
		{
			if(deviceChanged)
			{
				// map the selected type name back to its sensor type, heart rate if none matches
				String selected = deviceTypeSelect.getSelectedOption();
				SensorType type = SensorType.heartRate;
				// Compares against the first 6 sensorNames and maps position i to values()[i].
				// sensorNames must therefore follow the SensorType declaration order, and both need
				// at least 6 entries. Heart rate is used when nothing matches.
				for(int i = 0; i < 6; i++)
				{
					if(selected.equals(BleClient.sensorNames[i]))
					{
						type = SensorType.values()[i];
						break;
					}
				}
				sensor.setType(type);
				// Saving depends on deviceChanged, so this runs only after configure.
				SessionController.getInstance().getSettings().addBleDevice(sensor);
			}
			ActionDispatcher.getInstance().show(new HrmConfigScreen(), true);
			return;
		}

		if(w == deleteButton)
		{
			// Nothing is deleted here. The confirmation screen carries the sensor as its tag and
			// the "removeBLEDevice" command, then returns to a fresh HrmConfigScreen.
			MenuScreen ms = new MenuScreen(2,
				"removeBLEDevice", Translations.getLine(133), Translations.getLine(82));
			ms.setParent(new HrmConfigScreen());
			ms.setValue(sensor);
			ActionDispatcher.getInstance().show(ms, true);
			return;
		}

		super.onComponent(w);
	}

	@Override
	public final void onDraw(Canvas c)
	{
		// The battery level is shown only once a device object exists. Otherwise the label keeps
		// its last text.
		if(sensor.getDevice() != null)
		{
			int v = sensor.getDevice().getBattery();
			statusLabel.setLabel(Translations.getLine(396) + ": " + v + "%");
		}
		StringBuilder builder = new StringBuilder();
		ReportFormat.appendLocalized(455, builder, ": ");
		// Connection state is re-read on every draw.
		bleDevice.setLabel(builder.append(
				Translations.getLine( sensor.isConnected() ? 851 : 405 )).toString());
		super.onDraw(c);
	}

	boolean deviceChanged = false;
	
}
