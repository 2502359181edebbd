package hr;

import app.bluetooth.LabelSet;

/**
 * The generic LabelSet fields carry the heart rate service's connected, disconnected,
 * services-discovered and data-available action names, plus the data extra key.
 */
public final class HeartRateActions
extends LabelSet
{
	public HeartRateActions()
	{
		title = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_CONNECTED";
		subtitle = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_DISCONNECTED";
		summary = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_GATT_SERVICES_DISCOVERED";
		detail = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_DATA_AVAILABLE";
		note = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.EXTRA_DATA";
	}
}
