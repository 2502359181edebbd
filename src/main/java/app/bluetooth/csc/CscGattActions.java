/*
 * Fills the five inherited LabelSet fields with fixed strings in the constructor, one for each
 * GATT event: connected, disconnected, services discovered and data available, plus one data extra
 * key.
 */
package app.bluetooth.csc;

import app.bluetooth.LabelSet;

public final class CscGattActions extends LabelSet {

	public CscGattActions() {
		title = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_CONNECTED";
		subtitle = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_DISCONNECTED";
		summary = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_GATT_SERVICES_DISCOVERED";
		detail = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.ACTION_DATA_AVAILABLE";
		note = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc.EXTRA_DATA";
	}
}
