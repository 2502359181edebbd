/*
 * Edits one ANT sensor. configure fills an AntSensor with address, name and type and adds the
 * title and name rows, while onDraw refreshes the status rows on every draw. The left button
 * stores the sensor in the settings before returning to HrmConfigScreen, and the delete button
 * opens a two-button confirmation that carries the sensor as its value.
 */
package app.settings3;

import android.graphics.Canvas;
import app.zalreto.ReportFormat;
import app.zalreto.SensorKind;
import app.devices.DeviceEditor;
import app.select.RulerWidget;
import app.select.Widget;
import app.sensors.AntSensor;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

public final class AntConfigMenu extends PagedListView implements DeviceEditor
{
	public AntConfigMenu()
	{
		super("", Translations.getLine(905), "-", Translations.getLine(148), null);
	}

	/**
	 * Must run before the left button is pressed for the sensor to be stored. Enum.valueOf throws
	 * IllegalArgumentException if _type is not a SensorKind constant name.
	 */
	public final void configure(String address, String name, String _type)
	{
		deviceChanged = true;
		SensorKind type = SensorKind.valueOf(_type);
		antDevice.setAddress(address);
		antDevice.setName(name);
		antDevice.setType(type);
		addItem(titleLabel);
		String[] typeNames = new String[SensorKind.values().length];
		int i = 0; 
		for(SensorKind st: SensorKind.values())
			typeNames[i++] = st.toString();
		titleLabel.setLabel(Translations.getLine(888) + ": " + _type);
		addItem(statusLabel);
		StringBuilder builder = new StringBuilder();
		ReportFormat.appendLocalized(905, builder, ": ");
		statusLabel.setLabel(builder.append(antDevice.getName()).toString());
	}

	RulerWidget titleLabel = new RulerWidget("", null, Translations.getLine(887));
	RulerWidget statusLabel = new RulerWidget("", null, "");
	RulerWidget batteryLabel = new RulerWidget("", null, "");
	RulerWidget redballLabel = new RulerWidget("redball", null, "");

	AntSensor antDevice = new AntSensor();
	Widget deleteButton = new Widget("deleteANTDevice",
		"del", TrackColors.appendColorName(133, android.support.v4.media.i_2.a("<"), ">"));

	@Override
	public final void onComponent(Component w)
	{
		if(w == leftButton)
		{
			// Stores the sensor only if configure ran; otherwise the screen just returns.
			if(deviceChanged) SessionController.getInstance().getSettings().addAntDevice(antDevice);
			ActionDispatcher.getInstance().show(new HrmConfigScreen(), true);
			return;
		}

		if(w == deleteButton)
		{
			MenuScreen ms = new MenuScreen(2,
				"removeANTDevice", Translations.getLine(133), Translations.getLine(82));
			// The confirmation gets a fresh HrmConfigScreen as parent and the sensor as its value.
			ms.setParent(new HrmConfigScreen());
			ms.setValue(antDevice);
			ActionDispatcher.getInstance().show(ms, true);
			return;
		}

		super.onComponent(w);
	}

	@Override
	public final void onDraw(Canvas c)
	{
		if(antDevice.getType() != null)
		{
			int v = antDevice.getType().getSampleCount();
			batteryLabel.setLabel(Translations.getLine(396) + ": " + v + "%");
		}
		StringBuilder builder = new StringBuilder();
		ReportFormat.appendLocalized(455, builder, ": ");
		// The connection text uses translation 851 when the sensor is connected and 405 otherwise.
		redballLabel.setLabel(builder.append(
				Translations.getLine( antDevice.isConnected() ? 851 : 405 )).toString());
		super.onDraw(c);
	}

	/**
	 * Set to true in configure, and it gates storing on the left button.
	 */
	boolean deviceChanged = false;
}
