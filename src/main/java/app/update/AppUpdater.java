/*
 * Starts its own thread, named updater, on construction. That thread calls updateMain on the
 * target, cast to MainController, about every 950 ms until AppConfig.debugEnabled becomes true.
 */
package app.update;

import android.os.Looper;
import android.util.Log;

import app.main.MainController;
import config.AppConfig;

public final class AppUpdater implements Runnable {

   UpdateTarget target;

   public AppUpdater( UpdateTarget target){
      this.target = target;
      Thread t = new Thread( this);
      t.setName( "updater");
      t.start();
   }

   @Override
   public final void run(){
      Log.d( AppConfig.appName, "AppUpdater starting");
      Looper.prepare();
      // Reset first so the loop runs at least once; setting it true elsewhere stops the thread
      // after its current sleep.
      AppConfig.debugEnabled = false;
      // polls the target until the flag is set elsewhere
      while (!AppConfig.debugEnabled) {
         try {
            ((MainController) target).updateMain();
         } catch (Exception ignore) {
         }
         try {
            Thread.sleep( 950);
         } catch (InterruptedException ignore) {
            System.out.print( "why?");
         }
      }
      Log.d( AppConfig.appName, "AppUpdater shutting down");
   }
}
