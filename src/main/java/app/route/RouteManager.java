/*
 * Edits the route cached in SessionController and keeps undo and redo stacks of whole Route
 * snapshots, newest last. An edit pushes the current route onto the undo stack, clears the redo
 * stack, installs a newly built Route in the cache and calls the planner's refreshButtons; undo
 * and redo move snapshots between the two stacks the same way. When the vehicle is not a beeline
 * and there is already a route, adding a point shows a progress message and starts a thread
 * running routeViaPoint, routeFromPoint or routeToPoint. These request routed legs from the
 * loader, splice them in only on success, post a runnable to the dispatcher and then dismiss the
 * progress. The modified flag is set by edits, undo and redo, and cleared only by a successful
 * exportKml.
 */
package app.route;

import app.dialog.ProgressDialogHelper;
import types.ActivityTypes;
import app.geo.GeoPoint2;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import kml.KmlParser;
import lang.Check;
import route.Route;
import app.ui.widgets.ProgressBar;
import app.session.SessionController;
import app.util.FileUtils;
import xml.XmlElement;
import xmlutil.SettingsXml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class RouteManager {
    /**
     * True after any edit, undo or redo; the planner reads it to decide whether leaving should
     * prompt for saving.
     */
    private boolean modified;
    private RoutePlannerScreen listener;
    /**
     * Earlier routes, newest at the end; entries can be null when an edit started from no route,
     * and undo then restores that null.
     */
    private ArrayList undoStack;
    private ArrayList redoStack;
    /**
     * Insert mode set by the planner screen: 1 (the default) for end, 2 for start, 3 for middle
     * and 4 for erase; RouteMapLayer handles 4 itself and does not call updateRoute then.
     */
    private int mode;

    /**
     * Adds point to the cached route according to the current mode; for a routed vehicle the
     * change arrives later from a worker thread, and guiObject is handed to the runnable posted on
     * success.
     */
    public final void updateRoute(GeoPoint2 point, String vehicle, Component guiObject) {
        // type 0 appends the point, type 1 prepends it, anything else inserts it into the track
        int type = ActivityTypes.ordinal(mode);
        if (type != 0) {
            if (type != 1) {
                Route route = SessionController.getInstance().getCache().getRoute();
                if (route != null) {
                    // Track indices below insertIndex go before the new point, the rest after it;
                    // for example insertIndex 2 on a five-point track gives before = points 0 and
                    // 1 and after = points 2, 3 and 4.
                    int insertIndex = route.nearestSegment(point);
                    Iterable track = route.getTrack();
                    ArrayList before = new ArrayList();
                    List beforeRef = before;
                    ArrayList after = new ArrayList();
                    List afterRef = after;
                    int i = 0;
                    for (Object obj : track) {
                        int nextIndex = i + 1;
                        // The counter turns negative only after int overflow, so this stops the
                        // split instead of filing points on the wrong side.
                        if (i < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        GeoPoint2 position = (GeoPoint2) obj;
                        if (i < insertIndex) {
                            before.add(position);
                        } else {
                            after.add(position);
                        }
                        i = nextIndex;
                    }
                    // A routed insertion needs a neighbour on each side, so if insertIndex leaves
                    // before or after empty, a NoSuchElementException is thrown before any thread
                    // starts; the beeline branch has no such need.
                    if (!Check.isBeeline(vehicle)) {
                        if (before.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        GeoPoint2 fromPoint = (GeoPoint2) before.get(before.size() - 1);
                        if (after.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        GeoPoint2 toPoint = (GeoPoint2) after.get(0);
                        ProgressDialogHelper.showProgressMessage(Translations.getLine(505) + " ...");
                        // The worker pushes the undo snapshot and installs the route itself, so
                        // nothing changes here until both legs arrive; modified is still set below
                        // right away, whatever the request's outcome.
                        new Thread(() -> routeViaPoint(fromPoint, point, toPoint, this, route, beforeRef, afterRef, guiObject)).start();
                    } else {
                        undoStack.add(route);
                        redoStack.clear();
                        Vector vector = new Vector();
                        vector.addAll(before);
                        vector.add(point);
                        vector.addAll(after);
                        // The route's end point is taken from the last element, which is the old
                        // last point or, when after is empty, the new point.
                        Route newRoute = new Route(vector, (GeoPoint2) vector.lastElement(), false);
                        SessionController.getInstance().getCache().setRoute(newRoute);
                        listener.refreshButtons();
                    }
                    modified = true;
                }
            } else {
                Route route = SessionController.getInstance().getCache().getRoute();
                // With no route yet there is nothing to route from, so even a routed vehicle falls
                // through to the direct branch and the point becomes a one-point route.
                if (route != null && !Check.isBeeline(vehicle)) {
                    GeoPoint2 fromPoint = route.getFirstPoint();
                    ProgressDialogHelper.showProgressMessage(Translations.getLine(505) + " ...");
                    // The tapped point is passed as the leg's start and the route's current first
                    // point as its end, so the new leg leads into the existing track.
                    new Thread(() -> routeFromPoint(point, fromPoint, this, route, guiObject)).start();
                } else {
                    undoStack.add(route);
                    redoStack.clear();
                    Vector vector = new Vector();
                    vector.add(point);
                    // A null route yields a route holding only the new point.
                    if (route != null) {
                        vector.addAll(route.getTrack());
                    }
                    Route newRoute = new Route(vector, (GeoPoint2) vector.lastElement(), false);
                    SessionController.getInstance().getCache().setRoute(newRoute);
                    listener.refreshButtons();
                }
                modified = true;
            }
        } else {
            Route route = SessionController.getInstance().getCache().getRoute();
            // As with prepending, routing is only attempted when a route already exists.
            if (route != null && !Check.isBeeline(vehicle)) {
                GeoPoint2 toPoint = route.getLastPoint();
                ProgressDialogHelper.showProgressMessage(Translations.getLine(505) + " ...");
                new Thread(() -> routeToPoint(toPoint, point, this, route, guiObject)).start();
            } else {
                undoStack.add(route);
                redoStack.clear();
                Vector vector = new Vector();
                if (route != null) {
                    vector.addAll(route.getTrack());
                }
                vector.add(point);
                // The appended point is also the route's end point.
                Route newRoute = new Route(vector, point, false);
                SessionController.getInstance().getCache().setRoute(newRoute);
                listener.refreshButtons();
            }
            modified = true;
        }
    }

    public RouteManager(RoutePlannerScreen routeChangedListener) {
        listener = routeChangedListener;
        undoStack = new ArrayList();
        redoStack = new ArrayList();
        // New managers start in append mode, matching the insert-at-end button shown checked.
        mode = 1;
    }

    /**
     * Requests from→newPos and then newPos→to, each with its own ProgressBar; only when both legs
     * are non-null is currentRoute pushed and the track rebuilt as trackA, leg A, leg B, trackB.
     * Either failure posts FailedRouteRunnableA and leaves the route and stacks untouched. The
     * progress is dismissed after posting in both cases.
     */
    public static void routeViaPoint(GeoPoint2 from, GeoPoint2 newPos, GeoPoint2 to, RouteManager owner, Route currentRoute, List trackA, List trackB, Component guiObject) {
        Route routeA = SessionController.getInstance().getCache().getLoader().requestRoute(from, newPos, new ProgressBar());
        Route routeB = SessionController.getInstance().getCache().getLoader().requestRoute(newPos, to, new ProgressBar());
        ActionDispatcher dispatcher;
        Runnable runnable;
        if (routeA != null && routeB != null) {
            Vector vector = new Vector();
            // currentRoute is the route captured when the thread started, not necessarily what the
            // cache holds now.
            ArrayList undo = owner.undoStack;
            undo.add(currentRoute);
            owner.redoStack.clear();
            vector.addAll(trackA);
            vector.addAll(routeA.getTrack());
            vector.addAll(routeB.getTrack());
            vector.addAll(trackB);
            Route newRoute = new Route(vector, (GeoPoint2) vector.lastElement(), false);
            SessionController.getInstance().getCache().setRoute(newRoute);
            owner.listener.refreshButtons();
            dispatcher = ActionDispatcher.getInstance();
            runnable = new GuiObjectRunnableA(guiObject);
        } else {
            dispatcher = ActionDispatcher.getInstance();
            runnable = FailedRouteRunnableA.INSTANCE;
        }
        dispatcher.post(runnable);
        ProgressDialogHelper.dismissProgress();
    }

    /**
     * Routes from the tapped point to the old first point and puts that leg before the whole
     * current track; a null leg posts FailedRouteRunnableB with no change.
     */
    public static void routeFromPoint(GeoPoint2 from, GeoPoint2 to, RouteManager owner, Route currentRoute, Component guiObject) {
        Route routeA = SessionController.getInstance().getCache().getLoader().requestRoute(from, to, new ProgressBar());
        ActionDispatcher dispatcher;
        Runnable runnable;
        if (routeA == null) {
            dispatcher = ActionDispatcher.getInstance();
            runnable = FailedRouteRunnableB.INSTANCE;
        } else {
            Vector vector = new Vector();
            ArrayList undo = owner.undoStack;
            undo.add(currentRoute);
            owner.redoStack.clear();
            vector.addAll(routeA.getTrack());
            vector.addAll(currentRoute.getTrack());
            Route newRoute = new Route(vector, (GeoPoint2) vector.lastElement(), false);
            SessionController.getInstance().getCache().setRoute(newRoute);
            owner.listener.refreshButtons();
            dispatcher = ActionDispatcher.getInstance();
            runnable = new GuiObjectRunnableB(guiObject);
        }
        dispatcher.post(runnable);
        ProgressDialogHelper.dismissProgress();
    }

    /**
     * Routes from the old last point to the tapped point and appends that leg; a null leg posts
     * FailedRouteRunnableC with no change.
     */
    public static void routeToPoint(GeoPoint2 from, GeoPoint2 to, RouteManager owner, Route currentRoute, Component guiObject) {
        Route routeA = SessionController.getInstance().getCache().getLoader().requestRoute(from, to, new ProgressBar());
        ActionDispatcher dispatcher;
        Runnable runnable;
        if (routeA == null) {
            dispatcher = ActionDispatcher.getInstance();
            runnable = FailedRouteRunnableC.INSTANCE;
        } else {
            Vector vector = new Vector();
            ArrayList undo = owner.undoStack;
            undo.add(currentRoute);
            owner.redoStack.clear();
            vector.addAll(currentRoute.getTrack());
            vector.addAll(routeA.getTrack());
            // The tapped point becomes the end point even though the leg's own track is what is
            // appended.
            Route newRoute = new Route(vector, to, false);
            SessionController.getInstance().getCache().setRoute(newRoute);
            owner.listener.refreshButtons();
            dispatcher = ActionDispatcher.getInstance();
            runnable = new GuiObjectRunnableC(guiObject);
        }
        dispatcher.post(runnable);
        ProgressDialogHelper.dismissProgress();
    }

    // Keeps only the track points farther than distance from point
    public final void removePointsNear(GeoPoint2 point, int distance) {
        // distance is compared with GeoPoint2.distanceTo using a strict greater-than, so a point
        // exactly at distance is removed too.
        Route route = SessionController.getInstance().getCache().getRoute();
        if (route != null) {
            Vector vector = new Vector();
            Iterable track = route.getTrack();
            for (GeoPoint2 trackPoint : (Iterable<GeoPoint2>) track) {
                if (point.distanceTo(trackPoint) > distance) {
                    vector.add(trackPoint);
                }
            }
            // The snapshot is pushed even when no point fell inside the distance, so an erase
            // touch that removes nothing still adds an undo step.
            undoStack.add(route);
            redoStack.clear();
            // Erasing every point clears the route to null rather than keeping an empty one.
            Route newRoute = !vector.isEmpty() ? new Route(vector, (GeoPoint2) vector.lastElement(), false) : null;
            SessionController.getInstance().getCache().setRoute(newRoute);
            listener.refreshButtons();
        }
        // Set even when there was no route to change.
        modified = true;
    }

    public final int getMode() {
        return mode;
    }

    public final List getRedoStack() {
        return redoStack;
    }

    public final List getUndoStack() {
        return undoStack;
    }

    public final boolean isModified() {
        return modified;
    }

    /**
     * Pops the newest redo snapshot and pushes the current route, which may be null, onto the undo
     * stack; unlike an edit this leaves the rest of the redo stack in place.
     */
    public final void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        ArrayList redo = redoStack;
        Route route = (Route) redo.get(redo.size() - 1);
        ArrayList redo1 = redoStack;
        redo1.remove(redo1.size() - 1);
        ArrayList undo = undoStack;
        Route currentRoute = SessionController.getInstance().getCache().getRoute();
        undo.add(currentRoute);
        SessionController.getInstance().getCache().setRoute(route);
        listener.refreshButtons();
        modified = true;
    }

    /**
     * Drops the final track point; an empty track returns early with no snapshot and no modified
     * flag, but a null route still sets the flag.
     */
    public final void removeLastWaypoint() {
        Route route = SessionController.getInstance().getCache().getRoute();
        if (route != null) {
            Vector vector = new Vector();
            vector.addAll(route.getTrack());
            if (vector.isEmpty()) {
                return;
            }
            undoStack.add(route);
            redoStack.clear();
            vector.remove(vector.size() - 1);
            // Removing the only point clears the route to null.
            Route newRoute = !vector.isEmpty() ? new Route(vector, (GeoPoint2) vector.lastElement(), false) : null;
            SessionController.getInstance().getCache().setRoute(newRoute);
            listener.refreshButtons();
        }
        modified = true;
    }

    /**
     * Returns the written file path, or null when there is no route, the track is empty or the
     * file could not be written. A successful export clears the modified flag.
     */
    public final String exportKml() {
        Route route = SessionController.getInstance().getCache().getRoute();
        if (route != null) {
            Vector vector = new Vector();
            vector.addAll(route.getTrack());
            if (vector.isEmpty()) {
                return null;
            }
            KmlParser kmlParser = new KmlParser();
            kmlParser.setPoints(vector);
            XmlElement root = kmlParser.build();
            // The resolved name is stored on the route as well as used for the file name.
            String name = RouteEditPage.titleOrDefault(route.getName());
            route.setName(name);
            // The file goes into the cache's route directory as FileUtils.toFileName(name) plus
            // ".kml", so routes whose names map to the same file name overwrite each other.
            String path = SessionController.getInstance().getCache().routeDirectory.getDirectoryPath() + File.separatorChar + FileUtils.toFileName(name) + ".kml";
            try {
                SettingsXml.writeXml(root, path);
            } catch (IOException e) {
                // On a write failure modified stays set, so the planner keeps prompting to save.
                e.printStackTrace();
                return null;
            }
            modified = false;
            return path;
        }
        return null;
    }

    public final void setMode(int mode) {
        // The value is not checked; updateRoute and RouteMapLayer interpret it.
        this.mode = mode;
    }

    /**
     * Mirror of redo: pops the newest undo snapshot, pushes the current route onto the redo stack
     * and installs the snapshot, which may be null.
     */
    public final void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        ArrayList undo = undoStack;
        Route route = (Route) undo.get(undo.size() - 1);
        ArrayList undo1 = undoStack;
        undo1.remove(undo1.size() - 1);
        ArrayList redo = redoStack;
        Route currentRoute = SessionController.getInstance().getCache().getRoute();
        redo.add(currentRoute);
        SessionController.getInstance().getCache().setRoute(route);
        listener.refreshButtons();
        modified = true;
    }
}
