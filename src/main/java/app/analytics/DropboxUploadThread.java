/*
 * Thread whose run counts one "upload" call for "Dropbox" in the stats singleton, passing its
 * context, which may also schedule or trigger a stats flush.
 */
package app.analytics;

import android.content.Context;

public final class DropboxUploadThread extends Thread {
    private Context context;
    private String service;
    private String action;

    public DropboxUploadThread(Context context) {
        this.context = context;
        this.action = "upload";
        this.service = "Dropbox";
    }

    @Override
    public final void run() {
        StatsClient.getInstance().countCall(context, service, action);
    }
}
