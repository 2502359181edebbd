/*
 * Builds a ColorStateList from a selector XML resource by walking the pull parser's events.
 * createFromXml moves to the root start tag and hands off to createFromXmlInner, which reads each
 * direct item child: it resolves the item's color, scales that color's alpha and records its state
 * spec. A referenced resource can itself be a nested selector, which is parsed recursively through
 * createFromXml. Colors and specs collect in parallel arrays that are trimmed and passed together
 * to the ColorStateList constructor.
 */
package app.resources;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListParser {

    /**
     * Keeps one reusable TypedValue per thread, so resource lookups in the item loop do not
     * allocate on each pass. Parses running on separate threads never share it.
     */
    private static final ThreadLocal TYPED_VALUE_CACHE = new ThreadLocal();

    public static final int DEFAULT_FLAGS;

    public static ColorStateList createFromXml(Resources r, XmlPullParser parser,
            Resources.Theme theme) throws XmlPullParserException, IOException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skips any events before the root element; the loop has no body, and its condition does
        // all the work.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                   && type != XmlPullParser.END_DOCUMENT) {
        }

        // Reaching END_DOCUMENT first, as with an empty document, is reported as a parse error.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return createFromXmlInner(r, parser, attrs, theme);
    }

    /**
     * Expects the parser to sit on the root start tag, and attrs to be the attribute view of that
     * same parser, so that each item's attributes are read at the parser's current position.
     */
    public static ColorStateList createFromXmlInner(Resources r,
                                                     XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription()
                    +": invalid color state list tag " + name);
        }

        ColorStateList colorStateList = null;

        // Direct children of the selector sit at innerDepth. With the selector at depth 1, item
        // tags at depth 2 keep the loop running, and the selector's closing END_TAG at depth 1
        // ends it.
        final int innerDepth = parser.getDepth()+1;
        int depth;
        int type;
        int listAllocated = 20;
        int listSize = 0;
        int[] colorList = new int[listAllocated];
        int[][] stateSpecList = new int[listAllocated][];
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
               && ((depth=parser.getDepth()) >= innerDepth
                   || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // Only direct item children count; deeper elements and other tag names are skipped
            // without error.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            int color = Color.MAGENTA;
            boolean haveColor = false;
            float alpha = 1.0f;

            final int[] attrsAll = R.styleable.ColorStateListItem;
            // With a theme, theme attribute references in the item are resolved against it;
            // without one, plain resource attributes are read.
            TypedArray a = (theme == null
                            ? r.obtainAttributes(attrs, attrsAll)
                            : theme.obtainStyledAttributes(attrs, attrsAll, 0, 0));

            final int baseColorId = R.styleable.ColorStateListItem_android_color;
            // -1 means the color attribute holds no resource reference, so its literal value is
            // read further down.
            final int colorResId = a.getResourceId(baseColorId, -1);
            if (colorResId != -1) {
                TypedValue value = (TypedValue) TYPED_VALUE_CACHE.get();
                if (value == null) {
                    value = new TypedValue();
                    TYPED_VALUE_CACHE.set(value);
                }
                r.getValue(colorResId, value, true);
                // A referenced resource that is not a plain color is parsed as a nested list
                if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
                        || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                    XmlResourceParser nestedParser = null;
                    try {
                        nestedParser = r.getXml(colorResId);
                        // A nested list contributes only its default color to this item.
                        color = createFromXml(r, nestedParser, theme).getDefaultColor();
                        haveColor = true;
                    } catch (Exception e) {
                        // Fall back to reading the attribute as a color
                    } finally {
                        // Closing in finally releases the nested parser whether parsing succeeded
                        // or threw.
                        if (nestedParser != null) {
                            nestedParser.close();
                        }
                    }
                }
            }
            if (!haveColor) {
                color = a.getColor(baseColorId, Color.MAGENTA);
            }

            final int alphaId = R.styleable.ColorStateListItem_android_alpha;
            // The platform alpha attribute takes precedence over the library one; with neither
            // present, 1.0 leaves the color's alpha unchanged.
            if (a.hasValue(alphaId)) {
                alpha = a.getFloat(alphaId, alpha);
            } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alpha = a.getFloat(R.styleable.ColorStateListItem_alpha, alpha);
            }
            a.recycle();

            // Every attribute except color and the two alpha attributes becomes a state. A true
            // value stores the attribute id, and a false value stores its negation. For example,
            // state_pressed true with state_enabled false gives [pressed, -enabled].
            int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            int i = 0;
            for (int j = 0; j < numAttrs; j++) {
                final int stateResId = attrs.getAttributeNameResource(j);
                if (stateResId == android.R.attr.color || stateResId == android.R.attr.alpha || stateResId == R.attr.alpha) {
                    continue;
                }
                if (attrs.getAttributeBooleanValue(j, false)) {
                    stateSpec[i++] = stateResId;
                } else {
                    stateSpec[i++] = -stateResId;
                }
            }
            // Cuts the array down to the i states written. An item with no state attributes gets
            // an empty spec.
            stateSpec = StateSet.trimStateSet(stateSpec, i);

            // Apply alpha modulation
            final int alphaMod = Math.round(Color.alpha(color) * alpha);
            // Swaps in the scaled alpha byte and keeps RGB: 0x80FF0000 with alpha 0.5 gives
            // round(128 * 0.5) = 64, so 0x40FF0000.
            color = (color & 0xFFFFFF) | (alphaMod << 24);

            // Grow the arrays when they are full
            if (listSize + 1 > colorList.length) {
                // Starting from 20 slots, the 21st item grows the array to listSize * 2 = 40 and
                // copies the filled prefix.
                int[] grown = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colorList, 0, grown, 0, listSize);
                colorList = grown;
            }
            colorList[listSize] = color;
            if (listSize + 1 > stateSpecList.length) {
                int[][] grown = new int[listSize <= 4 ? 8 : listSize * 2][];
                System.arraycopy(stateSpecList, 0, grown, 0, listSize);
                stateSpecList = grown;
            }
            stateSpecList[listSize] = stateSpec;
            listSize++;
        }

        // Copy (potentially shrink) the color and state spec arrays.
        final int[] colors = new int[listSize];
        final int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);

        // Specs and colors keep document order, and ColorStateList uses the first spec that
        // matches. An empty selector yields empty arrays.
        colorStateList = new ColorStateList(stateSpecs, colors);

        return colorStateList;
    }

    static {
        DEFAULT_FLAGS = 0;
    }

}
