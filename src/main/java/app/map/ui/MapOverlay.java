package app.map.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;

import app.account.UserProfile;
import app.announcer.TalkingInformationEngine;
import app.widget.ToggleButton;
import config.AppConfig;
import app.panel.BasePanel;
import app.dialog.PromptDialogItem;
import app.geo.GeoPoint;
import app.geo.PixelCoords;
import geometry.Bounds;
import i18n.Translations;
import app.ui.widgets.IconWidget;
import watchface.listener.ComponentListener;
import location.LocationProvider;
import app.main.MainController;
import app.map.MapSourceRegistry;
import app.sport.MapPainter;
import app.sport.SportColors;
import app.sport.TaggedValue;
import app.popup.InfoPopup;
import route.Progress;
import app.routes.PlaceSearchList;
import app.training3.MapSettingsDialog;
import app.training3.PointInfoMenu;
import app.training3.UpgradeDialog;
import app.session.SessionController;
import app.settings3.MapSettingsScreen;
import app.skin.Skin;
import app.ui.ToastHelper;
import app.zenletro.ZenleTroStore;
import app.training2.TrainingProfile;
import app.core.ActionDispatcher;
import app.core.Component;
import geo.GeoMath;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;

/**
 * Map panel that hosts the MapPainter and draws the zoom slider, compass, config toggle and the
 * six config buttons on top of it. It also turns touches, keys and pinch gestures into pan, zoom,
 * waypoint selection and point-menu actions.
 */
public class MapOverlay extends BasePanel implements ComponentListener {

    public MapPainter mapPainter;

    boolean zoomInitialized = false;

    /** Small spacing used around and between buttons. */
    int margin;

    /** Minimum pixel distance to consider a drag (vs a tap). */
    int dragTolerance;

    /** Extra offset used when checking whether the popup anchor is still on screen. */
    int bubbleOffset;

    /** Preferred square button edge length (36 * density). */
    int buttonSize;

    /** Button height (36 * density). */
    int bottomRowHeight;

    /** Zoom slider preferred dimensions. */
    int zoomBarWidth, zoomBarHeight;

    /** Track rectangle drawn behind the zoom slider. */
    int modeBarX, modeBarY, modeBarWidth, modeButtonHeight;

    /** Zoom slider knob. */
    ToggleButton zoomBar = new ToggleButton();

    /** Config panel toggle button (top-right). */
    ToggleButton configToggle = new ToggleButton();

    /** Zoom-in button (+) for Focus/Free modes. */
    IconWidget zoomPlusButton = new IconWidget("zoomPlus", true);

    /** Zoom-out button (-) for Focus/Free modes. */
    IconWidget zoomMinusButton = new IconWidget("zoomMinus", true);

    /** Compass toggle button (north-up vs auto-rotate). */
    ToggleButton compassButton = new ToggleButton();

    /** Whether the map config buttons are shown. */
    boolean modeButtonsOpen = false;

    /** Map mode selector buttons. */
    ToggleButton focusButton = new ToggleButton();
    ToggleButton fullButton = new ToggleButton();
    ToggleButton freeButton = new ToggleButton();
    ToggleButton layersButton = new ToggleButton();
    ToggleButton searchButton = new ToggleButton();
    ToggleButton cursorButton = new ToggleButton();

    /** Background for the map mode bar. */
    IconWidget mapbuttonsbg = new IconWidget("mapbuttonsbg", true);

    /** Info popup toggle: configuration flag. */
    boolean showInfoPopup = true;

    /** Maximum meters ahead of path to show popup. */
    int popupMaxAhead = 100;

    /** Bubble label for the waypoint pin. */
    InfoPopup infoPopup = new InfoPopup("wp_GEN", "");

    /** Last matched waypoint by proximity (for change detection). */
    Waypoint lastPlacemark = null;
    /** User-selected waypoint (replaces lastPlacemark when manually tapped). */
    Waypoint selectedWaypoint = null;
    /** Waypoint currently shown in the info popup. */
    Waypoint pendingWaypoint = null;

    /** True while the user is dragging the map (pan mode). */
    boolean panning = false;
    /** Set once a drag has exceeded the drag tolerance. */
    boolean moved = false;

    /** Previous touch position for incremental pan deltas. */
    int lastTouchX = -1, lastTouchY = -1;

    /** Border of the zoom slider track. */
    Paint borderPaint = new Paint();
    /** Map background fill. */
    Paint fillPaint = new Paint();

    /** Strip along the top edge used for tap-to-zoom. */
    Bounds mapBounds = new Bounds();

    public MapOverlay() {
        setBackgroundColor(Skin.getColor("mapBG"));

        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);

        zoomBar.loadImages("zoom");
        zoomBar.setListener(this);
        add(zoomBar);

        // Compass button: compassbg while auto-rotating, compassbgnorth while north-up
        UserProfile p = SessionController.getInstance().getRecorder();
        boolean autoRotate = p.getBoolean("autoRotateMap", false);
        compassButton.loadImages(autoRotate ? "compassbg" : "compassbgnorth");
        compassButton.setListener(this);
        add(compassButton);

        configToggle.loadImages("mapconfigshow");
        configToggle.setListener(this);
        add(configToggle);
        infoPopup.setListener(this);

        // Initialise MapPainter mode from user setting.
        mapPainter = new MapPainter();
        // 4 is the mode the Focus button sets, so the map falls back to it if the stored mode
        // string cannot be parsed.
        int mode = 4;
        String modeStr = p.getString("mapMode", "Focus");
        try { mode = androidx.fragment.app.h_2.c(modeStr); } catch (Exception ex) { Log.e(AppConfig.appName, "mapPainter", ex); }
        mapPainter.setMode(mode);
        mapPainter.setAutoRotate(autoRotate);

        // Load cached settings so mapPainter flags are set from the start.
        loadSettings();

        updateModeButtons();

        focusButton.setListener(this);
        add(focusButton);

        fullButton.setListener(this);
        add(fullButton);

        freeButton.setListener(this);
        add(freeButton);

        layersButton.loadImages("mapconfiglayers");
        layersButton.setListener(this);
        add(layersButton);

        searchButton.loadImages("mapconfigsearch");
        searchButton.setListener(this);
        add(searchButton);

        cursorButton.loadImages("mapconfigcursor");
        cursorButton.setListener(this);
        add(cursorButton);
    }

    /**
     * Only the button whose mode matches the stored "mapMode" gets its "_sel" image. An unknown
     * stored string leaves all three unselected.
     */
    final void updateModeButtons() {
        UserProfile p = SessionController.getInstance().getRecorder();
        String mode = p.getString("mapMode", "Focus");
        focusButton.loadImages("mapconfigmapmodefocus" + (mode.equals("Focus") ? "_sel" : ""));
        fullButton.loadImages("mapconfigmapmodefull" + (mode.equals("Full") ? "_sel" : ""));
        freeButton.loadImages("mapconfigmapmodefree" + (mode.equals("Free") ? "_sel" : ""));
    }

    /** Called by ActionDispatcher when a component is clicked. */
    @Override
    public final void onComponent(Component source) {
        UserProfile userProfile = SessionController.getInstance().getRecorder();
        // Each branch below compares by reference against the widgets registered with this
        // listener. A source that matches none of them is ignored.
        if (source == configToggle) {
            // Show or hide the config buttons
            modeButtonsOpen = !modeButtonsOpen;
            configToggle.loadImages(modeButtonsOpen ? "mapconfighide" : "mapconfigshow");
        } else if (source == compassButton) {
            // Toggle compass mode: north-up ↔ auto-rotate
            boolean autoRotate = !userProfile.getBoolean("autoRotateMap", false);
            userProfile.setParameter("autoRotateMap", String.valueOf(autoRotate));
            mapPainter.setAutoRotate(autoRotate);
            compassButton.loadImages(autoRotate ? "compassbg" : "compassbgnorth");
        } else if (source == infoPopup) {
            // Bubble tapped — open the info menu for the shown waypoint
            final InfoPopup bubble = (InfoPopup) source;
            int state = bubble.getState();
            // The menu opens only in bubble state 2 and only after draw has set pendingWaypoint,
            // so a tap before the first popup draw does nothing.
            if (state == 2 && pendingWaypoint != null) {
                PointInfoMenu menu = new PointInfoMenu();
                menu.setWaypoint(pendingWaypoint);
                menu.buildInfoItems();
                ActionDispatcher.getInstance().show(menu, true);
            }
        } else if (source == focusButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            userProfile.setParameter("mapMode", "Focus");
            // Focus, Full and Free map to painter modes 4, 1 and 2. The marker and the painter are
            // given the same number.
            MainController.getInstance().setMapMarker(4, null);
            mapPainter.setMode(4);
            updateModeButtons();
            // Re-layout buttons with new mode
            this.layout(this.x, this.y, this.width, this.height);
            // The layout call just above must come first, because the top-row offset depends on
            // whether the mode is 1. This call then places the slider for the new mode.
            layoutZoomBar();
            StringBuilder sb = new StringBuilder();
            sb.append(Translations.getLine(237)).append(": ").append(Translations.getLine(259));
            ToastHelper.showToast(sb.toString());
        } else if (source == fullButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            // The bar is already closed, but the stored mode is left unchanged when the upgrade
            // dialog is shown.
            if (UpgradeDialog.showUpgradeDialog())
                return;
            userProfile.setParameter("mapMode", "Full");
            MainController.getInstance().setMapMarker(1, null);
            mapPainter.setMode(1);
            updateModeButtons();
            this.layout(this.x, this.y, this.width, this.height);
            layoutZoomBar();
            StringBuilder sb = new StringBuilder();
            // This text uses "|" as a separator, which is turned into a space for the toast.
            sb.append(Translations.getLine(237)).append(": ").append(Translations.getLine(258).replace("|", " "));
            ToastHelper.showToast(sb.toString());
        } else if (source == freeButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            userProfile.setParameter("mapMode", "Free");
            MainController.getInstance().setMapMarker(2, null);
            mapPainter.setMode(2);
            updateModeButtons();
            this.layout(this.x, this.y, this.width, this.height);
            layoutZoomBar();
            StringBuilder sb = new StringBuilder();
            sb.append(Translations.getLine(237)).append(": ").append(Translations.getLine(261));
            ToastHelper.showToast(sb.toString());
        } else if (source == layersButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            MapSettingsDialog mapConfigDialog = new MapSettingsDialog();
            ActionDispatcher.getInstance().show(mapConfigDialog, true);
        } else if (source == searchButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            if (UpgradeDialog.showUpgradeDialog()) return;
            String placeHint = Translations.getLine(632);
            String lastQuery = PlaceSearchList.lastQuery;
            String okText = Translations.getLine(148);
            PromptDialogItem promptDialog = new PromptDialogItem(
                "searchPlaceDo", placeHint, lastQuery);
            ActionDispatcher.getInstance().show(promptDialog, true);
        } else if (source == cursorButton) {
            modeButtonsOpen = false;
            configToggle.loadImages("mapconfigshow");
            if (UpgradeDialog.showUpgradeDialog()) return;
            // Show the map cursor menu
            PointInfoMenu cursorMenu = new PointInfoMenu();
            cursorMenu.onMapPress(mapPainter, -1, -1);
            ActionDispatcher.getInstance().show(cursorMenu, true);
        }
    }

    /** Key-specific handling for map zoom and settings. */
    @Override
    public final boolean onKeyPress(char ch, int keycode, boolean mod) {
        // Zoom in: 7
        if (keycode == KeyEvent.KEYCODE_7 || ch == '7') {
            // Mode 1 (Full) has no zoom, but the key is still consumed.
            if (mapPainter.getMode() != 1) zoomIn();
            return true;
        }
        // Open map settings: 8
        if (keycode == KeyEvent.KEYCODE_8 || ch == '8') {
            MapSettingsScreen m = new MapSettingsScreen();
            ActionDispatcher.getInstance().show(m, true);
            return true;
        }
        // Zoom out: 9
        if (keycode == KeyEvent.KEYCODE_9 || ch == '9') {
            if (mapPainter.getMode() != 1) zoomOut();
            return true;
        }

        return false;
    }

    /**
     * D-pad keys are always consumed. Only modes 2 and 3 actually pan, by 28 units per press.
     */
    @Override
    public final boolean onKeyDown(int keycode, boolean mod) {
        // Arrow keys pan the map in modes 2 and 3
        if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mapPainter.getMode() == 2 ||
                mapPainter.getMode() == 3) {
                mapPainter.pan(0.0, 28.0);
            }
            return true;
        }
        if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mapPainter.getMode() == 2 ||
                mapPainter.getMode() == 3) {
                mapPainter.pan(0.0, -28.0);
            }
            return true;
        }
        if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (mapPainter.getMode() == 2 ||
                mapPainter.getMode() == 3) {
                mapPainter.pan(-28.0, 0.0);
            }
            return true;
        }
        if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mapPainter.getMode() == 2 ||
                mapPainter.getMode() == 3) {
                mapPainter.pan(28.0, 0.0);
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onScale(float gestureScale) {
        // Ignore the identity scale
        if (gestureScale == 1.0f) {
            return true;
        }

        // Scale >1 = pinch out, <1 = pinch in
        double factor;
        // Damps the pinch to a quarter. For example, a gesture of 1.4 gives factor 1.1 and divides
        // the scale by 1.1, while 0.6 gives 0.9 and enlarges it by about 11%.
        factor = (gestureScale - 1.0f)/4 + 1.0f;
        double scale = mapPainter.getScale();
        scale /= factor;
        mapPainter.setScale(scale);
        layoutZoomBar();
        // Stores the zoom that the new scale produced, so the next first draw restores it.
        saveZoomLevel();
        // Stop panning after a scale gesture
        panning = false;
        return true;
    }

    /** Handle a touch-down event in map panel. */
    @Override
    public boolean onTouchDown(int x, int y) {
        // In offline mode no touch is consumed, so none of the pan or tap state below changes.
        if (AppConfig.offlineMode) return false;

        synchronized (this) {
            lastTouchX = x;
            lastTouchY = y;
            moved = false;

            // Config toggle button
            if (configToggle.onTouchDown(x, y)) {
                // Config toggle and compass are checked before panning is armed, so pressing them
                // never starts a drag.
                return true;
            }

            // Compass button
            if (compassButton.onTouchDown(x, y)) {
                return true;
            }

            // Touch outside the panel — not consumed
            if (!this.contains(x, y)) {
                // Clearing panning makes onTouchMove ignore the rest of this gesture.
                panning = false;
                touchDownX = -1;
                touchDownY = -1;
                return false;
            }

            // Dragging is possible when anywhere in this panel
            panning = true;
            touchDownX = x;
            touchDownY = y;

            // Zoom bar
            if (zoomBar.onTouchDown(x, y)) {
                mapPainter.getClass();
                return true;
            }

            // Mode buttons (when mode bar is open)
            if (modeButtonsOpen) {
                // Every open mode button sees the press and the results are ignored. The press
                // still arms panning, and the button action only fires on touch-up.
                focusButton.onTouchDown(x, y);
                fullButton.onTouchDown(x, y);
                freeButton.onTouchDown(x, y);
                layersButton.onTouchDown(x, y);
                searchButton.onTouchDown(x, y);
                cursorButton.onTouchDown(x, y);
            }
        }
        // Touches on the visible info popup go to the popup and do not pan
        if (infoPopup.contains(x, y) && !infoPopup.isDismissed()) {
            // Checked outside the lock. A press on a visible popup cancels the pan that was just
            // armed.
            panning = false;
            return infoPopup.onTouchDown(x, y);
        }
        return true;
    }

    /**
     * Handle a touch-up event in map panel.
     *
     * <p>A second tap within 800 ms near the previous one, without dragging,
     * opens the point info menu. Otherwise a tap on a waypoint selects it.
     */
    @Override
    public boolean onTouchUp(int x, int y) {
        if (AppConfig.offlineMode) return false;

        synchronized (this) {
            // movX/movY measure from the previous touch-up, because prevTouch is only written
            // here. movDown measures from this gesture's touch-down. For example, a first tap
            // released at (100,100) and a second at (102,101) give movX 2 and movY 1.
            int movX = x - prevTouchX;
            int movY = y - prevTouchY;
            int movDownX = x - touchDownX;
            int movDownY = y - touchDownY;
            lastTouchX = x;
            lastTouchY = y;
            prevTouchX = x;
            prevTouchY = y;
            // Captured before the zoom-strip branch, which can also mark the gesture as a pan or
            // zoom.
            boolean didPanZoom = moved;
            // The quick-tap test below needs this gap to be at most 800 ms and all four distances
            // to be within 6 dp. Before the first tap lastTouchTime is 0, so the gap is huge and
            // the test fails.
            long timeSinceLast = GeoMath.now() - lastTouchTime;
            lastTouchTime = GeoMath.now();
            boolean handled = true;

            // Config toggle
            boolean consumed = configToggle.onTouchUp(x, y);
            if (consumed) {
                return true;
            }

            if (!zoomBar.contains(x, y) && mapPainter.getMode() != 1) {
                // Tap on the zoom strip beside the slider
                if (mapBounds.contains(x, y)) {
                    // Left of the slider zooms in, right of it zooms out
                    if (x < zoomBar.getCenterX()) {
                        zoomIn();
                    } else {
                        zoomOut();
                    }
                    didPanZoom = true;
                }
            }
            // The slider always receives the release, even when the strip tap above already
            // zoomed.
            zoomBar.onTouchUp(x, y);

            // Compass toggle
            if (compassButton.onTouchUp(x, y)) {
                return true;
            }

            if (modeButtonsOpen) {
                if (focusButton.onTouchUp(x, y)) {
                    return true;
                }
                if (fullButton.onTouchUp(x, y)) {
                    return true;
                }
                if (freeButton.onTouchUp(x, y)) {
                    return true;
                }
                if (layersButton.onTouchUp(x, y)) {
                    return true;
                }
                if (searchButton.onTouchUp(x, y)) {
                    return true;
                }
                if (cursorButton.onTouchUp(x, y)) {
                    return true;
                }
            }

            // Info popup
            if (!panning && infoPopup.contains(x, y)
                && ! infoPopup.isDismissed()) {
                return infoPopup.onTouchUp(x, y);
            }

            // Quick second tap → open map cursor menu
            if (timeSinceLast <= 800
                && Math.abs(movX) <= ActionDispatcher.dp(6)
                && Math.abs(movY) <= ActionDispatcher.dp(6)
                && Math.abs(movDownX) <= ActionDispatcher.dp(6)
                && Math.abs(movDownY) <= ActionDispatcher.dp(6)) {
                PointInfoMenu menu = new PointInfoMenu();
                // Menu and hit test take panel-relative coordinates, so the origin is subtracted.
                menu.onMapPress(mapPainter, lastTouchX - this.x, lastTouchY - this.y);
                mapPainter.setHitResult(menu.getHitResult());
                panning = false;
                ActionDispatcher.getInstance().show(menu, true);
            } else {
                // Check if we hit a waypoint
                TaggedValue hit = mapPainter.hitTest(
                    true, x - this.x, y - this.y);
                if (hit != null) {
                    mapPainter.setHitResult(hit);
                    // Only a code-2 hit with waypoints shown opens the popup. The sticky selection
                    // is picked up by the next draw.
                    if (mapPainter.showWaypoints && hit.code == 2) {
                        // Show info popup
                        selectedWaypoint = (Waypoint) hit.payload;
                        infoPopup.setDismissed(false);
                    } else {
                        // A plain tap that hits nothing useful is reported as unhandled unless the
                        // gesture panned or zoomed.
                        handled = didPanZoom;
                    }
                } else {
                    handled = didPanZoom;
                }
            }

            // Every path that reaches here ends the gesture. The early returns above leave panning
            // and touchDown as they were.
            panning = false;
            touchDownX = touchDownY = -1;
            return handled;
        }
    }

    // ====== Drawing ======

    /** Re-entrancy guard for draw. */
    boolean painting = false;

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to draw before layout has given the panel a size
        if (this.width == 0 || this.height == 0) {
            // Layout sets a zero size when the panel is too small, so nothing is drawn then.
            this.painting = false;
            return;
        }

        // A call made while painting is still set draws nothing and only clears the flag, so the
        // following call draws again.
        if (painting) {
            painting = false;
            return;
        }
        painting = true;

        SessionController sessionController = SessionController.getInstance();
        if (sessionController == null) { painting = false; return; }
        TrainingProfile profile = sessionController.getSink();
        if (profile == null) {
            // No active training session — paint just the empty background
            drawBackground(canvas);
            painting = false;
            return;
        }
        WaypointList waypoints = sessionController.getStore();
        if (waypoints == null) { painting = false; return; }
        Progress history = sessionController.getCache();
        if (history == null) { painting = false; return; }
        ZenleTroStore zenleTroStore = sessionController.getScheduler();
        if (zenleTroStore == null) { painting = false; return; }

        // Clip all map drawing to the panel bounds
        canvas.save();
        // Paired with the restore after the buttons. There is no return between the two, so save
        // and restore stay balanced.
        canvas.clipRect(this.x, this.y, this.x + width, this.y + height);

        // routeMinX still at Double.MAX_VALUE means no route bounds yet, so zoom setup is retried
        // on each draw until they exist.
        if (!zoomInitialized) {
            if (profile.routeMinX != Double.MAX_VALUE) {
                int savedMode = mapPainter.getMode();
                mapPainter.setMode(1);
                mapPainter.loadProfile(profile,
                    history.getRoute());
                mapPainter.setMode(savedMode);
                zoomInitialized = true;
                // Restore the saved zoom level
                UserProfile recorder =
                    sessionController.getRecorder();
                // The default is the zoom that the Full-mode load just fitted, used when no zoom
                // has been saved yet.
                int savedZoom = recorder.getInt("mapZoomV2",
                    mapPainter.getZoom());
                mapPainter.setZoom(savedZoom);
                layoutZoomBar();
            }
        }

        // Rect edges are inclusive here, hence the -1 on the right and bottom.
        canvas.drawRect(new Rect(this.x, this.y, this.x + width - 1,
            this.y + height - 1), fillPaint);
        mapPainter.loadProfile(profile,
            history.getRoute());
        mapPainter.draw(profile, waypoints,
            history, zenleTroStore, canvas);

        if (!mapPainter.showWaypoints) infoPopup.setDismissed(true);
        if (mapPainter.showWaypoints) {
            if (! mapPainter.showWaypoints) {
                infoPopup.setDismissed(true);
            } else {
                Waypoint nearest = null;
                // Check for nearest placemark (proximity-based)
                if (showInfoPopup) {
                    // Proximity lookup runs only when the popup option is on, limited to
                    // popupMaxAhead metres.
                    nearest =
                        sessionController.getStore().nearestWaypoint(
                            sessionController.getLocationSource()
                                .getPosition(),
                                popupMaxAhead);
                }
                if (nearest != null || selectedWaypoint != null) {
                    if (nearest != null) {
                        // Reacts only when a different nearest waypoint appears. That change
                        // reopens the popup, drops the manual selection, speaks if enabled and
                        // releases the background light when online.
                        if (lastPlacemark != nearest) {
                            lastPlacemark = nearest;
                            infoPopup.setDismissed(false);
                            selectedWaypoint = null;
                            if (TalkingInformationEngine.getInstance().isSpeakEnabled()) {
                                TalkingInformationEngine.getInstance()
                                    .say("[message]", false);
                            }
                            if (!AppConfig.offlineMode) {
                                MainController.getInstance().releaseBackgroundLight();
                            }
                        }
                    }

                    // User-selected waypoint is sticky
                    if (selectedWaypoint != null) {
                        // Locks the list while checking membership. A selected waypoint that has
                        // been removed is dropped instead of shown.
                        synchronized (waypoints) {
                            if (waypoints.contains(selectedWaypoint)) {
                                nearest = selectedWaypoint;
                            } else {
                                selectedWaypoint = null;
                            }
                        }
                    }

                    // Position the info popup at the waypoint
                    if (nearest != null) {
                        GeoPoint wp = nearest.pathTo(
                            LocationProvider.getPoint(false));
                        PixelCoords px = mapPainter.relativeToScreen(wp);
                        int px_x = px.x;
                        // Painter y counts up from the bottom of the panel. For example, y
                        // 0, height 480 and px.y 100 give screen y 380.
                        int px_y = this.y + this.height - px.y;
                        // Hide the popup when its anchor is off screen
                        if (!this.contains(px_x, px_y)) {
                            // Dismisses only when the anchor and the anchor shifted by
                            // bubbleOffset are both outside the panel. Once dismissed, it stays
                            // hidden until a new nearest waypoint or a tap reopens it.
                            if (!this.contains(px_x + bubbleOffset,
                                px_y + bubbleOffset)) {
                                infoPopup.setDismissed(true);
                            }
                        }
                        if (!infoPopup.isDismissed()) {
                            // Remembered for the bubble tap in onComponent.
                            pendingWaypoint = nearest;
                            infoPopup.setText(
                                "wp_" + nearest.kind,
                                nearest.name,
                                nearest.description != null
                                    ? nearest.description : "");
                            int pixelX = px_x;
                            int pixelY = px_y;
                            infoPopup.layout(pixelX, pixelY,
                                this.x, this.y,
                                width, height);
                            infoPopup.onDraw(canvas);
                        }
                    }
                }
            }
        }

        // Zoom bar (not in Full mode)
        if (mapPainter.getMode() != 1) {
            // Draw the slider track between the zoom buttons
            canvas.drawRect(
                new Rect(modeBarX, modeBarY,
                modeBarX + modeBarWidth - 1,
                modeBarY + modeButtonHeight - 1),
                borderPaint);
            // Slider, track and ± buttons are drawn only when the mode is not 1 (Full).
            zoomBar.onDraw(canvas);
            zoomPlusButton.onDraw(canvas);
            zoomMinusButton.onDraw(canvas);
        }

        // Config toggle and mode/zoom buttons
        configToggle.onDraw(canvas);
        compassButton.onDraw(canvas);
        if (modeButtonsOpen) {
            mapbuttonsbg.onDraw(canvas);
            focusButton.onDraw(canvas);
            fullButton.onDraw(canvas);
            freeButton.onDraw(canvas);
            layersButton.onDraw(canvas);
            searchButton.onDraw(canvas);
            cursorButton.onDraw(canvas);
        }

        // Scale bar and overlays are drawn without the clip.
        canvas.restore();
        // Drawn after the restore, so the scale bar and overlays are not clipped to the panel.
        mapPainter.drawScaleBar(canvas);
        mapPainter.drawOverlays(canvas);
        mapPainter.getClass();
        painting = false;
    }

    /** Save current zoom level to recorder settings. */
    public final void saveZoomLevel() {
        // Same "mapZoomV2" key that draw reads on the first zoom setup.
        SessionController.getInstance().getRecorder()
            .setParameter("mapZoomV2",
                Integer.toString(mapPainter.getZoom()));
    }

    /** Lay out the zoom bar inside its area. */
    final void layoutZoomBar() {
        // Slider track: a horizontal strip between the two zoom buttons
        int barX = this.width - buttonSize * 2;
        // The track spans the width minus two buttons, leaving room for + and − at each end. For
        // example, width 480 and buttonSize 72 give a 336 px track starting one button in.
        modeBarX = this.x + buttonSize;
        modeBarWidth = barX;
        modeButtonHeight = ActionDispatcher.dp(5);
        modeBarY = this.y + margin
            + (zoomBarHeight - modeButtonHeight) / 2;
        // Zoom levels from 8 upwards run from the right end of the track to the left
        int barLen = modeBarWidth;
        // Zoom 8 maps to the right end and 19 to the left. For example, a 200 px track at zoom 13
        // gives (1 − 5/11) · 200 = 109. Zooms outside 8–19 land past the track ends.
        int barXpos = (int) ((1.0F - (mapPainter.getZoom() - 8) / 11.0F) * barLen);
        barXpos += this.x;
        zoomBar.layout(barXpos + buttonSize / 2, this.y + margin,
            zoomBarWidth, zoomBarHeight);
    }

    /** Reload all user presentation settings from {@link UserProfile}. */
    public final void loadSettings() {
        UserProfile p = SessionController.getInstance().getRecorder();
        mapPainter.showMapImages = p.getBoolean("showMapImages", true);
        mapPainter.showITM = p.getBoolean("showITM", true);
        mapPainter.showOpenStreetMap = p.getBoolean("showOpenStreetMap", true);
        mapPainter.osmAutomaticDownload = p.getBoolean("osmAutomaticDownload", false);
        String defaultSourceName = MapSourceRegistry.getInstance()
            .getDefaultSource().dirName;
        mapPainter.osmTilesType = p.getString("osmTilesType", defaultSourceName);
        mapPainter.showPauses = p.getBoolean("showPauses", true);
        mapPainter.showNaviInfo = p.getBoolean("showNaviInfo", true);
        mapPainter.showLaps = p.getBoolean("showLaps", true);
        mapPainter.showWaypoints = p.getBoolean("showWaypoints", true);
        mapPainter.showGrid = p.getBoolean("showGrid", true);

        mapPainter.setColors(
            SportColors.parseSport(p.getString("trackColor", "blue")),
            SportColors.parseSport(p.getString("routeColor", "green")),
            SportColors.parseSport(p.getString("itmColor", "gray")));

        // Distance in metres handed to nearestWaypoint in draw.
        showInfoPopup = p.getBoolean("openInfoPopupWhenCloseToPlacemarks", true);
        popupMaxAhead = p.getInt("openInfoPopupMaxMAhead", 100);
    }

    public final void zoomIn() {
        // Zoom in one step
        panning = true;
        // Push the last touch time back so the next touch-up is not taken as a quick second tap
        lastTouchTime = GeoMath.now() - 5000 + 500;
        // No range check here. The limits are whatever setZoom enforces.
        mapPainter.setZoom(mapPainter.getZoom() + 1);
        layoutZoomBar();
        saveZoomLevel();
    }
    public final void zoomOut() {
        // Zoom out one step
        panning = true;
        // Push the last touch time back so the next touch-up is not taken as a quick second tap
        lastTouchTime = GeoMath.now() - 5000 + 500;
        mapPainter.setZoom(mapPainter.getZoom() - 1);
        layoutZoomBar();
        saveZoomLevel();
    }
    
    int touchDownX = -1;
    int touchDownY = -1;
    long lastTouchTime;
    int prevTouchX = -1;
    int prevTouchY = -1;

    /** Handle a drag gesture by panning the map surface. */
    @Override
    public boolean onTouchMove(int x, int y) {
        if (AppConfig.offlineMode) {
             return false;
        }

        synchronized (this) {
            if (!panning) {  // Ignore drags initiated outside this panel
                return false;
            }

            int movX = touchDownX - x;
            int movY = touchDownY - y;
            int movRelX = lastTouchX - x;
            // X uses last minus current and Y uses current minus last. For example, moving from
            // (100,100) to (90,110) pans by (10,10).
            int movRelY = - (lastTouchY - y);
            // movX/movY: distance from the touch-down position,
            // movRelX/movRelY: movement since the last touch event

            if (Math.abs(movX) > dragTolerance ||
                Math.abs(movY) > dragTolerance) {
                // Nothing pans until the finger leaves the tolerance around touch-down. Steps made
                // inside it are never applied, because lastTouch advances regardless.
                mapPainter.pan(movRelX, movRelY);
                moved = true;
            }

            lastTouchX = x;
            lastTouchY = y;
            return true;
        }
    }

    @Override
    public void layout(int x, int y, int xsize, int ysize) {
        // All sizes are scaled by screen density
        margin = ActionDispatcher.dp(2);
        // Sizes are recomputed before the too-small check, so they are valid even when the panel
        // collapses.
        dragTolerance = ActionDispatcher.dp(6);
        bubbleOffset = ActionDispatcher.dp(18);
        buttonSize = ActionDispatcher.dp(36);
        bottomRowHeight = ActionDispatcher.dp(36);
        zoomBarWidth = ActionDispatcher.dp(32);
        zoomBarHeight = ActionDispatcher.dp(32);

        // Too small to lay out
        if (xsize < 100 || ysize < 50) {
            // A zero size makes draw return at once.
            super.layout(x, y, 0, 0);
            return;
        }

        mapPainter.setLeft(x);
        mapPainter.setTop(y);
        mapPainter.setWidth(xsize);
        mapPainter.setHeight(ysize);
        // Top row position (higher in Full mode, where there is no zoom bar)
        int topRowY;
        // In Full mode the toggle sits 4 dp from the top. Otherwise it sits at margin + row height
        // + 10 dp, which is 48 dp, below the slider row.
        if (mapPainter.getMode() == 1) {
            topRowY = ActionDispatcher.dp(4);
        } else {
            // Below the zoom bar
            topRowY = margin + bottomRowHeight + ActionDispatcher.dp(10);
        }
        // Config toggle button
        configToggle.layout(x + xsize - buttonSize,
            y + topRowY, buttonSize, bottomRowHeight);

        // Compass button in the bottom-right corner
        int compassLeft = xsize - buttonSize;
        // Despite its name, this is the compass top: one button above the bottom edge.
        int topRowBottom = ysize - buttonSize;

        // Move the compass up when OpenStreetMap is shown
        int compassTop = topRowBottom;
        if (mapPainter.showOpenStreetMap) {
            compassTop -= ActionDispatcher.dp(16);
        }

        compassButton.layout(x + compassLeft,
            y + compassTop, buttonSize, bottomRowHeight);
        // The painter gets panel-relative coordinates, while the button itself gets absolute ones.
        mapPainter.setCompassPosition(compassLeft, 
            compassTop, buttonSize);

        // Must run before layoutZoomBar, which reads width and x set here.
        super.layout(x, y, xsize, ysize);

        // Zoom bar
        layoutZoomBar();
        mapBounds.x = x;
        mapBounds.y = y;
        mapBounds.width = xsize;
        // Tap-to-zoom strip: the full panel width, as tall as one button row.
        mapBounds.height = configToggle.getHeight();

        // Zoom +/- buttons at both ends of the zoom slider
        zoomPlusButton.layout(x, y, buttonSize, bottomRowHeight);
        zoomMinusButton.layout(x + xsize - buttonSize, y, buttonSize, bottomRowHeight);

        // Config buttons: two rows of three, right-aligned
        int modeButtonSize = ActionDispatcher.dp(40);        // size of each mode button
        int modeButtonTop = topRowY - margin * 2;
        int modeButtonStep = (margin + modeButtonSize) * 2;

        // Row 1: focus, full, free
        int startX = x + (xsize - modeButtonStep);
        int modeRow1Y = y + modeButtonTop;
        // startX is two button slots (2 · (margin + size)) left of the right edge. At density 1
        // with xsize 480, focus, full and free land at 312, 354 and 396.
        focusButton.layout(startX - modeButtonStep, modeRow1Y, modeButtonSize, modeButtonSize);
        fullButton.layout(startX - (margin + modeButtonSize) * 1, modeRow1Y, modeButtonSize, modeButtonSize);
        freeButton.layout(startX, modeRow1Y, modeButtonSize, modeButtonSize);

        // Background box for the whole mode bar area
        int modeBarPadding = margin * 4;
        int modeBarX2 = startX - (modeButtonSize + margin) * 2 - modeBarPadding;
        // Two button rows plus 12 margins: 4 above, 4 between the rows and 4 below.
        int modeBarH = margin * 12 + modeButtonSize * 2;  // 2 rows
        mapbuttonsbg.layout(modeBarX2, modeRow1Y - modeBarPadding,
            x + xsize - modeBarX2 - buttonSize, modeBarH);

        // Row 2: layers, search, cursor buttons
        int row2Y = y + (margin * 4 + modeButtonSize + modeButtonTop);
        // Row 2 starts 4 margins below the bottom of row 1, in the same three columns.
        layersButton.layout(startX - (margin + modeButtonSize) * 2, row2Y, modeButtonSize, modeButtonSize);
        searchButton.layout(startX - (margin + modeButtonSize) * 1, row2Y, modeButtonSize, modeButtonSize);
        cursorButton.layout(startX, row2Y, modeButtonSize, modeButtonSize);
    }
}
