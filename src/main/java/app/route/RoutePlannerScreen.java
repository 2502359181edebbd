/*
 * Route planner screen: a panel holding the map layer and eight tool buttons that all report to
 * this class, with one RouteManager shared with the layer. Taps either call manager edits, undo
 * and redo, switch the insert mode and show a toast, or open the mode list or the route edit page.
 * The manager calls refreshButtons after each edit, including from its routing threads, and the
 * button images and enabled states are recomputed from the cached route and the undo and redo
 * stacks. Leaving through the secondary button or key 4 asks to save when there are unsaved
 * changes, and bindData carries out the answer.
 */
package app.route;

import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import app.panel.BasePanel;
import map.MapCallback;
import route.Progress;
import route.Route;
import app.session.SessionController;
import app.skin.Skin;
import app.ui.MenuScreen;
import app.ui.TextPanel;
import app.ui.ToastHelper;
import app.ui.Widget;
import app.widget.ToggleButton;

import java.util.Collection;

public final class RoutePlannerScreen extends TextPanel implements MapCallback {
    BasePanel container;
    RouteMapLayer mapLayer;
    /**
     * The same instance as mapLayer.routeManager, so edits from the map and from the buttons share
     * one undo history.
     */
    RouteManager routeManager;
    ToggleButton backspaceButton;
    ToggleButton beelineButton;
    ToggleButton undoButton;
    ToggleButton redoButton;
    ToggleButton insertAtEndButton;
    ToggleButton insertAtMiddleButton;
    ToggleButton insertAtStartButton;
    ToggleButton eraseButton;

    @Override
    public final void bindData(String key, String value, boolean ok) {
        if ("save".equals(key)) {
            if (ok) {
                String path = routeManager.exportKml();
                if (path != null) {
                    Widget dialog = new MenuScreen(1, "returnToParent", Translations.getLine(595), Translations.getLine(955) + " " + path);
                    dialog.setParent(parent);
                    ActionDispatcher.getInstance().show(dialog, true);
                }
            } else {
                ActionDispatcher.getInstance().back();
            }
        }
    }

    /**
     * Shows the disabled image when there is no cache, no route, or a null or empty track.
     */
    public final void updateBackspaceState() {
        ToggleButton backspace = backspaceButton;
        Progress navigator = SessionController.getInstance().getCache();
        boolean hasContent;
        Route route;
        Collection collection;
        if (navigator != null && (route = navigator.getRoute()) != null && (collection = route.getTrack()) != null) {
            hasContent = !collection.isEmpty();
        } else {
            hasContent = false;
        }
        backspace.loadImages(hasContent ? "backspace" : "backspace_disabled");
    }

    public final void updateVehicleLabel() {
        // The bound of 7 matches the length of ModeSelectScreen.VEHICLE_IDS; an unknown vehicle
        // leaves the label as the empty string.
        String vehicle = SessionController.getInstance().getRecorder().getString("vehicle", "foot");
        String label = "";
        int i = 0;
        while (true) {
            if (i >= 7) {
                break;
            }
            if (ModeSelectScreen.VEHICLE_IDS[i].equals(vehicle)) {
                label = ModeSelectScreen.VEHICLE_ICONS[i];
                break;
            }
            i++;
        }
        beelineButton.loadImages(label);
    }

    @Override
    public final void onComponent(Component component) {
        // The manager already ran refreshButtons for these three; the extra undo and redo update
        // matters when the call returned without an edit, such as undo on an empty stack.
        if (component == backspaceButton) {
            mapLayer.routeManager.removeLastWaypoint();
            updateUndoRedoButtons();
            return;
        } else if (component == undoButton) {
            mapLayer.routeManager.undo();
            updateUndoRedoButtons();
            return;
        } else if (component == redoButton) {
            mapLayer.routeManager.redo();
            updateUndoRedoButtons();
            return;
        }
        int messageId;
        // Mode numbers must match RouteManager and RouteMapLayer, where 4 means erase; each mode
        // change ends in the toast below.
        if (component == insertAtEndButton) {
            routeManager.setMode(1);
            updateInsertButtons();
            messageId = 946;
        } else if (component == insertAtMiddleButton) {
            routeManager.setMode(3);
            updateInsertButtons();
            messageId = 948;
        } else if (component == insertAtStartButton) {
            routeManager.setMode(2);
            updateInsertButtons();
            messageId = 947;
        } else if (component == eraseButton) {
            routeManager.setMode(4);
            updateInsertButtons();
            messageId = 949;
        } else if (component == beelineButton) {
            Widget dialog = new ModeSelectScreen();
            dialog.setParent(this);
            ActionDispatcher.getInstance().show(dialog, true);
            return;
        } else if (component == primaryButton) {
            Widget dialog = new RouteEditPage(routeManager);
            dialog.setParent(this);
            ActionDispatcher.getInstance().show(dialog, true);
            return;
        } else {
            Progress navigator = SessionController.getInstance().getCache();
            Route route = navigator != null ? navigator.getRoute() : null;
            // Asking needs unsaved changes and at least one point, while the save button needs two
            // points, so a modified one-point route prompts on leaving although it cannot be saved
            // from the edit page.
            boolean shouldSave = routeManager.isModified() && route != null && route.getPointCount() > 0;
            if (component == secondaryButton && shouldSave) {
                Widget dialog = new MenuScreen(2, "returnToParent:save", Translations.getLine(595), Translations.getLine(954));
                dialog.setParent(this);
                ActionDispatcher.getInstance().show(dialog, true);
                return;
            } else {
                // The secondary button with nothing to save and any other component go to the base
                // panel.
                super.onComponent(component);
                return;
            }
        }
        ToastHelper.showToast(Translations.getLine(messageId));
    }

    public RoutePlannerScreen() {
        super("", "RoutePlanner", Translations.getLine(97), Translations.getLine(73), null);
        this.container = new BasePanel();
        this.mapLayer = null;
        this.routeManager = null;
        this.backspaceButton = new ToggleButton("", "backspace", null);
        this.beelineButton = new ToggleButton("", "beeline", null);
        this.undoButton = new ToggleButton("", "undo", null);
        this.redoButton = new ToggleButton("", "redo", null);
        this.insertAtEndButton = new ToggleButton("", "insert_at_end", "insert_at_end_p");
        this.insertAtMiddleButton = new ToggleButton("", "insert_at_middle", "insert_at_middle_p");
        this.insertAtStartButton = new ToggleButton("", "insert_at_start", "insert_at_start_p");
        this.eraseButton = new ToggleButton("", "erase", "erase_p");
        // The manager must exist before the map layer, which keeps it for its touch handling.
        RouteManager manager = this.routeManager = new RouteManager(this);
        this.mapLayer = new RouteMapLayer(manager);
        BasePanel container = this.container;
        screen = container;
        container.setLayout("8wx13h+1x8");
        setBackgroundColor(Skin.getColor("dialogBG"));
        backspaceButton.setListener(this);
        undoButton.setListener(this);
        redoButton.setListener(this);
        beelineButton.setListener(this);
        insertAtEndButton.setListener(this);
        insertAtStartButton.setListener(this);
        insertAtMiddleButton.setListener(this);
        eraseButton.setListener(this);
        container.add(mapLayer);
        container.add(insertAtEndButton);
        container.add(insertAtMiddleButton);
        container.add(insertAtStartButton);
        container.add(eraseButton);
        container.add(backspaceButton);
        container.add(beelineButton);
        container.add(undoButton);
        container.add(redoButton);
        // These calls set the buttons from whatever route is already cached when the screen opens.
        updateSaveButton();
        updateVehicleLabel();
        updateInsertButtons();
        updateUndoRedoButtons();
        updateBackspaceState();
    }

    @Override
    public final void reset() {
        updateSaveButton();
        // Re-enables the secondary button each time the screen is reset.
        secondaryButton.setEnabled(true);
    }

    public final RouteMapLayer getMapLayer() {
        return mapLayer;
    }

    public final void updateSaveButton() {
        Progress navigator = SessionController.getInstance().getCache();
        Route route = navigator != null ? navigator.getRoute() : null;
        // A route needs at least two points before the route edit page can be opened.
        boolean canSave = route != null && route.getPointCount() > 1;
        primaryButton.setEnabled(canSave);
    }

    public final void updateInsertButtons() {
        insertAtStartButton.setChecked(routeManager.getMode() == 2);
        insertAtEndButton.setChecked(routeManager.getMode() == 1);
        insertAtMiddleButton.setChecked(routeManager.getMode() == 3);
        eraseButton.setChecked(routeManager.getMode() == 4);
    }

    public final void updateUndoRedoButtons() {
        redoButton.loadImages(routeManager.getRedoStack().isEmpty() ? "redo_disabled" : "redo");
        undoButton.loadImages(routeManager.getUndoStack().isEmpty() ? "undo_disabled" : "undo");
    }

    /**
     * Runs on whatever thread the RouteManager edit ran on, including the routing worker threads.
     */
    public final void refreshButtons() {
        updateUndoRedoButtons();
        updateSaveButton();
        updateBackspaceState();
    }

    @Override
    public final boolean onKeyPress(char keyCode, int keycode, boolean long_) {
        // The key press goes through secondaryButton's listener, exactly like tapping it, so the
        // save prompt still applies.
        if (keycode == 4 && secondaryButton != null) {
            secondaryButton.notifyListener();
            return true;
        }
        return super.onKeyPress(keyCode, keycode, long_);
    }
}
