/*
 * Action menu for one saved interval file in the intervals directory, named by the string passed
 * in. Choosing the interval copies its .iml file over _current_.iml, reloads the session analytics
 * and returns to IntervalTrainingDialog. Deleting removes the file and also returns there. A
 * failure in either action shows an error message and stays on this screen. The left button and
 * the back key go straight back to the dialog.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.text.TextFormat;
import app.training.IntervalTraining;
import app.ui.PagedListView;
import app.util.FileUtils;
import i18n.Translations;
import java.io.File;

public final class IntervalScreen extends PagedListView {

    /**
     * Base file name without extension; paths add the directory and ".iml", so "warmup" maps to
     * warmup.iml in the intervals directory.
     */
    String intervalName;
    
    // menu
    Widget itvlButton;
    Widget deleteButton;
    
    public IntervalScreen(String intervalName) {
        super("", intervalName, "-", Translations.getLine(88), null);
        
        this.intervalName = intervalName;
        
        String s = TextFormat.appendLocalized(108, new StringBuilder(), ':');
        addItem(new RulerWidget("", null, s));
        
        // Both widgets have empty ids, so onComponent matches them by reference through these
        // fields.
        addItem(itvlButton = new Widget("", "itvl", Translations.getLine(573)));
        addItem(deleteButton = new Widget("", "del", Translations.getLine(133)));
    }

    @Override
    public final void onComponent(Component component) 
    {
        if (component == itvlButton) {
            final String intervalName = this.intervalName;
            final String intervalDir = IntervalTraining.getIntervalsDirectory();
            
            // copy selected interval to _recording interval, load old menu
            String source = intervalDir+File.separatorChar + intervalName + ".iml";
            // target = save as current training interval
            String target = intervalDir + File.separatorChar + "_current_.iml";
            boolean ok = true;
            // The old _current_.iml is deleted first and the result ignored, so a missing target
            // is harmless; an exception from copyFile goes to the catch and skips the reload.
            try {
                (new File(target)).delete();
                FileUtils.copyFile(source, target);
            } catch (Exception e) {
                ok = false;
                ActionDispatcher.getInstance().showMessage("Error", "Copying interval file "+source+" failed.");
            }

            // select as current training!!!
            if (ok) {
                // Analytics are reloaded only after a successful copy, so they read the new
                // _current_.iml.
                SessionController.getInstance().getAnalytics().load();
                ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
            }

            return;
        }
        else   
            if (component == deleteButton) {
                final String intervalName = this.intervalName;
                final String intervalDir = IntervalTraining.getIntervalsDirectory();
                
                // delete
                String interval = intervalDir + File.separatorChar + intervalName + ".iml";
                boolean ok = true;
                try {
                    // File.delete signals failure by returning false rather than throwing; the
                    // explicit throw sends that case to the same error message.
                    if (!(new File(interval)).delete()) {
                        throw new IllegalStateException();
                    }
                } catch (Exception e) {
                    ok = false;
                    ActionDispatcher.getInstance().showMessage("Error", "Deleting interval file "+interval+" failed.");
                }
                // go back to list
                if (ok) {
                    ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
                }
                return;
            }
            else if (component == leftButton) {
                // Going back leaves the interval files untouched.
                ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
                return;
            }
            else if (component == upButton  ||  component == downButton) {
                // Only the scroll buttons reach the superclass; any other component is dropped
                // here.
                super.onComponent(component);
                return;
            }
    }
    
    // override
    @Override
    public final boolean onKeyPress(char keyChar, int keyCode, boolean longJustPressed)
    {
        // back
        if (keyCode == 4  &&  leftButton != null) {
            // Firing the left button's listener gives the back key the same effect as pressing the
            // button; returning true consumes the key.
            leftButton.notifyListener();
            return true;
        }
        
        return super.onKeyPress(keyChar, keyCode, longJustPressed);
    }
}
