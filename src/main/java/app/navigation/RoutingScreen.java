/*
 * Screen that plans a route to a waypoint on a background thread, showing a progress bar, status
 * text, a dynamic-rerouting checkbox and a vehicle choice preloaded from the user profile. The
 * primary button starts a worker running run(), which saves the chosen vehicle and rerouting flag
 * back to the profile, sets the vehicle on the session's RouteLoader and calls planRoute. The
 * secondary button, or scan code 4, cancels through the loader and the cancelled flag and notifies
 * the listener. The vehicle strings and select indexes must stay in step between the constructor
 * and run().
 */
package app.navigation;

import android.support.v4.media.i_2;

import app.account.UserProfile;
import app.panel.BasePanel;
import app.select.CheckBoxWidget;
import app.select.SelectButton;
import app.session.SessionController;
import app.skin.Skin;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import app.core.ActionDispatcher;
import app.core.Component;
import app.waypoints.Waypoint;
import i18n.Translations;
import routing.RouteLoader;
import widget.TextLabel;

public final class RoutingScreen extends TextPanel implements Runnable {

   TextLabel statusLabel;
   ProgressBar progressBar = new ProgressBar();
   Waypoint target;
   Thread worker;
   /**
    * Set on the UI thread by the secondary button; run() checks it before planning and again
    * afterwards, so a late cancel suppresses both the error message and the navigator switch.
    */
   boolean cancelled;
   /**
    * Set by the worker at the start of run(), not when the thread is created.
    */
   boolean started;
   CheckBoxWidget dynamicCheck;
   SelectButton vehicleSelect;

   public RoutingScreen(Waypoint target){
      super("", Translations.getLine(618), Translations.getLine(148), Translations.getLine(88), new BasePanel());
      statusLabel = new TextLabel(Translations.getLine(619));
      dynamicCheck = new CheckBoxWidget("dynRel", Translations.getLine(620));
      // The option order fixes the indexes that the constructor and run() map to and from vehicle
      // names.
      vehicleSelect = new SelectButton( "vehicle", Translations.getLine(154), new String[]{
            Translations.getLine(621), Translations.getLine(622), Translations.getLine(787),
            Translations.getLine(788), Translations.getLine(623), Translations.getLine(786)}, 0);
      cancelled = false;
      started = false;
      this.target = target;
      screen.add(progressBar);
      screen.add(statusLabel);
      screen.setBackgroundColor(itemColor);
      UserProfile recorder = SessionController.getInstance().getRecorder();
      dynamicCheck.setChecked2(recorder.getBoolean("dynamicRerouting", false));
      dynamicCheck.setBackgroundColor(itemColor);
      screen.add(dynamicCheck);
      String vehicle = recorder.getString("vehicle", "foot");
      // An unrecognised vehicle string, or the default foot, leaves index 0.
      int selection = 0;
      if (vehicle.equals("bicycle")) {
         selection = 1;
      } else if (vehicle.equals("mountainBike")) {
         selection = 2;
      } else if (vehicle.equals("racingBike")) {
         selection = 3;
      } else if (vehicle.equals("motorcar")) {
         selection = 4;
      } else if (vehicle.equals("carShortest")) {
         selection = 5;
      }
      vehicleSelect.setSelectedIndex(selection);
      vehicleSelect.setBackgroundColor(itemColor);
      screen.add(vehicleSelect);
   }

   @Override
   public final void onComponent( Component event){
      if (event == primaryButton && !started) {
         worker = new Thread( this);
         worker.start();
         // Disabling the button keeps a second press from starting another worker.
         primaryButton.setEnabled(false);
      }
      if (event == secondaryButton) {
         // Cancelling only stops a plan once its worker exists; the screen is left with an empty
         // target in every case.
         if (started || worker != null) {
            cancelled = true;
            // The loader cancel reaches a plan already inside planRoute; the flag covers the steps
            // before and after it.
            SessionController.getInstance().getCache().getLoader().cancel();
            if (worker != null) {
               try {
                  worker.interrupt();
               } catch (Exception ignore) {
               }
            }
         }
         listener.onAction("", true);
      }
   }

   @Override
   public final void run(){
      // Set on the worker thread; the secondary button also cancels once the worker exists.
      started = true;
      RouteLoader loader = SessionController.getInstance().getCache().getLoader();
      dynamicCheck.isChecked();
      int selectedIndex = vehicleSelect.getSelectedIndex();
      String vehicle = "motorcar";
      // Index 4 has no case and keeps the motorcar default, as does any index outside 0 to 5.
      switch (selectedIndex) {
         case 0:
            vehicle = "foot";
            break;
         case 1:
            vehicle = "bicycle";
            break;
         case 2:
            vehicle = "mountainBike";
            break;
         case 3:
            vehicle = "racingBike";
            break;
         case 5:
            vehicle = "carShortest";
            break;
      }
      UserProfile recorder = SessionController.getInstance().getRecorder();
      recorder.setParameter("vehicle", vehicle);
      recorder.setParameter("dynamicRerouting", i_2.a("").append(dynamicCheck.isChecked()).toString());
      // The vehicle is saved and set on the loader before the cancel check, so a cancelled plan
      // still keeps the new choice.
      loader.setVehicle( vehicle);
      if (cancelled) {
         return;
      }
      // A null result counts as success and leads to the navigator; any other value is shown as an
      // error message. Progress is reported through progressBar.
      String error = SessionController.getInstance().getCache().planRoute(target.position, progressBar);
      if (!cancelled) {
         if (error != null) {
            ActionDispatcher.getInstance().showMessage(Translations.getLine(618),
                  Translations.getLine(628) + " " + error);
         } else if (listener != null) {
            listener.onAction("navigatorScreen", true);
         }
      }
   }

   @Override
   public final boolean onKeyPress( char keyCode, int scanCode, boolean symbol){
      // Scan code 23 toggles the rerouting checkbox, 21 and 22 are consumed with no effect, and 4
      // acts as the secondary button when one exists; other keys go to TextPanel.
      if (scanCode == 23) {
         dynamicCheck.setChecked2(!dynamicCheck.isChecked());
         return true;
      }
      if (scanCode == 21 || scanCode == 22) {
         return true;
      }
      if (scanCode == 4) {
         if (secondaryButton != null) {
            secondaryButton.notifyListener();
            return true;
         }
      }
      return super.onKeyPress(keyCode, scanCode, symbol);
   }

   @Override
   public final void layout( int x, int y, int width, int height){
      super.layout( x, y, width, height);
      // Example with dp(1)=1, screen top 0 and height 400: the label gets height 321, the bar
      // starts at 321 with height 30, the select at 354 and the checkbox at 377, ending at 397.
      int mult = ActionDispatcher.dp(3);
      int delta = ActionDispatcher.dp(70);
      int top = screen.getTop() + screen.getHeight() - delta;
      statusLabel.layout( screen.getX() + mult, screen.getTop(), screen.getWidth() - mult * 2, screen.getHeight() - delta - mult * 3);
      progressBar.layout( screen.getX() + mult, top - mult * 3, screen.getWidth() - mult * 2, ActionDispatcher.dp(30));
      vehicleSelect.layout( screen.getX() + mult, progressBar.getTop() + progressBar.getHeight() + mult, screen.getWidth() - mult * 2, ActionDispatcher.dp(20));
      dynamicCheck.layout( screen.getX() + mult, vehicleSelect.getTop() + vehicleSelect.getHeight() + mult, screen.getWidth() - mult * 2, ActionDispatcher.dp(20));
   }

}
