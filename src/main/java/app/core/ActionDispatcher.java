package app.core;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.handler.ComponentHandler;
import app.ui.MenuScreen;
import app.ui.Widget;
import watchface.listener.ActionListener;

import java.util.Vector;

/**
 * Hosts the app's own UI on its one view. It holds the data screen (mapScreen) and the dialog
 * that is shown over it (current), with the dialogs it was opened from behind it. It takes the
 * view's touches, keys and pinch, sends them to what is shown, and passes the answers of the
 * dialogs to the controller. Sizes given in dp are scaled by density, which the view sets from
 * its size.
 */
public final class ActionDispatcher implements ActionListener {
    static ActionDispatcher instance;

    /**
     * Pixels per dp; dp scales by it. The view sets it to the mean of scale and its long side
     * over 320, but not below 1.
     */
    public static double density = 1.0;
    /**
     * The short side of the view over 240 (its width over 320 when square).
     */
    public static double scale = 1.0;
    /**
     * Text size of titles and labels, times scale.
     */
    public static float fontScale = 15f;
    public static boolean isTablet;
    public static boolean rightToLeft;
    static float textScale = 1f;
    static int screenWidth;
    static int screenHeight;

    public Widget current;
    public Component mapScreen;
    public ComponentHandler controller;
    final Vector<Widget> history = new Vector<Widget>();
    final Handler handler = new Handler(Looper.getMainLooper());
    View view;
    boolean windowFocus = true;

    public static synchronized ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    /**
     * Example: dp(24) is 48 at density 2.
     */
    public static int dp(int value) {
        return (int) (value * density);
    }

    /**
     * A text size in pixels after the user's font size setting.
     */
    public static float scaleText(float size) {
        return size * textScale;
    }

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getWidth() {
        return screenWidth;
    }

    public static int getHeight() {
        return screenHeight;
    }

    /**
     * Breaks the text into lines no wider than width: at spaces where it can, inside a word
     * where the word alone is too wide, and always at '\n'.
     */
    public static Vector<String> wrapText(int width, Paint paint, String text) {
        Vector<String> lines = new Vector<String>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.length() == 0 ? word : line + " " + word;
                if (paint.measureText(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line);
                }
                line = word;
                while (line.length() > 1 && paint.measureText(line) > width) {
                    int end = paint.breakText(line, true, width, null);
                    end = Math.max(end, 1);
                    lines.add(line.substring(0, end));
                    line = line.substring(end);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    public void setView(View view) {
        this.view = view;
        textScale = view.getResources().getConfiguration().fontScale;
        isTablet = view.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Shows the widget as the current dialog. The dialog shown before goes behind it; showing a
     * dialog that is already behind goes back to it and drops what was opened from it. With reset
     * the widget's reset runs, which is where a dialog starts (a prompt opens its text entry).
     */
    public void show(Widget widget, boolean reset) {
        Widget previous;
        synchronized (this) {
            previous = current;
            if (previous != null && previous != widget) {
                int index = history.indexOf(widget);
                if (index >= 0) {
                    history.setSize(index);
                } else {
                    history.add(previous);
                }
            }
            current = widget;
        }
        if (previous != null && previous != widget) {
            previous.onDetach();
        }
        if (widget.listener == null) {
            widget.setListener(this);
        }
        if (screenWidth > 0) {
            widget.layout(0, 0, screenWidth, screenHeight);
        }
        if (reset) {
            widget.reset();
        }
        repaint();
    }

    public void open(Widget widget) {
        show(widget, true);
    }

    /**
     * A message with one button, which goes back to the dialog that was shown. Over another such
     * message it takes that one's place and goes back to what was behind it.
     */
    public void showMessage(String title, String text) {
        Widget message = new MenuScreen(title, text);
        Widget shown = current;
        boolean replace = shown instanceof MenuScreen && "returnToParent".equals(shown.id);
        message.setParent(replace ? shown.getParent() : shown);
        show(message, true);
        if (replace) {
            history.remove(shown);
        }
    }

    /**
     * A message with one button, which sends the command to the controller.
     */
    public void showMessage(String command, String title, String text) {
        Widget message = new MenuScreen(1, command, title, text);
        message.setParent(current);
        show(message, true);
    }

    /**
     * A question with Yes and No; the command goes to the controller with the answer.
     */
    public void showQuestion(String command, String title, String text) {
        Widget question = new MenuScreen(2, command, title, text);
        question.setParent(current);
        show(question, true);
    }

    /**
     * Closes the current dialog and shows the one behind it, or the data screen.
     */
    public void back() {
        Widget closed;
        Component shown;
        synchronized (this) {
            closed = current;
            current = history.isEmpty() ? null : history.remove(history.size() - 1);
            shown = current != null ? current : mapScreen;
        }
        if (closed != null) {
            closed.onDetach();
        }
        fit(shown);
        repaint();
    }

    /**
     * Closes the current dialog and forgets the ones behind it: the data screen shows.
     */
    public void closeAll() {
        synchronized (this) {
            history.clear();
        }
        back();
    }

    public synchronized boolean hasOpenDialog() {
        return current != null;
    }

    /**
     * True while an Android dialog covers the window.
     */
    public boolean isOverlayShown() {
        return !windowFocus;
    }

    public void setWindowFocus(boolean focus) {
        windowFocus = focus;
        if (focus) {
            repaint();
        }
    }

    /**
     * Lays the data screen and the current dialog out again at the screen size and draws them.
     */
    public void redraw() {
        if (screenWidth > 0) {
            Component screen = mapScreen;
            if (screen != null) {
                screen.layout(0, 0, screenWidth, screenHeight);
            }
            Widget dialog = current;
            if (dialog != null) {
                dialog.layout(0, 0, screenWidth, screenHeight);
            }
        }
        repaint();
    }

    public void repaint() {
        View target = view;
        if (target != null) {
            target.postInvalidate();
        }
    }

    /**
     * Runs the task on the UI thread.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void dispose() {
        synchronized (this) {
            history.clear();
            current = null;
            mapScreen = null;
        }
        controller = null;
        view = null;
    }

    @Override
    public void onAction(String command, boolean yes) {
        ComponentHandler target = controller;
        if (target != null) {
            target.handleCommand(command, yes, current);
        }
    }

    public void handleTouchDown(int x, int y) {
        Component target = shown();
        if (target != null) {
            target.onTouchDown(x, y);
        }
    }

    public void handleTouchMove(int x, int y) {
        Component target = shown();
        if (target != null) {
            target.onTouchMove(x, y);
        }
    }

    public void handleTouchUp(int x, int y) {
        Component target = shown();
        if (target != null) {
            target.onTouchUp(x, y);
        }
    }

    public void handleKeyDown(int keyCode, boolean longPress) {
        Component target = shown();
        if (target != null) {
            target.onKeyDown(keyCode, longPress);
        }
    }

    public void handleKeyUp(char keyChar, int keyCode, boolean longPress) {
        Component target = shown();
        if (target != null) {
            target.onKeyPress(keyChar, keyCode, longPress);
        }
    }

    /**
     * A pinch: factor above 1 spreads the fingers.
     */
    public void onZoom(float factor) {
        Component target = shown();
        if (target != null) {
            target.onScale(factor);
        }
    }

    synchronized Component shown() {
        return current != null ? current : mapScreen;
    }

    final void fit(Component component) {
        if (component != null && screenWidth > 0
                && (component.width != screenWidth || component.height != screenHeight)) {
            component.layout(0, 0, screenWidth, screenHeight);
        }
    }
}
