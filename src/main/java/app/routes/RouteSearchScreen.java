package app.routes;

import app.core.ActionDispatcher;
import app.core.Component;
import app.geo.GeoPoint2;
import app.panel.BasePanel;
import app.select.SelectButton;
import app.ui.MenuScreen;
import app.ui.Widget;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;
import java.util.Vector;
import routing.TrackSearch;
import widget.TextLabel;

public final class RouteSearchScreen extends TextPanel implements Runnable {

    ProgressBar routeList = new ProgressBar();
    GeoPoint2 startPoint = null;
    Thread searchThread;
    TextLabel titleLabel = new TextLabel(i18n.Translations.getLine(504));
    /**
     * Destination options come from a '|'-separated line. Their order fixes the search mode chosen
     * in run.
     */
    SelectButton destinationField = new SelectButton("", i18n.Translations.getLine(509), UnitFormat.split(i18n.Translations.getLine(478), '|'), 0);
    SelectButton sportField = new SelectButton("", i18n.Translations.getLine(87), app.session.SessionController.getInstance().getSensorHub().getDisplayNames(), 0);
    boolean destinationSelected = true;
    boolean searching = false;
    boolean cancelled = false;
    TrackSearch searcher = null;

    public RouteSearchScreen() {
        super("", i18n.Translations.getLine(505), i18n.Translations.getLine(506), i18n.Translations.getLine(73), new BasePanel());
        setBackgroundColor(app.skin.Skin.backgroundColor);
        screen.setBackgroundColor(itemColor);
        screen.add(titleLabel);
        destinationField.setBackgroundColor(itemColor);
        destinationField.setListener(this);
        destinationField.setChecked(true);
        String saved;
        // The saved destination is stored as the option text, so it is selected by that text.
        if((saved = app.session.SessionController.getInstance().getRecorder().getString("findRoutesDestination", (String)null)) != null) {
            destinationField.selectOption(saved);
        }

        screen.add(destinationField);
        sportField.setBackgroundColor(itemColor);
        sportField.setListener(this);
        if((saved = app.session.SessionController.getInstance().getRecorder().getString("routeSearchSport", (String)null)) != null) {
            // The sport is saved as a code and turned back into its label before selecting it.
            sportField.selectOption(app.session.SessionController.getInstance().getSensorHub().translate(saved));
        }

        screen.add(sportField);
        screen.add(routeList);
    }

    public final void setStartPoint(GeoPoint2 point) {
        startPoint = point.clone();
    }

    public final void onComponent(Component widget) {
        if(widget == primaryButton && !searching) {
            // Falls back to the current position only when setStartPoint was never called.
            if(startPoint == null) {
                startPoint = app.session.SessionController.getInstance().getLocationSource().getPosition();
            }

            GeoPoint2 start = startPoint;
            // A position of exactly 0,0 is treated as having no fix. A message is shown and no
            // search starts.
            if(start.latitude == 0.0D && start.longitude == 0.0D) {
                Widget message = new MenuScreen(1, "returnToParent", i18n.Translations.getLine(505), i18n.Translations.getLine(507));
                message.setParent(this);
                ActionDispatcher.getInstance().show(message, true);
            } else {
                searchThread = new Thread(this);
                searchThread.setName("findRoutes");
                searchThread.start();
                primaryButton.setEnabled(false);
            }
        }

        // Focus changes are ignored while a search runs.
        if(widget == destinationField && !searching) {
            destinationSelected = true;
            destinationField.setChecked(true);
            sportField.setChecked(false);
        }

        if(widget == sportField && !searching) {
            destinationSelected = false;
            destinationField.setChecked(false);
            sportField.setChecked(true);
        }

        if(widget == secondaryButton && listener != null) {
            // cancelled is set before stopping the searcher so that run shows no result screen.
            // join waits at most 5 seconds before the screen closes anyway.
            if(searching) {
                cancelled = true;
                if(searcher != null) {
                    searcher.cancel();
                    if(searchThread != null) {
                        try {
                            searchThread.interrupt();
                            searchThread.join(5000L);
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                }
            }

            listener.onAction("", true);
        }

    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
        // Keys 19 and 20 both flip focus between the only two fields, so either key simply
        // toggles.
        if(keyId != 19 && keyId != 20) {
            if(keyId == 22 || keyId == 21) {
                // Left and right are consumed without further action
                return true;
            } else if(keyId == 4 && secondaryButton != null) {
                secondaryButton.notifyListener();
                return true;
            } else {
                return super.onKeyPress(keyChar, keyId, flagValue);
            }
        } else {
            if(destinationSelected) {
                destinationSelected = false;
                destinationField.setChecked(false);
                sportField.setChecked(true);
            } else {
                destinationSelected = true;
                destinationField.setChecked(true);
                sportField.setChecked(false);
            }

            return true;
        }
    }

    public final void run() {
        // Runs on searchThread. searching stays true after a cancelled search, because only the
        // non-cancelled path resets it.
        searching = true;
        searcher = new TrackSearch(routeList);
        // Destination index 0, 1, 2 selects search mode 1, 2, 4
        int searchMode = 1;
        if(destinationField.getSelectedIndex() == 1) {
            searchMode = 2;
        }

        if(destinationField.getSelectedIndex() == 2) {
            searchMode = 4;
        }

        if(app.session.SessionController.getInstance().getRecorder().getString("findRoutesDestination", (String)null) != destinationField.getSelectedOption()) {
            app.session.SessionController.getInstance().getRecorder().setParameter("findRoutesDestination", destinationField.getSelectedOption());
        }

        // The sport code, not its label, is stored and passed to the search.
        String sport = app.session.SessionController.getInstance().getSensorHub().reverseTranslate(sportField.getSelectedOption());
        app.session.SessionController.getInstance().getRecorder().setParameter("routeSearchSport", sport);
        Vector routes = searcher.findNearbyTracks(startPoint, sport, searchMode);
        if(!cancelled) {
            searching = false;
            Widget nextScreen;
            // null means the search failed, and the searcher's error is shown. An empty list shows
            // the "none found" message. A non-empty list opens DownloadableRouteList.
            if(routes == null) {
                nextScreen = new MenuScreen(1, "returnToParent", i18n.Translations.getLine(505), searcher.getError());
            } else {
                if(routes.size() != 0) {
                    ActionDispatcher.getInstance().show(new DownloadableRouteList(routes, sport, startPoint), true);
                    return;
                }

                nextScreen = new MenuScreen(1, "returnToParent", i18n.Translations.getLine(505), i18n.Translations.getLine(510));
            }

            nextScreen.setParent(this);
            ActionDispatcher.getInstance().show(nextScreen, true);
        }
    }

    public final void layout(int left, int top, int width, int height) {
    	super.layout(left, top, width, height);
        int margin = ActionDispatcher.dp(4);
        titleLabel.layout(screen.getX() + margin, screen.getTop() + margin, screen.getWidth() - 2 * margin, ActionDispatcher.dp(48));
        destinationField.layout(screen.getX() + margin, titleLabel.getHeight() + titleLabel.getTop(), screen.getWidth() - 2 * margin, ActionDispatcher.dp(22));
        // The sport field is two margins narrower than the destination field. With a 400 px screen
        // and an 8 px margin, that gives 384 and 368 px.
        sportField.layout(screen.getX() + margin, destinationField.getHeight() + destinationField.getTop(), destinationField.getWidth() - 2 * margin, ActionDispatcher.dp(22));
        routeList.layout(screen.getX() + margin, margin * 4 + (sportField.getHeight() + sportField.getTop()), screen.getWidth() - 2 * margin, ActionDispatcher.dp(30));
    }
}
