/*
 * Search callbacks for DeviceSearch. Each found device is added to the owner's results, and the
 * progress text is rebuilt with the running count and a comma-separated list of all display names
 * found so far. The start and stop callbacks do nothing.
 */
package app.zalreto;

import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch$RssiSupport;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch$SearchCallbacks;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import app.dialog.ProgressDialogHelper;
import i18n.Translations;

import java.util.ArrayList;

final class SearchResultListener implements MultiDeviceSearch$SearchCallbacks {
	
	final DeviceSearch owner;
	
	@Override
	public final void onDeviceFound(MultiDeviceSearch$MultiDeviceSearchResult result) {
		
		owner.results.add(result);

		StringBuilder sb = new StringBuilder();
		
		// The text takes the form "<searching> (N <found>: A, B)", where the bracketed words are
		// translated lines.
		ReportFormat.appendLocalized(906, sb, " (");
		
		sb.append(owner.results.size()).append(' ').append(Translations.getLine(847)).append(": ");

		DeviceSearch owner1 = owner;
		
		String foundNames = "";
		
		if (owner1.results != null && !(owner1.results.isEmpty())) {
			
			String joined = new String();
			
			// Each name is appended with a trailing ", ".
			for (MultiDeviceSearch$MultiDeviceSearchResult device : (ArrayList<MultiDeviceSearch$MultiDeviceSearchResult>)owner1.results)
				joined = android.support.v4.media.i_2.a(joined).append(device.getDeviceDisplayName()).append(", ").toString();
			
			// Removes the final ", ", so "A, B, " becomes "A, B". The non-empty check above keeps
			// the length at 2 or more.
			foundNames = joined.substring(0, joined.length() - 2);
			
		}
		
		ProgressDialogHelper.updateProgressMessage(sb.append(foundNames).append(")").toString());
		
	}
	
	SearchResultListener(DeviceSearch owner1) {
		
		owner = owner1;
		
	}
	
	@Override
	public final void onSearchStarted(MultiDeviceSearch$RssiSupport rssiSupport) {
	}
	
	@Override
	public final void onSearchStopped(RequestAccessResult result) {
	}
	
}
