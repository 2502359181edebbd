/*
 * Maps sport codes to display colours and to neighbouring code schemes, using only static methods.
 * sportColor takes a 1-based code and picks a fixed colour. adjustBrightness shifts every channel
 * of that colour by the same amount. sportIndex and toSportCode convert between code ranges.
 * parseSport resolves a name to a code through TrackColors and falls back to 4 when the name is
 * not recognised.
 */
package app.sport;

import android.graphics.Color;

import types.ActivityTypes;

import app.tracking2.TrackColors;

public final class SportColors {

    public SportColors() {
    }

    public static int sportColor(int i)
    {
        // Code 0 is rejected: throw null raises a NullPointerException.
        if(i == 0)
            throw null;
        // Codes are 1-based. For example, 1 gives opaque white, 4 gives opaque black and 5 gives
        // opaque red. Code 6, and any code outside 1 to 7, gets the pale green default.
        switch(i - 1)
        {
        default:
            return Color.rgb(152, 251, 152);

        case 6: // '\006'
            return Color.rgb(255, 192, 203);

        case 4: // '\004'
            return Color.rgb(111, 113, 193);

        case 3: // '\003'
            return 0xffff0000;

        case 2: // '\002'
            return 0xff000000;

        case 1: // '\001'
            return 0xffcccccc;

        case 0: // '\0'
            return 0xffffffff;
        }
    }

    /**
     * Adds j to the red, green and blue channels of sportColor(i) and clamps each channel to 0
     * through 255. For example, code 6 is (111,113,193), and j=80 gives (191,193,255) because 273
     * is clamped down to 255.
     */
    public static int adjustBrightness(int i, int j)
    {
        i = sportColor(i);
        int red = j + Color.red(i);
        if(red > 255)
            red = 255;
        if(red < 0)
            red = 0;
        int green = j + Color.green(i);
        if(green > 255)
            green = 255;
        if(green < 0)
            green = 0;
        int blue = j + Color.blue(i);
        if(blue > 255)
            blue = 255;
        if(blue < 0)
            blue = 0;
        return Color.rgb(red, green, blue);
    }

    /**
     * Returns i+1 for every i from 0 to 6. Code 5 reaches 6 only through the default branch. Any
     * other value, negative or above 6, also returns 6.
     */
    public static int sportIndex(int i)
    {
        switch(i)
        {
        default:
            return 6;

        case 6: // '\006'
            return 7;

        case 4: // '\004'
            return 5;

        case 3: // '\003'
            return 4;

        case 2: // '\002'
            return 3;

        case 1: // '\001'
            return 2;

        case 0: // '\0'
            return 1;
        }
    }

    public static int parseSport(String s)
    {
        int i;
        try
        {
            i = TrackColors.colorCode(s);
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            i = 4;
        }
        return i;
    }

    /**
     * Returns the ordinal unchanged when it is 0 to 4 or 6. Ordinal 5, and any other value,
     * returns 5 through the default branch.
     */
    public static int toSportCode(String s)
    {
        switch(ActivityTypes.ordinal(parseSport(s)))
        {
        default:
            return 5;

        case 6: // '\006'
            return 6;

        case 4: // '\004'
            return 4;

        case 3: // '\003'
            return 3;

        case 2: // '\002'
            return 2;

        case 1: // '\001'
            return 1;

        case 0: // '\0'
            return 0;
        }
    }
}
