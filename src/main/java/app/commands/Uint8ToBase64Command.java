/*
 * Base64-encodes a list of byte values from the store and stores the resulting string under the
 * target key. An optional third argument picks the URL-safe alphabet when it is a nonzero number.
 * That argument may be given directly or as a path key resolved through the store. Entries are
 * narrowed to bytes as in array.arrayToData, padded to whole groups of three, and each group
 * becomes four alphabet characters.
 */
package app.commands;

import android.support.v4.media.l_2;

import java.io.UnsupportedEncodingException;
import java.util.List;

import app.text.Strings;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class Uint8ToBase64Command implements Command {

    @Override
    public final void execute(WelsaNix storeRef, Object[] arguments) throws UnsupportedEncodingException {

        PathKey targetArrayPath = (PathKey) arguments[0];
        PathKey sourceArrayPath = (PathKey) arguments[1];

        Object sourceArrayRef = storeRef.getByKey(sourceArrayPath);

        Object urlSafeRef = null;

        if (arguments.length > 2) {
            urlSafeRef = arguments[2];
        }

        if (urlSafeRef instanceof PathKey) {
            urlSafeRef = storeRef.getByKey((PathKey) urlSafeRef);
        }

        // Anything that is not a Number, including a missing third argument or a Boolean, selects
        // the standard alphabet.
        boolean urlSafe = urlSafeRef instanceof Number && ((Number) urlSafeRef).intValue() != 0;

        if (!(sourceArrayRef instanceof List)) {
            throw new IllegalArgumentException("command: array.uint8ToBase64 parameter sourceArray is not from type List!");
        }

        List sourceArray = (List) sourceArrayRef;

        byte[] rawData = new byte[sourceArray.size()];

        for (int i = 0; i < sourceArray.size(); i++) {
            Object obj = sourceArray.get(i);

            if (obj instanceof Number) {
                rawData[i] = ((Number) obj).byteValue();
            } else {
                throw new IllegalArgumentException("command: array.uint8ToBase64 the sourceArray contains a not in a uint8 convertible entry!");
            }
        }

        // ISO-8859-1 maps each byte to the char with the same unsigned value 0..255, so charAt
        // below yields values that fit in 8 bits.
        String message = new String(rawData, "ISO_8859_1");
        String encoded = "";
        String alphabet;

        if (urlSafe) {
            alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        } else {
            alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        }
        String trail = "";

        // pad the input to a multiple of 3 bytes and remember how many '=' to append
        int i = message.length() % 3;
        // Example: 4 bytes leave remainder 1, so two zero chars and two '=' are added, giving 6
        // chars that encode to 8 symbols.
        if (i > 0) {
            while (i < 3) {
                trail = Strings.concat(trail, "=");
                message = Strings.concat(message, "\0");
                i++;
            }
        }

        for (i = 0; i < message.length(); i = i + 3) {

            // Packs three chars into a 24-bit value. For "Man", 77<<16 + 97<<8 + 110 = 5071214,
            // whose 6-bit groups 19, 22, 5 and 46 map to "TWFu".
            int tmp = (message.charAt(i) << 16) + (message.charAt(i + 1) << 8);

            tmp +=  message.charAt(i + 2);

            encoded = l_2.a(encoded, "")
                    .append(alphabet.charAt(tmp >> 18 & 0x3F))
                    .append(alphabet.charAt(tmp >> 12 & 0x3F))
                    .append(alphabet.charAt(tmp >> 6 & 0x3F))
                    .append(alphabet.charAt(tmp & 0x3F))
                    .toString();
        }

        // Symbols produced only by the zero padding are replaced with '=', keeping the length a
        // multiple of four; one leftover byte ends in "==".
        encoded = encoded.substring(0, encoded.length() - trail.length()) + trail;

        storeRef.setByKey(targetArrayPath, encoded);
    }

    @Override
    public final String commandName() {
        return "array.uint8ToBase64";
    }

}
