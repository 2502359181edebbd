/*
 * Renders a watch face decomposition straight onto a Canvas. setDecomposition merges the
 * decomposition's drawn component lists into one list sorted by ZOrderComparator. It also starts
 * asynchronous loads whose listener classes later fill iconDrawables, fontDrawables and
 * customFontDrawables and invalidate this drawable, and it creates one ComplicationDrawable per
 * complication component. draw walks the sorted list on every frame, skips components hidden in
 * the current mode or whose drawable has not loaded yet, maps positions through RectMapper, and
 * paints images, digit sprites, custom-font text and complications. The time, ambient and burn-in
 * setters only store values that the next draw reads, and updateComplication passes data into the
 * complication drawables.
 */
package watchface.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.R$color;
import android.support.wearable.R$dimen;
import android.support.wearable.R$drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.decomposition.ColorNumberComponent;
import android.support.wearable.watchface.decomposition.ComplicationComponent;
import android.support.wearable.watchface.decomposition.CustomFontComponent;
import android.support.wearable.watchface.decomposition.DateTimeComponent;
import android.support.wearable.watchface.decomposition.FontComponent;
import android.support.wearable.watchface.decomposition.GlyphDescriptor;
import android.support.wearable.watchface.decomposition.ImageComponent;
import android.support.wearable.watchface.decomposition.NumberComponent;
import android.support.wearable.watchface.decomposition.WatchFaceDecomposition;
import android.support.wearable.watchface.decomposition.WatchFaceDecomposition$DrawnComponent;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Drawable} which renders a watch face decomposition directly to a {@link Canvas}.
 */
@TargetApi(23)
public final class DecompositionDrawable extends Drawable {
    /**
     * Lookup table that appendNumber indexes with value % 10 to write one digit without any string
     * formatting.
     */
    private static final char[] DIGITS = new char[] {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9'};
    /**
     * Refreshed from watchFace.f() at the start of every draw; when false, component coordinates
     * are used as pixels rather than as fractions of the bounds.
     */
    private boolean useBounds;
    private boolean burnInProtection;
    private boolean ambientMode;
    private boolean lowBitAmbient;
    private boolean clipToCircle;
    /**
     * Icon loads post their completion callbacks to this main-looper handler, so the listener
     * classes update the drawable maps on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private WatchFaceDecomposition watchFace;
    private boolean editMode;
    /**
     * All drawn components in paint order, rebuilt together with watchFace by setDecomposition;
     * draw iterates this list.
     */
    private ArrayList<WatchFaceDecomposition$DrawnComponent> components;
    /**
     * Loaded icons keyed by their Icon object; an entry appears only after IconLoadListener runs,
     * so a missing entry means the image is still loading and is skipped.
     */
    ArrayMap iconDrawables;
    /**
     * Digit sprite sheets keyed by FontComponent.g(), filled by FontLoadListener.
     */
    SparseArray fontDrawables;
    /**
     * Glyph atlases keyed by CustomFontComponent.g(), filled by CustomFontLoadListener and used by
     * the color-number and date-time branches.
     */
    SparseArray customFontDrawables;
    /**
     * One ComplicationDrawable per complication id l(), filled synchronously in setDecomposition;
     * drawComplication assumes the entry for its component exists.
     */
    private SparseArray complicationDrawables;
    private final RectMapper rectMapper = new RectMapper();
    /**
     * Placeholder icon complication, built the first time an empty slot is shown in edit mode and
     * reused for every later one.
     */
    private ComplicationData emptyComplicationData;
    private long timeMillis;
    /**
     * Scratch rectangle shared by every branch of draw and by drawComplication; each use sets it
     * fully before handing it to a drawable.
     */
    private final Rect tempRect = new Rect();
    /**
     * Oval matching the bounds, rebuilt by onBoundsChange and applied as a clip when clipToCircle
     * is set.
     */
    private final Path clipPath = new Path();
    /**
     * Forwards invalidations from the complication drawables to this drawable.
     */
    private final Drawable.Callback callback = new InvalidateCallback(this);
    /**
     * Reused text buffer for number and date-time text, created at the end of setDecomposition and
     * cleared before each use.
     */
    private StringBuilder textBuilder;

    @Override
    public final void draw(Canvas canvas) {
        // No decomposition has been set yet, so there is nothing to draw.
        if (watchFace == null) {
            return;
        }

        Rect sourceRect;
        useBounds = watchFace.f();
        if (useBounds) {
            sourceRect = getBounds();
        } else {
            // A 1x1 source makes RectMapper just round coordinates, e.g. x 120.4 maps to 120.
            sourceRect = new Rect(0, 0, 1, 1);
        }

        // Matched by the restore after all components, so the circular clip also covers the
        // edit-mode scrim and complications.
        if (clipToCircle) {
            canvas.save();
            canvas.clipPath(clipPath);
        }

        rectMapper.setSourceRect(sourceRect);
        for (WatchFaceDecomposition$DrawnComponent drawnComponent : components) {
            // In ambient mode only components with c() true are drawn; otherwise only those with
            // e() true are drawn.
            if (ambientMode && !drawnComponent.c()
                    || !ambientMode && !drawnComponent.e()) {
                continue;
            }
            if (drawnComponent instanceof ImageComponent) {
                ImageComponent icon = (ImageComponent) drawnComponent;
                RectMapper rectMapper = this.rectMapper;
                // Still null until the asynchronous icon load finishes; the image is skipped until
                // then.
                RotateDrawable drawable = (RotateDrawable) iconDrawables.get(icon.j());
                if (drawable == null) {
                    continue;
                }
                // 518400 degrees per day is one revolution per minute.
                if (ambientMode && icon.h() >= 518400.0F) {
                    continue;
                }
                if (useBounds) {
                    rectMapper.mapRect(icon.g(), tempRect);
                } else {
                    // Without bounds the rect is truncated toward zero instead of rounded, e.g. a
                    // left edge of 10.7 becomes 10.
                    RectF iconRect = icon.g();
                    tempRect.left = (int) iconRect.left;
                    tempRect.top = (int) iconRect.top;
                    tempRect.right = (int) iconRect.right;
                    tempRect.bottom = (int) iconRect.bottom;
                }
                drawable.setBounds(tempRect);
                float angle = icon.k();
                float degreesPerDay = icon.h();
                // Adding the default zone offset turns the instant into local wall-clock time, so
                // rotations follow the local time of day.
                long timeMillis = this.timeMillis + TimeZone.getDefault().getOffset(this.timeMillis);
                // The fraction of the local day elapsed is multiplied by degrees per day, the k()
                // start angle is added, and the result is wrapped to 360. Example: 720 degrees per
                // day at 06:00 gives 720 * 0.25 = 180 degrees.
                angle = (degreesPerDay * (timeMillis % TimeUnit.DAYS.toMillis(1))
                        / TimeUnit.DAYS.toMillis(1) + angle) % 360;
                // A positive i() makes the hand tick: the angle snaps down to a multiple of it,
                // e.g. a step of 6 turns 97.5 into 96.
                float steps = icon.i();
                if (!(steps <= 0)) {
                    angle = steps * ((int) (angle / steps));
                }
                drawable.setFromDegrees(angle);
                drawable.setToDegrees(angle);
                // The pivot comes from l(), mapped and made relative to the bounds' top-left
                // because IconLoadListener switched the pivots to absolute pixels; at angle 0 the
                // pivot has no effect, so it is left unchanged.
                if (angle != 0) {
                    drawable.setPivotX(rectMapper.mapX(icon.l().x) - tempRect.left);
                    drawable.setPivotY(rectMapper.mapY(icon.l().y) - tempRect.top);
                }
                // Setting the level forces it to be redrawn.
                drawable.setLevel(drawable.getLevel() + 1);
                drawable.draw(canvas);
            } else if (drawnComponent instanceof NumberComponent) {
                NumberComponent text = (NumberComponent) drawnComponent;
                RectMapper rectMapper = this.rectMapper;
                // Number components whose j() is under one minute are not drawn in ambient mode.
                if (ambientMode && text.j() < TimeUnit.MINUTES.toMillis(1)) {
                    continue;
                }
                // Sprite sheet keyed by h(); the number is skipped until FontLoadListener has
                // stored it.
                SpriteDrawable drawable = (SpriteDrawable) fontDrawables.get(text.h());
                if (drawable == null) {
                    continue;
                }
                String value = text.g(timeMillis);
                // Digit cell count derived from i(): 59 gives (int) 1.77 + 1 = 2, and 100 gives 3.
                int numDigits = (int) Math.log10(text.i()) + 1;
                PointF position = text.k();
                int cellWidth = drawable.getIntrinsicWidth();
                int cellHeight = drawable.getIntrinsicHeight();
                // Drawing starts in the rightmost cell and moves left, so shorter values stay
                // right-aligned and a value longer than numDigits spills left of the position.
                int left = rectMapper.mapX(position.x) + (numDigits - 1) * cellWidth;
                int top = rectMapper.mapY(position.y);
                tempRect.set(left, top, left + cellWidth, top + cellHeight);
                for (int i = value.length(); --i >= 0; ) {
                    drawable.setBounds(tempRect);
                    // The digit selects which row of the sprite sheet is shown.
                    drawable.setRowIndex(Character.digit(value.charAt(i), 10));
                    drawable.draw(canvas);
                    tempRect.offset(-cellWidth, 0);
                }
            } else if (drawnComponent instanceof ColorNumberComponent) {
                ColorNumberComponent number = (ColorNumberComponent) drawnComponent;
                RectMapper rectMapper = this.rectMapper;
                if (ambientMode && number.k() < TimeUnit.MINUTES.toMillis(1)) {
                    continue;
                }
                AccessRequestState drawable = (AccessRequestState) customFontDrawables.get(
                        number.h());
                if (drawable == null) {
                    continue;
                }
                drawable.setColor(number.i());
                long numericValue = number.g(timeMillis);
                textBuilder.setLength(0);
                // A positive j() fixes the width with leading zeros through appendNumber: width 2
                // turns 5 into "05" and keeps only the low digits of 123, giving "23". Otherwise
                // the full long value is appended.
                if (number.j() > 0) {
                    appendNumber(textBuilder, number.j(), (int) numericValue, true);
                } else {
                    textBuilder.append(numericValue);
                }
                // The first pass measures the text: each known glyph adds its advance b plus
                // kerning with the previous glyph, while a missing glyph adds nothing and resets
                // the previous glyph to 0.
                int textWidth = 0;
                int glyphHeight = 0;
                char lastChar = 0;
                char c;
                GlyphDescriptor glyph = null;

                for (int i = 0; i < textBuilder.length(); i++) {
                    c = textBuilder.charAt(i);
                    glyph = drawable.getGlyph(c);
                    if (glyph != null) {
                        // Note not currently looking at baselines or vertical offsets.
                        // Would then need to render to a temporary bitmap layer.
                        textWidth += glyph.b + drawable.getKerning(lastChar, c);
                        lastChar = c;
                    } else {
                        lastChar = 0;
                    }
                }
                PointF position = number.l();
                glyphHeight = drawable.getIntrinsicHeight();
                // left starts at the right edge because the second pass lays glyphs out backwards,
                // which leaves l() as the text's left edge.
                int left = rectMapper.mapX(position.x) + textWidth;
                int top = rectMapper.mapY(position.y);
                // Holds the glyph to the right of the current one, so interior pairs are kerned in
                // the same left-right order as in the measuring pass.
                char adjust = 0;
                for (int i = textBuilder.length(); i > 0; ) {
                    char letter = textBuilder.charAt(--i);
                    glyph = drawable.getGlyph(letter);
                    if (glyph == null) {
                        // A missing glyph is logged and skipped, and it breaks the kerning chain
                        // for its left neighbour.
                        Log.e("DecompositionDrawable",
                                "colorNumber: font component does not contain character "
                                        + String.format("0x%04X", (int) letter)
                                        + "; could be a space or minus sign");
                        adjust = 0;
                        continue;
                    }
                    left -= glyph.b + drawable.getKerning(letter, adjust);
                    tempRect.set(left, top, left + glyph.b, top + glyphHeight);
                    // Note not currently looking at baselines or vertical offsets.
                    // Would then need to render to a temporary bitmap layer.
                    drawable.setBounds(tempRect);
                    adjust = letter;
                    drawable.setCharacter(letter);
                    drawable.draw(canvas);
                }
            } else if (drawnComponent instanceof DateTimeComponent) {
                DateTimeComponent text = (DateTimeComponent) drawnComponent;
                RectMapper rectMapper = this.rectMapper;
                AccessRequestState drawable = (AccessRequestState) customFontDrawables.get(
                        text.i());
                if (drawable == null) {
                    continue;
                }
                drawable.setColor(text.j());
                StringBuilder sb = textBuilder;
                char[] format = text.k();
                int timeZoneOffset = (int) text.m();
                // The calendar starts from timeMillis in the default zone, then is shifted back by
                // m() milliseconds.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(timeMillis);
                calendar.add(Calendar.MILLISECOND, -timeZoneOffset);
                sb.setLength(0);
                // Recognises YYYY, YY, MM, dd, HH, h, hh, mm and ss, tried in that order; any
                // other character, including an unpaired Y or M, is copied literally. Example:
                // "HH:mm" at 9:05 gives "09:05", and "YYY" becomes the two-digit year followed by
                // a literal Y.
                for (int i = 0; i < format.length; i++) {
                    // Process SimpleDateFormat-compatible format in Java.
                    if (i + 1 < format.length && format[i] == 'Y' && format[i + 1] == 'Y') {
                        if (i + 3 < format.length && format[i + 2] == 'Y'
                                && format[i + 3] == 'Y') {
                            int year = calendar.get(Calendar.YEAR);
                            appendNumber(sb, 4, year, true);
                            i += 3;
                        } else {
                            int year = calendar.get(Calendar.YEAR);
                            appendNumber(sb, 2, year, true);
                            i += 1;
                        }
                    } else if (i + 1 < format.length && format[i] == 'M' && format[i + 1] == 'M') {
                        int month = calendar.get(Calendar.MONTH) + 1;
                        appendNumber(sb, 2, month, true);
                        i += 1;
                    } else if (i + 1 < format.length && format[i] == 'd' && format[i + 1] == 'd') {
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        appendNumber(sb, 2, day, true);
                        i += 1;
                    } else if (i + 1 < format.length && format[i] == 'H' && format[i + 1] == 'H') {
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        appendNumber(sb, 2, hour, true);
                        i += 1;
                    } else if (format[i] == 'h') {
                        boolean leadingZero = false;
                        if (i + 1 < format.length && format[i + 1] == 'h') {
                            leadingZero = true;
                            i += 1;
                        }
                        int hour = calendar.get(Calendar.HOUR);
                        if (hour == 0) {
                            hour = 12;
                        }
                        appendNumber(sb, 2, hour, leadingZero);
                    } else if (i + 1 < format.length && format[i] == 'm' && format[i + 1] == 'm') {
                        int minute = calendar.get(Calendar.MINUTE);
                        appendNumber(sb, 2, minute, true);
                        i += 1;
                    } else if (i + 1 < format.length && format[i] == 's' && format[i + 1] == 's') {
                        int second = calendar.get(Calendar.SECOND);
                        appendNumber(sb, 2, second, true);
                        i += 1;
                    } else {
                        sb.append(format[i]);
                    }
                }

                // Measuring pass for alignment; unlike the color-number branch, kerning is only
                // added between two known glyphs.
                int textWidth = 0;
                int glyphHeight = 0;
                char lastChar = 0;
                GlyphDescriptor glyph;
                for (int i = 0; i < textBuilder.length(); i++) {
                    char c = textBuilder.charAt(i);
                    glyph = drawable.getGlyph(c);
                    if (glyph != null) {
                        // Note not currently looking at baselines or vertical offsets.
                        // Would then need to render to a temporary bitmap layer.
                        textWidth += glyph.b;
                        if (lastChar != 0) {
                            textWidth += drawable.getKerning(lastChar, c);
                        }
                        lastChar = c;
                    } else {
                        lastChar = 0;
                    }
                }
                PointF position = text.l();
                PointF boundingBox = text.h();
                glyphHeight = drawable.getIntrinsicHeight();
                int left = rectMapper.mapX(position.x);
                int alignment = text.g();
                // Alignment 1 centres the text in the bounding box.
                if (alignment == 1) {
                    float size = 0.5f * boundingBox.x;
                    // Example: left 100, box width 80 and text width 50 give 100 + 40 - 25 = 115.
                    left = (int) (size + left) - textWidth / 2;
                }
                // Alignment 2 aligns the text to the end of the bounding box.
                if (alignment == 2) {
                    left = (int) (left + boundingBox.x) - textWidth;
                }
                int top = rectMapper.mapY(position.y);
                // The drawing pass runs left to right and applies kerning exactly as the
                // measurement did, so the drawn text spans textWidth.
                lastChar = 0;
                for (int i = 0; i < textBuilder.length(); i++) {
                    char c = textBuilder.charAt(i);
                    glyph = drawable.getGlyph(c);
                    if (glyph == null) {
                        String charString = String.format("0x%04X", (int) c);
                        // The missing character is logged by code point and skipped, and the
                        // kerning chain restarts after it.
                        Log.e("DecompositionDrawable", new StringBuilder(String.valueOf(charString).length() + 48).append("font component does not contain character ").append(charString).toString());
                        lastChar = 0;
                        continue;
                    }
                    // Note not currently looking at baselines or vertical offsets.
                    // Would then need to render to a temporary bitmap layer.
                    if (lastChar != 0) {
                        left += drawable.getKerning(lastChar, c);
                    }
                    tempRect.set(left, top, left + glyph.b, top + glyphHeight);
                    drawable.setBounds(tempRect);
                    lastChar = c;
                    drawable.setCharacter(lastChar);
                    drawable.draw(canvas);
                    left += glyph.b;
                }
            } else {
                // In edit mode nothing in this branch is drawn here; complications are painted
                // after the scrim below so they sit on top of it.
                if (editMode) {
                    continue;
                }
                if (drawnComponent instanceof ComplicationComponent) {
                    drawComplication((ComplicationComponent) drawnComponent, canvas, rectMapper);
                }
            }
        }

        // The scrim dims everything drawn so far, then every complication is painted over it.
        if (editMode) {
            canvas.drawColor(context.getColor(R$color.config_scrim_color));
            for (WatchFaceDecomposition$DrawnComponent drawnComponent : components) {
                if (drawnComponent instanceof ComplicationComponent) {
                    drawComplication((ComplicationComponent) drawnComponent, canvas, rectMapper);
                }
            }
        }

        if (clipToCircle) {
            canvas.restore();
        }
    }

    /**
     * Pushes the current time, ambient, burn-in and low-bit state into the complication each
     * frame, overriding what setDecomposition set; bounds always go through mapRect, which rounds,
     * even when useBounds is false.
     */
    private void drawComplication(ComplicationComponent component, Canvas canvas,
            RectMapper rectMapper) {
        ComplicationDrawable complication = (ComplicationDrawable)
                complicationDrawables.get(component.l());
        complication.setCurrentTimeMillis(timeMillis);
        complication.setInAmbientMode(ambientMode);
        complication.setBurnInProtection(burnInProtection);
        complication.setLowBitAmbient(lowBitAmbient);
        rectMapper.mapRect(component.g(), tempRect);
        complication.setBounds(tempRect);
        complication.draw(canvas);
    }

    /**
     * Unknown ids are ignored but still trigger a redraw. In edit mode a null value is replaced by
     * the cached add-icon placeholder with a dashed border, and real data gets a solid border.
     */
    public final void updateComplication(int id, ComplicationData data) {
        ComplicationDrawable complicationDrawable = (ComplicationDrawable) complicationDrawables.get(id);
        if (complicationDrawable != null) {
            if (editMode) {
                int style;
                if (data == null) {
                    if (emptyComplicationData == null) {
                        android.support.wearable.complications.b_2 builder =
                                new android.support.wearable.complications.b_2(
                                        ComplicationData.TYPE_ICON);
                        builder.e(Icon.createWithResource(context,
                                R$drawable.ic_add_white_24dp));
                        emptyComplicationData = builder.c();
                    }
                    data = emptyComplicationData;
                    style = ComplicationDrawable.BORDER_STYLE_DASHED;
                } else {
                    style = ComplicationDrawable.BORDER_STYLE_SOLID;
                }
                complicationDrawable.setBorderStyleActive(style);
            }

            complicationDrawable.setComplicationData(data);
        }
        invalidateSelf();
    }

    /**
     * Offers the tap to each complication in ascending id order and stops at the first one that
     * handles it; the coordinates are passed through unmapped.
     */
    public final boolean onTap2(final int x, final int y) {
        // Simple linear search here
        for (int i = 0; i < complicationDrawables.size(); i++) {
            ComplicationDrawable drawable = (ComplicationDrawable) complicationDrawables.valueAt(i);
            if (drawable.onTap(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filters are ignored.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    /**
     * These setters only store state and none of them invalidates, so the caller must trigger a
     * redraw for a change to show.
     */
    public final void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public final void setClipToCircle(boolean clipToCircle) {
        this.clipToCircle = clipToCircle;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final void setAmbientMode(boolean ambientMode) {
        this.ambientMode = ambientMode;
    }

    public final void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
    }

    /**
     * Replaces all per-decomposition state and must run before draw shows anything; the icon and
     * font maps start empty and fill as their asynchronous loads complete on the main handler.
     */
    public final void setDecomposition(WatchFaceDecomposition decomposition,
            boolean forEditMode) {
        watchFace = decomposition;
        editMode = forEditMode;

        components = new ArrayList<>();
        components.addAll(watchFace.j());
        components.addAll(watchFace.k());
        components.addAll(watchFace.c());
        components.addAll(watchFace.h());
        components.addAll(watchFace.e());
        // Sorted by ascending a(); Collections.sort is stable, so components with equal a() keep
        // the order of the addAll calls above.
        Collections.sort(components, new ZOrderComparator());

        iconDrawables = new ArrayMap();
        // Keyed by the Icon instance, which draw later retrieves through the same icon.j().
        for (ImageComponent icon : (List<ImageComponent>) decomposition.j()) {
            Icon androidIcon = icon.j();
            androidIcon.loadDrawableAsync(
                    context, new IconLoadListener(this, androidIcon), mainHandler);
        }

        fontDrawables = new SparseArray();
        for (FontComponent text : (List<FontComponent>) decomposition.i()) {
            text.i().loadDrawableAsync(
                context, new FontLoadListener(this, text), mainHandler);
        }

        customFontDrawables = new SparseArray();
        for (CustomFontComponent text : (List<CustomFontComponent>) decomposition.g()) {
            text.i().loadDrawableAsync(
                context, new CustomFontLoadListener(this, text), mainHandler);
        }

        complicationDrawables = new SparseArray();
        for (ComplicationComponent component : (List<ComplicationComponent>) decomposition.e()) {
            // h() supplies an optional style template: in edit mode only its bounds are kept,
            // otherwise it is copied; without a template a default drawable is made.
            ComplicationDrawable initialDrawable = component.h();
            ComplicationDrawable drawable;
            if (editMode) {
                drawable = new ComplicationDrawable(context);
                drawable.setBorderColorActive(Color.WHITE);
                drawable.setBorderDashWidthActive(
                        context.getResources().getDimensionPixelSize(
                                R$dimen.blank_config_dash_width));
                drawable.setBorderDashGapActive(
                        context.getResources().getDimensionPixelSize(
                                R$dimen.blank_config_dash_gap));

                if (initialDrawable != null) {
                    drawable.setBounds(initialDrawable.getBounds());
                }
            } else if (initialDrawable == null) {
                drawable = new ComplicationDrawable();
            } else {
                drawable = new ComplicationDrawable(initialDrawable);
            }
            drawable.setContext(context);
            drawable.setCallback(callback);
            // Low-bit ambient is enabled only when the decomposition's a() is 0; drawComplication
            // overwrites this with the lowBitAmbient field on every draw.
            if (watchFace.a() == 0) {
                drawable.setLowBitAmbient(true);
            } else {
                drawable.setLowBitAmbient(false);
            }
            // Also overwritten by drawComplication with the burnInProtection field on every draw.
            drawable.setBurnInProtection(true);
            complicationDrawables.put(component.l(), drawable);
            // In edit mode every slot starts as the placeholder until updateComplication supplies
            // data.
            if (editMode) {
                updateComplication(component.l(), null);
            }
        }
        // Created last; the text branches of draw rely on it.
        textBuilder = new StringBuilder();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Keeps the circular clip in step with the bounds, so toggling clipToCircle needs no
        // recomputation.
        clipPath.reset();
        clipPath.addOval(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
    }

    public DecompositionDrawable(Context context) {
        this.context = context;
    }

    /**
     * Writes value into exactly width characters, right-aligned: it reserves width spaces, fills
     * digits from the right and pads the rest with spaces. (2, 7, true) gives "07", (2, 7, false)
     * gives " 7", (2, 0, false) gives " 0", and (2, 123, true) gives "23" and returns 1. value
     * must not be negative, because a negative remainder would index outside DIGITS.
     */
    private static int appendNumber(StringBuilder sb, int width, int value, boolean leadingZero) {
        for (int i = 0; i < width; i++) {
            sb.append(' ');
        }
        int index = sb.length();
        while (width > 0) {
            sb.setCharAt(--index, DIGITS[value % 10]);
            value /= 10;
            width--;
            // Without leading zeros, stop once the value runs out; at least one digit is always
            // written.
            if (!leadingZero && value == 0) {
                break;
            }
        }
        // Any remaining leading positions become spaces.
        while (width > 0) {
            sb.setCharAt(--index, ' ');
            width--;
        }
        return value;
    }
}
