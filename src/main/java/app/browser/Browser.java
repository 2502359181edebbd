package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an address in the app's own HTML viewer or in the system browser.
 */
public final class Browser {
	static Context context;

	public static void setContext(Context appContext) {
		context = appContext;
	}

	/**
	 * The viewer loads files as they are and other addresses as data + "?" + type, so the query
	 * of such an address travels as the type. Nothing happens before setContext.
	 */
	public static void open(String url, boolean inApp) {
		Context c = context;
		if (c == null) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (inApp) {
			intent.setClassName(c, "de.alsanor.framework.rungps.coreuv.gui.android.HTMLViewerActivity");
			int query = url.indexOf('?');
			if (!url.startsWith("file:")) {
				intent.setDataAndType(Uri.parse(query < 0 ? url : url.substring(0, query)),
						query < 0 ? "" : url.substring(query + 1));
			}
		}
		if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}
}
