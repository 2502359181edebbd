package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

import com.google.android.gms.wearable.DataMap;

import app.metrics.MetricBase;
import app.metrics.MetricRegistry;
import app.session.SessionController;

/**
 * The phone's view of the watch app: whether it is connected and running, and which metric each
 * of its 21 display fields (7 screens of 3) shows. The choice is kept in the user profile under
 * "androidWearDisplay0" to "androidWearDisplay20"; WearSyncManager sends it with the configuration
 * and the current values with each data update.
 */
public final class WearAppConnector
	{
	private static final int FIELDS = 21;
	private static final WearAppConnector instance = new WearAppConnector();

	public boolean appConnected = false;
	public boolean appRunning = false;

	public static WearAppConnector getInstance()
		{
		return instance;
		}

	/**
	 * Null for a field never chosen; the metric registry shows its default metric there.
	 */
	public final String getDisplayMetric(int field)
		{
		return SessionController.getInstance().getRecorder().getString("androidWearDisplay" + field, null);
		}

	/**
	 * The watch gets the new choice with the next configuration update.
	 */
	public final void setDisplayMetric(int field, String metric)
		{
		SessionController.getInstance().getRecorder().setParameter("androidWearDisplay" + field, metric);
		WearSyncManager.resetConfigSent();
		}

	/**
	 * Sends the configuration again with the next update, e.g. to a watch app that was just
	 * installed.
	 */
	public final void openConfiguration()
		{
		WearSyncManager.resetConfigSent();
		}

	/**
	 * Something is sent only while the watch app has announced itself.
	 */
	public final boolean isReady()
		{
		return appConnected || appRunning;
		}

	/**
	 * Per field: the metric id and its label, under "de.alsanor.key.displayMetric<n>" and
	 * "de.alsanor.key.displayLabel<n>".
	 */
	public final void putConfiguration(DataMap dataMap)
		{
		for(int i = 0; i < FIELDS; i++)
			{
			MetricBase metric = MetricRegistry.getInstance().getDefinitionOrDefault(getDisplayMetric(i));
			dataMap.putString("de.alsanor.key.displayMetric" + i, metric.getName());
			dataMap.putString("de.alsanor.key.displayLabel" + i, metric.getLabel());
			}
		}

	/**
	 * Per field: the metric's current value and unit, under "de.alsanor.key.displayValue<n>" and
	 * "de.alsanor.key.displayUnit<n>".
	 */
	public final void putData(DataMap dataMap)
		{
		for(int i = 0; i < FIELDS; i++)
			{
			MetricBase metric = MetricRegistry.getInstance().getDefinitionOrDefault(getDisplayMetric(i));
			dataMap.putString("de.alsanor.key.displayValue" + i, metric.getValue());
			dataMap.putString("de.alsanor.key.displayUnit" + i, metric.getUnitText());
			}
		}
	}
