/*
 * Sets the five inherited LabelSet text fields to fixed action and extra names used for the
 * oximeter's connection, service-discovery and data events.
 */
package oximeter;

import app.bluetooth.LabelSet;

public final class OximeterActions
extends LabelSet
{
	public OximeterActions()
	{
		title = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_CONNECTED";
		subtitle = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_DISCONNECTED";
		summary = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_GATT_SERVICES_DISCOVERED";
		detail = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.ACTION_DATA_AVAILABLE";
		note = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter.EXTRA_DATA";
	}
}
