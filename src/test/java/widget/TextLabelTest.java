/*
 * Draws a TextLabel into a bitmap under Robolectric's native graphics and checks that its wrapped
 * lines stay left of the wrap edge, with one band of ink per line. It also checks that
 * ActionDispatcher.wrapText breaks at a newline and cuts a word wider than the width into pieces.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.core.ActionDispatcher;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLabelTest
{
    /**
     * Rows of the picture that hold text pixels, counted as separate bands.
     */
    static int textBands(Bitmap bitmap, int right)
    {
        int bands = 0;
        boolean inBand = false;
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            boolean ink = false;
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    continue;
                }
                // Any non-white pixel at or right of the edge fails the test at once, so a count
                // is only returned for text that stays inside.
                assertTrue("text beyond the wrap width at " + x, x < right);
                ink = true;
            }
            // A band starts where an inked row follows a blank one: rows ink, ink, blank, ink give
            // two bands.
            if (ink && !inBand) {
                ++bands;
            }
            inBand = ink;
        }
        return bands;
    }

    @Test
    public void textWrapsAtTheLabelWidth()
    {
        ActionDispatcher.density = 1;
        ActionDispatcher.scale = 1;
        TextLabel label = new TextLabel("Wrapped text stays inside the label, line after line.");
        label.setColor(Color.BLACK);
        label.setBackgroundColor(Color.WHITE);
        // The label is 120 px wide but the bitmap is 200 px, so text drawn past the label would
        // land on white pixels that textBands checks.
        label.layout(0, 0, 120, 300);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        label.onDraw(new Canvas(bitmap));
        // More than two lines shows that this sentence really wrapped.
        assertTrue(label.lineCount > 2);
        // The text starts 6 px in and wraps 6 px before the right edge.
        assertEquals(label.lineCount, textBands(bitmap, 114));
        // A forced break starts a new line, and an over-long word is cut to the width.
        Vector<String> lines = ActionDispatcher.wrapText(40, label.p, "ab\ncdefghijklmn");
        assertEquals("ab", lines.get(0));
        // The pieces after the break, joined again, give back the long word, so cutting neither
        // loses nor repeats letters.
        assertEquals("cdefghijklmn", String.join("", lines.subList(1, lines.size())));
        for (String line : lines) {
            // Each piece is measured with the label's own paint and must fit the 40 px width.
            assertTrue(line, label.p.measureText(line) <= 40);
        }
        assertTrue(lines.size() > 2);
    }
}
