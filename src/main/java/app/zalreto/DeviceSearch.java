/*
 * Runs an ANT+ multi-device search for cadence, heart-rate, speed and combined speed-and-cadence
 * sensors while a progress message is shown. SearchResultListener adds each found result to
 * results and updates the progress text. A SearchTimeoutTask posted on a Handler decides when to
 * stop, and showResults closes the search. It then lists the results that are not already
 * connected, not already registered and of a supported type, or shows a no-devices message.
 */
package app.zalreto;

import android.content.Context;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch$SearchCallbacks;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import app.dialog.ProgressDialogHelper;
import app.select.Widget;
import app.sensors.AntSensorList;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.core.ActionDispatcher;
import i18n.Translations;

import java.util.ArrayList;
import java.util.EnumSet;

public final class DeviceSearch {
	
	/**
	 * Raw search results in the order they were found. It is shared with the listener and the
	 * timeout tasks.
	 */
	ArrayList results = new ArrayList();
	
	Context context;
	
	MultiDeviceSearch search;
	
	private MultiDeviceSearch$SearchCallbacks callbacks = new SearchResultListener(this);
	
	AntSensorList knownDevices;
	
	/**
	 * The list always opens with an entry whose id is "_none_:_none_", followed by the found
	 * devices.
	 */
	static void showResults(DeviceSearch search, String caller) {
		
		search.search.close();
		ProgressDialogHelper.dismissProgress();
		
		if (search.results.size() > 0) {
			
			PagedListView dialog = new PagedListView(
					caller, Translations.getLine(822),
					null, Translations.getLine(73), null
					);
			
			Widget deviceItem = new Widget(
				"_none_:_none_", null,
				TrackColors.appendColorName(807, android.support.v4.media.i_2.a(" -- "), " --")
				);
			
			dialog.addItem(deviceItem);
			
			for (MultiDeviceSearch$MultiDeviceSearchResult r : (ArrayList<MultiDeviceSearch$MultiDeviceSearchResult>)search.results) {

				// Results that are already connected or already registered are skipped, so only
				// new sensors are offered.
				if (r.isAlreadyConnected())
					continue;
				
				String name = r.getDeviceDisplayName();
				String mac = String.valueOf(r.getAntDeviceNumber());
				
				if (search.knownDevices.findByAddress(mac) != null)
					continue;

				SensorKind type;

				switch (r.getAntDeviceType()) {

					case BIKE_CADENCE:

						type = SensorKind.cadence;

						break;

					case BIKE_SPDCAD:

						type = SensorKind.speedAndCadence;

						break;

					case BIKE_SPD:

						type = SensorKind.speed;

						break;

					case HEARTRATE:

						type = SensorKind.heartRate;

						break;

					// Any other device type gets no kind and is skipped below.
					default:

						type = null;

				}
				
				if (type == null)
					continue;

				String deviceName;

				// Without a display name, the device number is used as the label.
				if (name != null)
					deviceName = name;
				else
					deviceName = mac;
				
				// Item id is name:number:kind, with colons inside each part escaped as "&colon;".
				// For example, name "HR:1", number 123 and kind heartRate give
				// "HR&colon;1:123:heartRate".
				Widget device = new Widget(
					deviceName.replace(":", "&colon;") + 
						":" + mac.replace(":", "&colon;") +
						":" + type,
					null,
					deviceName + " (" + type + ')'
					);

				dialog.addItem(device);

			}
			
			ActionDispatcher.getInstance().show(dialog, true);
			
		} else {
			
			// When nothing was found, a message is shown instead, with "$t" in its text replaced
			// by "ANT+".
			ActionDispatcher.getInstance().showMessage(
				"hrmConfigDialog", Translations.getLine(905),
				Translations.getLine(823).replace("$t", "ANT+")
				);
			
		}
		
	}
	
	public DeviceSearch(Context ctx, AntSensorList devices) {
		
		context = ctx;
		
		knownDevices = devices;
		
	}
	
	/**
	 * Clears results from any earlier run and shows a count of 0. The first timeout fires 4000 ms
	 * later. The no-argument Handler binds to the calling thread's Looper, so that thread must
	 * have one.
	 */
	public final void start() {
		
		results.clear();
		
		ProgressDialogHelper.showProgressMessage(
			Translations.getLine(906)
				+ " (0 " + Translations.getLine(847) + ")"
			);
		
		Handler handler = new Handler();
		
		handler.postDelayed(new SearchTimeoutTask(this, handler), 4000L);
		
		search = new MultiDeviceSearch(
			context,
			EnumSet
				.of(
					DeviceType.BIKE_CADENCE, DeviceType.HEARTRATE,
					DeviceType.BIKE_SPDCAD, DeviceType.BIKE_SPD),
			callbacks
			);
		
	}
	
}
