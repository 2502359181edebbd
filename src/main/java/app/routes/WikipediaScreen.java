package app.routes;

import app.core.ActionDispatcher;
import app.core.Component;
import app.geo.GeoPoint2;
import app.panel.BasePanel;
import app.select.SelectButton;
import app.ui.MenuScreen;
import app.ui.Screen;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import app.util.LanguageNames;
import app.util.UnitFormat;
import app.waypoints.PlaceFinder;
import java.util.Vector;
import widget.TextLabel;

/**
 * Screen for selecting a language and finding nearby Wikipedia entries.
 * Fetches entries near the current location in the selected language.
 */
public final class WikipediaScreen extends TextPanel implements Runnable {

    ProgressBar downloadList = new ProgressBar();
    boolean started = false;
    boolean cancelled = false;
    Thread downloadThread;
    PlaceFinder downloader = null;
    GeoPoint2 startPoint;
    TextLabel titleLabel = new TextLabel(i18n.Translations.getLine(544));
    SelectButton languageField = new SelectButton("", i18n.Translations.getLine(545),
    		LanguageNames.toNames(UnitFormat.split(i18n.Translations.getLine(546), '|')), 0);

    /**
     * Creates a Wikipedia search screen with language selector.
     * Preselects the saved language or, if there is none, the tracker's language.
     */
    public WikipediaScreen() {
        super("", i18n.Translations.getLine(543), i18n.Translations.getLine(506), i18n.Translations.getLine(73), new BasePanel());
        setBackgroundColor(app.skin.Skin.backgroundColor);
        screen.setBackgroundColor(itemColor);
        screen.addChild(titleLabel);
        languageField.setBackgroundColor(itemColor);
        languageField.setListener(this);
        String preferred = app.session.SessionController.getInstance().getRecorder()
        		.getString("wikipediaLanguage", (String) null);
        // A saved code shorter than 2 characters counts as missing, and the tracker's language is
        // used instead.
        if (preferred == null || preferred.length() < 2) {
            String defaultLang = app.session.SessionController.getInstance().getTracker().getTextLanguage();
            preferred = defaultLang;
        }
        // The selector holds labels, so the code is converted before selecting.
        languageField.selectOption(LanguageNames.toName(preferred));
        screen.addChild(languageField);
        screen.addChild(downloadList);
    }

    public final void onComponent(Component widget) {
        if (widget == primaryButton && started == false) {
            GeoPoint2 currentLoc = app.session.SessionController
            		.getInstance().getLocationSource().getPosition();
            startPoint = currentLoc;
            // A position of exactly 0,0 is treated as having no fix. A message is shown and no
            // download starts.
            if (currentLoc.latitude == 0.0D && currentLoc.longitude == 0.0D) {
            	Screen noLocMsg = new MenuScreen(1, "returnToParent",
                		i18n.Translations.getLine(505), i18n.Translations.getLine(507));
                noLocMsg.setParent(this);
                ActionDispatcher.getInstance().showScreen(noLocMsg, true);
            } else {
                downloadThread = new Thread(this);
                downloadThread.setName("downloadWikipedia");
                downloadThread.start();
                primaryButton.setEnabled(false);
            }
        }
        if (widget == secondaryButton && listener != null) {
            // started is set only by run, so cancellation applies only after the thread is
            // running. cancelled is set first so run drops its results.
            if (started) {
                cancelled = true;
                if (downloader != null) {
                    downloader.cancel();
                    if (downloadThread != null) {
                        try {
                            downloadThread.interrupt();
                            // Waits at most 5 seconds for the download thread to stop before the
                            // screen closes.
                            downloadThread.join(5000L);
                        } catch (Exception ex) {
                        	// Ignore errors during cleanup
                        }
                    }
                }
            }
            listener.onResult("", true);
        }
    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
        // With a single field, left and right have nothing to move between and are swallowed.
        if (keyId == 22 || keyId == 21) {
            // Left and right are consumed without further action
            return true;
        }
        if (keyId == 4 && secondaryButton != null) {
            secondaryButton.notifyListener();
            return true;
        }
        return super.onKeyPress(keyChar, keyId, flagValue);
    }

    public final void run() {
        started = true;
        downloader = new PlaceFinder(downloadList);
        // The label is converted back to a code. The constructor reads this stored code on the
        // next visit.
        String langCode = LanguageNames.toCode(languageField.getSelectedOption());
        if (app.session.SessionController.getInstance().getRecorder()
        		.getString("wikipediaLanguage", (String) null) != langCode) {
            app.session.SessionController.getInstance().getRecorder()
            	.setParameter("wikipediaLanguage", langCode);
        }
        Vector articles = downloader.findWikipedia(startPoint, langCode);
        // A cancelled download shows nothing, and started stays true.
        if (!cancelled) {
        	Screen nextScreen;
            if (articles == null) {
                nextScreen = new MenuScreen(1, "returnToParent",
                		i18n.Translations.getLine(543), downloader.getErrorMessage());
            } else if (articles.size() != 0) {
                ActionDispatcher.getInstance().showScreen(new WikipediaSelectScreen(articles), true);
                return;
            } else {
            	nextScreen = new MenuScreen(1, "returnToParent",
                		i18n.Translations.getLine(543), i18n.Translations.getLine(510));
            }
            nextScreen.setParent(this);
            ActionDispatcher.getInstance().showScreen(nextScreen, true);
        }
    }

    public final void layout(int left, int top, int width, int height) {
    	super.layout(left, top, width, height);
        int margin = ActionDispatcher.dp(4);
        titleLabel.layout(screen.getLeft() + margin, screen.getTop() + margin,
        		screen.getWidth() - 2 * margin, ActionDispatcher.dp(48));
        int titleHeight = titleLabel.getHeight();
        int titleTop = titleLabel.getTop();
        int fieldHeight = ActionDispatcher.dp(22);
        languageField.layout(screen.getLeft() + margin, titleHeight + titleTop,
        		screen.getWidth() - 2 * margin, fieldHeight);
        int languageHeight = languageField.getHeight();
        int languageTop = languageField.getTop();
        int listHeight = ActionDispatcher.dp(30);
        // The list sits 4 margins below the language field. An 8 px margin gives a 32 px gap.
        downloadList.layout(screen.getLeft() + margin, margin * 4 + (languageHeight + languageTop),
        		screen.getWidth() - 2 * margin, listHeight);
    }
}
