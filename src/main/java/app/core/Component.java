package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of every part of the app's own UI: a rectangle on the one view, with a background colour
 * and an id that names it in commands. Subclasses draw themselves in onDraw and answer touches
 * and keys; each handler returns true when it used the event.
 */
public abstract class Component {
    public int x;
    public int y;
    public int width;
    public int height;
    public int backgroundColor;
    /**
     * Name of the component in the commands it sends, e.g. "trainingDialog".
     */
    public String id;
    protected int alpha = 255;
    protected int gravity;
    final Paint backgroundPaint = new Paint();

    /**
     * Places the component; x and y are view coordinates, not relative to a parent.
     */
    public void layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }

    public final void drawBackground(Canvas canvas) {
        drawBackground(canvas, backgroundColor);
    }

    /**
     * Fills the bounds with the colour, at the component's alpha.
     */
    public final void drawBackground(Canvas canvas, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        backgroundPaint.setColor(color);
        backgroundPaint.setAlpha(Math.min(alpha, color >>> 24));
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, backgroundPaint);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The right and bottom edges are outside: with x 10 and width 20, 29 is inside and 30 is not.
     */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public final String getId() {
        return id;
    }

    public final int getX() {
        return x;
    }

    public final int getTop() {
        return y;
    }

    /**
     * The bottom relative to the top: callers add getTop() (or the top they laid it out at).
     */
    public final int getBottom() {
        return height;
    }

    public final int getCenterX() {
        return x + width / 2;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public boolean onTouchDown(int x, int y) {
        return false;
    }

    public boolean onTouchMove(int x, int y) {
        return false;
    }

    public boolean onTouchUp(int x, int y) {
        return false;
    }

    /**
     * A key went down; keyCode is an Android key code, e.g. 19 and 20 for D-pad up and down.
     */
    public boolean onKeyDown(int keyCode, boolean longPress) {
        return false;
    }

    /**
     * A key was pressed and released, e.g. 23 for the D-pad centre, 82 for menu and 4 for back.
     */
    public boolean onKeyPress(char keyChar, int keyCode, boolean longPress) {
        return false;
    }

    /**
     * A pinch: factor above 1 spreads the fingers.
     */
    public boolean onScale(float factor) {
        return false;
    }

    public void onTextScale(int value) {
    }

    /**
     * Called when the dispatcher takes the component off the screen.
     */
    public void onDetach() {
    }
}
