/*
 * Shows one full-size button that ends the current training through MainController when clicked.
 * While AppConfig.offlineMode is set, touches are not consumed and clicks are ignored.
 */
package app.map.ui;

import android.graphics.Canvas;

import app.widget.LabelButton;
import config.AppConfig;
import app.panel.BasePanel;
import i18n.Translations;
import watchface.listener.ComponentListener;
import app.main.MainController;
import app.skin.Skin;
import app.core.Component;

/**
 * Overlay panel shown during a measurement session.
 * Contains a button to stop recording.
 */
public final class RecordPanel extends BasePanel
            implements ComponentListener {

    @Override
    public final void onComponent(Component source) {
        // The offline check also covers clicks delivered without going through this panel's touch
        // handlers.
        if (AppConfig.offlineMode) return;
        if (source == recordButton) {
            MainController.getInstance().stopTraining();
        }
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        if (AppConfig.offlineMode) return false;
        // Returns true only when the base panel consumed the touch, otherwise false.
        if (super.onTouchDown(x, y)) return true;
        return false;
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        if (AppConfig.offlineMode) return false;
        if (super.onTouchUp(x, y)) return true;
        return false;
    }

    LabelButton recordButton = new LabelButton(Translations.getLine(85));

    public RecordPanel() {
        setBackgroundColor(Skin.getColor("dialogBG"));

        {
            recordButton.setListener(this);
        }
        recordButton.setNormalImage("grbRecOrange");
        {

            recordButton.setSmallText(0.3f);
            recordButton.setBackgroundColor(backgroundColor);
        }
        add(recordButton);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        recordButton.onDraw(canvas);
    }

    @Override
    public final void layout(int x, int y, int xsize, int ysize) {
        super.layout(x, y, xsize, ysize);

        // The embedded recordButton covers the full panel area.
        {
            // The button fills the whole panel, so any touch inside the panel reaches it.
            recordButton.layout(x, y, xsize, ysize);
        }
    }
}
