/*
 * Shows a music remote panel: a title row with the current track and a row of four buttons that
 * send transport commands through a MusicRemote. The constructor registers this panel as listener
 * of every button and adds the children in the same order as the FormLayout cells, so each child
 * lands in its intended cell. Every draw refreshes the title from MusicRemote before painting, and
 * button clicks come back through onComponent.
 */
package app.map.ui;

import android.graphics.Canvas;

import app.widget.ToggleButton;
import app.panel.BasePanel;
import layout.FormLayout;
import i18n.Translations;
import app.ui.widgets.IconWidget;
import widget.TextLabel;
import watchface.listener.ComponentListener;
import app.media.MusicRemote;
import app.skin.Skin;
import app.core.ActionDispatcher;
import app.core.Component;

/** Panel grouping for the music remote control. */
public final class MusicPlayerPanel extends BasePanel
    implements ComponentListener {

    /** Background graphic. */
    IconWidget gpsGlyph = new IconWidget("ghf", false);
    /** Current title label. */
    TextLabel titleLabel = new TextLabel(Translations.getLine(692));
    /** Toggle buttons. */
    ToggleButton stopButton = new ToggleButton();
    ToggleButton pauseButton = new ToggleButton();
    ToggleButton nextButton = new ToggleButton();
    ToggleButton prevButton = new ToggleButton();

    /**
     * Instance that receives the play, pause, next and previous commands from onComponent.
     */
    MusicRemote musicPlayer = new MusicRemote();

    /** Cells for the title and the four buttons, in the order they are added. */
    FormLayout spriteSheet = new FormLayout("mp",
            4, 2, new short[] {
                0, 0, 4, 1,  // title
                0, 1, 1, 1,  // stop
                1, 1, 1, 1,  // pause
                2, 1, 1, 1,  // previous
                3, 1, 1, 1,  // next
            },
            4, 2, new short[] {
                0, 0, 4, 1,
                0, 1, 1, 1,
                1, 1, 1, 1,
                2, 1, 1, 1,
                3, 1, 1, 1,
            },
            4, 2, new short[] {
                0, 0, 4, 1,
                0, 1, 1, 1,
                1, 1, 1, 1,
                2, 1, 1, 1,
                3, 1, 1, 1,
            }
        );

    /**
     * The add order (title, stop, pause, previous, next) must match the cell order in spriteSheet;
     * swapping two add calls swaps their positions.
     */
    public MusicPlayerPanel() {
        titleLabel.setBackgroundColor(backgroundColor);
        titleLabel.setTextSize((float) ActionDispatcher.density * 10.0F);
        titleLabel.setColor(Skin.getColor("musicPlayerPanelFG"));

        stopButton.loadImages("mpst");

        pauseButton.loadImages("mppa");

        prevButton.loadImages("mppr");

        nextButton.loadImages("mpne");

        setLayout(spriteSheet);
        add(titleLabel);
        stopButton.setListener(this);
        add(stopButton);
        pauseButton.setListener(this);
        add(pauseButton);
        prevButton.setListener(this);
        add(prevButton);
        nextButton.setListener(this);
        add(nextButton);        
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        // Update title
        String nowPlaying = MusicRemote.getNowPlaying();
        // An empty now-playing string falls back to a fixed caption, so the title row is never
        // blank.
        if (nowPlaying.length() == 0) {
            nowPlaying = "Music Control";
        }
        if (nowPlaying != titleLabel.getText()) {
            titleLabel.setText(nowPlaying);
        }

        // The glyph is painted before super.onDraw, and backgroundColor is set to -1 on every draw
        // before the base class paints.
        gpsGlyph.onDraw(canvas);
        backgroundColor = -1;
        super.onDraw(canvas);
    }
    /**
     * Only the four transport buttons are handled; stopButton sends play, not stop.
     */
    @Override
    public final void onComponent(Component comp) {
        // ══════════════════ 播放控制 ══════════════════
        if (comp == stopButton) { musicPlayer.sendPlay(); }
        else if (comp == pauseButton) { musicPlayer.sendPause(); }
        else if (comp == nextButton) { musicPlayer.sendNext(); }
        else if (comp == prevButton) { musicPlayer.sendPrevious(); }
    }    
    @Override
    public final boolean onTouchDown(int x, int y) {
        return super.onTouchDown(x, y);
    }
    @Override
    public final void layout(int x, int y, int width, int height) {
        // Glyph and title are laid out after super.layout, so both end up with the full panel
        // bounds.
        super.layout(x, y, width, height);
        gpsGlyph.layout(x, y, width, height);
        titleLabel.layout(x, y, width, height);
    }

}
