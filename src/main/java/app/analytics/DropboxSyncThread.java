/*
 * Thread that hands the fixed service name "Dropbox" and the given context to
 * BackupUploader.start, discarding any exception so the thread ends quietly.
 */
package app.analytics;

import android.content.Context;

import app.welsanix.BackupUploader;

public final class DropboxSyncThread extends Thread {
    private Context context;
    private String serviceName;

    public DropboxSyncThread(Context context) {
        this.context = context;
        this.serviceName = "Dropbox";
    }

    @Override
    public final void run() {
        try {
            BackupUploader.start(serviceName, context);
        } catch (Exception ex) {
        }
    }
}
