/*
 * A panel with a title bar, a bottom bar, one or two label buttons and a content BasePanel between
 * the bars. The buttons get touch events before the content. Either button reports to the listener
 * with the panel id and a flag that is true only for the primary button. Other keys, moves and
 * scale gestures are passed to the content. layout sizes everything from ActionDispatcher.scale
 * and must run again after setButtonLabels adds or removes the second button, since the button
 * arrangement depends on it.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.ActionDispatcher;
import app.core.Component;
import app.panel.BasePanel;
import app.skin.Skin;
import app.ui.widgets.IconWidget;
import app.widget.LabelButton;
import watchface.listener.ComponentListener;

public class TextPanel extends Widget implements ComponentListener {
    protected IconWidget topBar;
    protected IconWidget bottomBar;
    protected LabelButton primaryButton;
    protected LabelButton secondaryButton;
    protected String label;
    protected BasePanel screen;
    Paint labelPaint = new Paint();

    /**
     * screen is assigned before setBackgroundColor, so the override also gives the content the
     * background colour. A null rightLabel leaves the panel with one button.
     */
    public TextPanel(String name, String title, String leftLabel, String rightLabel, BasePanel content) {
        this.id = name;
        label = title;
        screen = content;
        setBackgroundColor(Skin.backgroundColor);
        topBar = new IconWidget("gr1", false);
        bottomBar = new IconWidget("gr1", false);
        primaryButton = new LabelButton(leftLabel);
        primaryButton.setListener(this);
        if (rightLabel != null) {
            secondaryButton = new LabelButton(rightLabel);
            secondaryButton.setListener(this);
        }

        labelPaint.setTextSize((float) ActionDispatcher.scale * ActionDispatcher.fontScale);
        labelPaint.setAntiAlias(true);
    }

    /**
     * A null rightLabel drops the secondary button and a non-null one creates it if absent. A
     * newly created button gets its position only at the next layout.
     */
    public final void setButtonLabels(String leftLabel, String rightLabel) {
        primaryButton.setText(leftLabel);
        if (secondaryButton != null) {
            if (rightLabel == null) {
                secondaryButton = null;
            } else {
                secondaryButton.setText(rightLabel);
            }
        } else if (rightLabel != null) {
            secondaryButton = new LabelButton(rightLabel);
            secondaryButton.setListener(this);
        }

    }

    @Override
    public void onComponent(Component source) {
        // Any source other than the primary button, including the secondary button, is reported
        // with false.
        boolean primary = source == primaryButton;
        if (listener != null) {
            listener.onAction(id, primary);
        }

    }

    @Override
    public boolean onKeyPress(char keyChar, int keyCode, boolean pressed) {
        // Menu key triggers the primary button
        if (keyCode == 82) {
            primaryButton.notifyListener();
            return true;
        } else {
            // Other keys go to the content but are reported as unhandled.
            if (screen != null) {
                screen.onKeyPress(keyChar, keyCode, pressed);
            }

            return false;
        }
    }

    @Override
    public boolean onTouchDown(int startX, int startY) {
        // Both buttons and the content receive the down event; the panel always claims it.
        primaryButton.onTouchDown(startX, startY);
        if (secondaryButton != null) {
            secondaryButton.onTouchDown(startX, startY);
        }

        if (screen != null) {
            screen.onTouchDown(startX, startY);
        }

        return true;
    }

    @Override
    public boolean onTouchMove(int currentX, int currentY) {
        return screen != null ? screen.onTouchMove(currentX, currentY) : false;
    }

    @Override
    public boolean onTouchUp(int endX, int endY) {
        // The first button that accepts the release stops it there, so the content gets the up
        // event only when neither button does. true is returned in every case.
        if (primaryButton.onTouchUp(endX, endY)) {
            return true;
        } else if (secondaryButton != null && secondaryButton.onTouchUp(endX, endY)) {
            return true;
        } else {
            if (screen != null) {
                screen.onTouchUp(endX, endY);
            }

            return true;
        }
    }

    @Override
    public final boolean onScale(float delta) {
        return screen != null ? screen.onScale(delta) : false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (width != 0 && height != 0) {
            // The content is drawn first so the bars, buttons and title paint over it. The title
            // baseline sits one font height from the top, in opaque white.
            synchronized (canvas) {
                if (screen != null) {
                    screen.onDraw(canvas);
                }

                topBar.onDraw(canvas);
                bottomBar.onDraw(canvas);
                primaryButton.onDraw(canvas);
                if (secondaryButton != null) {
                    secondaryButton.onDraw(canvas);
                }

                labelPaint.setColor(-1);
                Paint.FontMetrics metrics = labelPaint.getFontMetrics();
                int textHeight = (int) (metrics.bottom - metrics.top);
                canvas.drawText(label, (float) ActionDispatcher.dp(3), (float) textHeight, labelPaint);
            }
        }
    }

    @Override
    public final void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (screen != null) {
            screen.setBackgroundColor(color);
        }

    }

    @Override
    public void layout(int left, int top, int width, int height) {
        super.layout(left, top, width, height);
        // At scale 1, buttons are 110 by 27 and sit 2 pixels above the bottom edge. With two
        // buttons they sit at the left and right edges; with one, it is centred.
        int buttonWidth = (int) (110.0 * ActionDispatcher.scale);
        int buttonHeight = (int) (27.0 * ActionDispatcher.scale);
        if (secondaryButton != null) {
            primaryButton.layout(2, height - buttonHeight - 2, buttonWidth, buttonHeight);
            secondaryButton.layout(width - buttonWidth - 2, height - buttonHeight - 2, buttonWidth, buttonHeight);
        } else {
            primaryButton.layout((width - buttonWidth) / 2, height - buttonHeight - 2, buttonWidth, buttonHeight);
        }

        topBar.layout(0, 0, width, (int) (24.0 * ActionDispatcher.scale));
        int barHeight = (int) (32.0 * ActionDispatcher.scale);
        bottomBar.layout(0, height - barHeight, width, barHeight);
        // The content fills the gap between the bars. At scale 1 and height 240, it starts at y =
        // 24 and is 240-24-32 = 184 tall.
        if (screen != null) {
            screen.layout(0, topBar.getHeight(), width, height - topBar.getHeight() - bottomBar.getHeight());
        }

    }
}
