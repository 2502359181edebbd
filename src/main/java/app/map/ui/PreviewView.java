package app.map.ui;

import app.layout.LayoutRegistry;
import app.metrics.InfoButton;
import app.panel.BasePanel;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;
import layout.FormLayout;

/**
 * The data fields of one screen: an InfoButton for each element of the screen, placed by a layout
 * of LayoutRegistry. Elements beyond the layout's cells get no size and stay hidden. ScreenEditor
 * shows the screen "$layoutPreview" in one as the preview of a layout; each MapScreen shows its
 * fields in one.
 */
public final class PreviewView extends BasePanel {

    public PreviewView(String screenId) {
        ScreenInfo info = ScreenRegistry.getInstance().find(screenId);
        for (int i = 0; info != null && i < info.getElementCount(); ++i) {
            add(new InfoButton(info.infoButtonId(i)));
        }
    }

    /**
     * Places the fields by the layout registered under the name, e.g. "1h+2x5". An unknown name
     * leaves them where they are.
     */
    public void showLayout(String name) {
        FormLayout layout = LayoutRegistry.get(name);
        if (layout != null && layout != formLayout) {
            setLayout(layout);
            layout(x, y, width, height);
        }
    }
}
