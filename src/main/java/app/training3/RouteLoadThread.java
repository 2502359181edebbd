/*
 * Builds the route details dialog on its own thread and passes it to the dispatcher.
 * RouteSelectMenu starts it after showing a progress dialog; the thread reads that menu's mode
 * checkbox when it runs.
 */
package app.training3;

import app.core.ActionDispatcher;

final class RouteLoadThread extends Thread {
    RouteLoadThread(RouteSelectMenu menu, String routeName)
    {
        this.menu = menu;
        this.routeName = routeName;
    }
    
    final RouteSelectMenu menu;
    final String routeName;
    
    @Override
    public final void run()
    {
        RouteDetailsDialog dialog = new RouteDetailsDialog(
        		routeName, menu.modeItem.isChecked());

        ActionDispatcher.getInstance().show(dialog, true);        
    }

}
