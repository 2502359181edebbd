package app.map.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.ActionDispatcher;
import app.core.Component;
import app.metrics.InfoButton;
import app.panel.BasePanel;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;

/**
 * A data screen: the top bar above the fields of one screen of ScreenRegistry, placed by the
 * layout that the screen's type names. The top bar is one MainScreen shared by all data screens.
 */
public final class MapScreen extends BasePanel {
    final MainScreen topBar;
    final PreviewView fields;
    boolean enabled = true;

    public MapScreen(MainScreen topBar, String screenId) {
        this.topBar = topBar;
        id = screenId;
        fields = new PreviewView(screenId);
        // The bar comes last, so that its popup is drawn over the fields.
        add(fields);
        add(topBar);
        rebuild();
        reload(false);
    }

    public String getScreenId() {
        return id;
    }

    /**
     * Takes the layout from the screen's type again, after the screen editor changed it.
     */
    public void rebuild() {
        ScreenInfo info = ScreenRegistry.getInstance().find(id);
        if (info != null) {
            fields.showLayout(info.getType());
        }
    }

    /**
     * Hands the map settings to the map fields and lays the screen out again at its size, so that
     * fields that changed their metric size their panels; with repaint the view is drawn anew.
     */
    public void reload(boolean repaint) {
        InfoButton.applyMapSettings();
        layout(x, y, width, height);
        if (repaint) {
            ActionDispatcher.getInstance().repaint();
        }
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        // The bar's buttons sit 2 dp below its top and are at most 25 dp high.
        int barHeight = Math.min(ActionDispatcher.dp(29), height);
        topBar.layout(x, y, width, barHeight);
        fields.layout(x, y + barHeight, width, height - barHeight);
    }

    /**
     * Draws the screen as it is laid out into a new bitmap of its size, e.g. for the thumbnails of
     * the screen list; without the top bar the bitmap holds the fields alone.
     */
    public Bitmap render(boolean withTopBar) {
        Component part = withTopBar ? this : fields;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(part.width, 1), Math.max(part.height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-part.x, -part.y);
        part.onDraw(canvas);
        // A metric's panel is shared by the screens that show it: the shown screen takes its
        // panels back.
        Component shown = ActionDispatcher.getInstance().mapScreen;
        if (shown != null && shown != this) {
            shown.layout(shown.x, shown.y, shown.width, shown.height);
        }
        return bitmap;
    }

    /**
     * A disabled screen is still drawn but takes no touches and keys.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        return enabled && super.onTouchDown(x, y);
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        return enabled && super.onTouchMove(x, y);
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        return enabled && super.onTouchUp(x, y);
    }

    @Override
    public boolean onScale(float factor) {
        return enabled && super.onScale(factor);
    }

    @Override
    public boolean onKeyDown(int keyCode, boolean longPress) {
        return enabled && super.onKeyDown(keyCode, longPress);
    }

    @Override
    public boolean onKeyPress(char keyChar, int keyCode, boolean longPress) {
        return enabled && super.onKeyPress(keyChar, keyCode, longPress);
    }
}
