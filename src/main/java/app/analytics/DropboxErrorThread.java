/*
 * Thread whose run records one error for the fixed "Dropbox" service and "upload" action in the
 * shared stats singleton.
 */
package app.analytics;

public final class DropboxErrorThread extends Thread {
    private String action;
    private String service;

    public DropboxErrorThread() {
        this.action = "upload";
        this.service = "Dropbox";
    }

    @Override
    public final void run() {
        StatsClient.getInstance().countError(service, action);
    }
}
