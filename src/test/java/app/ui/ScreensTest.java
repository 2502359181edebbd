/*
 * Tests the action dispatcher without the app. Each test builds widgets, shows them, feeds touch
 * and key events and reads what the recording controller received. The dispatcher is a singleton,
 * and its density, scale and view size are static fields, so every test starts from the same
 * setup, which also calls dispose on the instance. The tap positions are worked out from those
 * settings and the layout sizes, so changing the view size, the density or a layout constant moves
 * them.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.core.ActionDispatcher;
import app.dialog.PromptDialogItem;
import app.select.SliderWidget;
import app.select.SwipeSelectButton;
import app.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dispatcher on a 480 x 800 view at density and scale 2, with a controller that records what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * Obtained in setUp after the static settings are in place.
     */
    ActionDispatcher dispatcher;
    /**
     * Collects each command the controller receives, with " (no)" appended when the answer is
     * negative; source holds the widget that sent the last one.
     */
    final List<String> commands = new ArrayList<String>();
    Widget source;

    @Before
    public void setUp()
    {
        // Density, scale and size are set before getInstance, and dispose is called on the
        // instance, because the same dispatcher serves every test in the run.
        ActionDispatcher.density = 2;
        ActionDispatcher.scale = 2;
        ActionDispatcher.setSize(480, 800);
        dispatcher = ActionDispatcher.getInstance();
        dispatcher.dispose();
        dispatcher.controller = (command, yes, from) -> { commands.add(command + (yes ? "" : " (no)")); source = from; };
    }

    /**
     * A tap is a touch down and a touch up at the same point, with no move between them.
     */
    void tap(int x, int y)
    {
        dispatcher.handleTouchDown(x, y);
        dispatcher.handleTouchUp(x, y);
    }

    @Test
    public void tappedListItemSendsDialogIdAndItemName()
    {
        PagedListView list = new PagedListView("settings", "Settings", null, "Back", null);
        list.addItem(new app.select.Widget("units", null, "Units"));
        list.addItem(new app.select.Widget("language", null, "Language"));
        dispatcher.show(list, true);
        // Items are 56 px high below the 48 px title bar.
        tap(100, 48 + 56 + 20);
        // The tap at y 124 falls between 104 and 160, which is the second item, language; the
        // command joins the list id and the item id with a colon.
        assertEquals("[settings:language]", commands.toString());
        assertSame(list, source);
        // The menu key answers like the left button.
        dispatcher.handleKeyUp('\0', 82, false);
        assertEquals("settings", commands.get(1));
    }

    @Test
    public void gridItemSendsItsName()
    {
        ItemGrid grid = new ItemGrid("Menu");
        grid.addItem("trainingDialog", "trdl", "Training");
        grid.addItem("voiceDialog", "vodl", "Voice|speech");
        dispatcher.show(grid, true);
        // Two columns in portrait: the second cell starts at x 244.
        tap(300, 150);
        // x 300 lies inside the second cell, so the second item's name is sent.
        assertEquals("[voiceDialog]", commands.toString());
    }

    @Test
    public void emptyGridTakesTheSideKeys() throws InterruptedException
    {
        ItemGrid grid = new ItemGrid("Menu");
        dispatcher.show(grid, true);
        // 22 and 21 are Android's D-pad right and left key codes; they run on a daemon thread that
        // is joined for at most five seconds, so an onKeyDown that never returned on an empty grid
        // fails the isAlive check instead of hanging the run.
        Thread keys = new Thread(() -> { grid.onKeyDown(22, false); grid.onKeyDown(21, false); });
        keys.setDaemon(true);
        keys.start();
        keys.join(5000);
        assertFalse(keys.isAlive());
    }

    @Test
    public void swipeSelectStepsThroughItsOptionsAndWraps()
    {
        PagedListView list = new PagedListView("sport", "Sport", null, "Back", null);
        SwipeSelectButton mode = new SwipeSelectButton("mode", "Mode", new String[] { "walk", "run", "ride" }, 2);
        list.addItem(mode);
        dispatcher.show(list, true);
        // From index 2, ride, the right key wraps to 0, walk; the two left keys then go from 0 to
        // 2 to 1, run.
        dispatcher.handleKeyDown(22, false);
        assertEquals(0, mode.getSelectedIndex());
        assertEquals("Mode: walk", mode.getLabel());
        dispatcher.handleKeyDown(21, false);
        dispatcher.handleKeyDown(21, false);
        assertEquals("Mode: run", mode.getLabel());
        // Each change sends the list id and the button id.
        assertEquals("sport:mode", commands.get(0));
    }

    @Test
    public void sliderDragAddsOneStepPerTwoDpAndWraps()
    {
        PagedListView list = new PagedListView("user", "User", null, "Back", null);
        SliderWidget weight = new SliderWidget("weight", "Weight", " kg", 5, 0, 20);
        list.addItem(weight);
        dispatcher.show(list, true);
        // At density 2 one step is 4 px. The 40 px move from 100 to 140 is ten steps, taking 5 to
        // 15; the next 40 px would pass 20, and the value lands on 0.
        dispatcher.handleTouchDown(100, 76);
        dispatcher.handleTouchMove(140, 76);
        assertEquals(15, weight.getValue(), 0);
        dispatcher.handleTouchMove(180, 76);
        assertEquals(0, weight.getValue(), 0);
        // A release right of the label centre steps up once.
        dispatcher.handleTouchUp(400, 76);
        assertEquals(1, weight.getValue(), 0);
    }

    @Test
    public void dialogsStackAndCloseBackToTheDataScreen()
    {
        // A toggle button serves as the data screen, so its width can be checked once the last
        // dialog has closed.
        ToggleButton mapScreen = new ToggleButton();
        dispatcher.mapScreen = mapScreen;
        Widget menu = new MenuScreen("Menu", "");
        Widget settings = new MenuScreen("Settings", "");
        Widget units = new MenuScreen("Units", "");
        dispatcher.show(menu, true);
        dispatcher.show(settings, true);
        // back closes one level: settings goes and menu is current again.
        dispatcher.back();
        assertSame(menu, dispatcher.current);
        dispatcher.show(settings, true);
        dispatcher.show(units, true);
        // Showing a dialog from behind drops the ones opened from it.
        dispatcher.show(menu, true);
        dispatcher.back();
        assertFalse(dispatcher.hasOpenDialog());
        // The data screen now gets the touches, and is fitted to the view.
        assertEquals(480, mapScreen.width);
        dispatcher.show(settings, true);
        dispatcher.show(units, true);
        // closeAll empties the stack, so the back after it finds nothing to close and current
        // stays null.
        dispatcher.closeAll();
        dispatcher.back();
        assertNull(dispatcher.current);
    }

    @Test
    public void messagesSendTheirCommandAndQuestionSendsTheAnswer()
    {
        MenuScreen.setLabels("Yes", "No", "OK");
        Widget list = new PagedListView("waypoints", "Waypoints", null, "Back", null);
        dispatcher.show(list, true);
        // The view is 800 px high, so the button spans y 744 to 798 and x 130 to 350, and a tap at
        // 240, 770 hits it.
        dispatcher.showMessage("Error", "Disk full");
        // The one button is centred 2 px above the bottom: 220 x 54 px at density 2.
        tap(240, 770);
        // A message shown without its own command sends returnToParent, and its parent is the list
        // it was shown over.
        assertEquals("returnToParent", commands.get(0));
        assertSame(list, source.getParent());

        // A message over such a message takes its place: it goes back to the list.
        dispatcher.show(list, true);
        dispatcher.showMessage("Data folder", "Moving");
        // The second message takes the place of the first instead of stacking on it, so one tap
        // closes it and the back after that lands on the list.
        dispatcher.showMessage("Data folder", "Moved");
        tap(240, 770);
        assertSame(list, source.getParent());
        dispatcher.back();
        assertSame(list, dispatcher.current);

        dispatcher.showMessage("gpsConfigDialog", "GPS connected", "The GPS receiver is connected.");
        // This message has its own command and one button: the tap at x 100 misses the button and
        // sends nothing, and the tap at 240 sends gpsConfigDialog.
        tap(100, 770);
        tap(240, 770);
        dispatcher.showQuestion("deleteWaypoint:7", "Delete", "Delete the waypoint?");
        // A question has two buttons: the right one at x 400 answers no and the left one at 100
        // answers yes, and each sends the question's id.
        tap(400, 770);
        tap(100, 770);
        assertEquals("[returnToParent, returnToParent, gpsConfigDialog, deleteWaypoint:7 (no), deleteWaypoint:7]",
                commands.toString());
    }

    @Test
    public void promptAnswerReachesTheControllerAsKeyAndValue()
    {
        PromptDialogItem.setAppContext(RuntimeEnvironment.getApplication());
        dispatcher.show(new PromptDialogItem("setUserName", "Name", "bob"), true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("bob", input.getText().toString());
        // The colon typed into the answer arrives as &colon;, so the first colon still splits the
        // key from the value.
        input.setText("a:b");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[setUserName:a&colon;b]", commands.toString());
        assertTrue(source instanceof PromptDialogItem);
    }

    /**
     * Narrows Robolectric's shadowOf to the alert dialog's shadow, whose getView returns the input
     * field.
     */
    static ShadowAlertDialog shadowOf(AlertDialog dialog)
    {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
