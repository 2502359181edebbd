/*
 * Builds an FRWD line from a fixed-width payload and checks the four numbers RecordHeader reads
 * from it. It then checks that a line that is too short, and a line with another prefix, are not
 * valid.
 */
package records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RecordHeaderTest
{
    /** A FRWD line: 12 prefix characters, then each payload character with its code doubled. */
    private static String frwdLine(String payload)
    {
        StringBuilder b = new StringBuilder("FRWD00000000");
        for (char c : payload.toCharArray())
            b.append((char) (c * 2));
        return b.toString();
    }

    @Test
    public void frwdLineGivesHeartRateIntervalThresholdAndTemperature()
    {
        // Payload columns: the count at 0-2, a signed index at 39-44, the ratio at 62-67 read as
        // hundredths (101325 gives 1013.25), and a signed scale at 68-71 read as tenths (-235
        // gives -23.5). Zeros pad the line to 81 characters.
        StringBuilder payload = new StringBuilder("072");
        while (payload.length() < 39) payload.append('0');
        payload.append("+01234");
        while (payload.length() < 62) payload.append('0');
        payload.append("101325").append("-235");
        while (payload.length() < 81) payload.append('0');
        RecordHeader p = new RecordHeader(frwdLine(payload.toString()));
        assertEquals(72, p.count);
        assertEquals(1234, p.index);
        assertEquals(1013.25f, p.ratio, 1e-3f);
        assertEquals(-23.5f, p.scale, 1e-3f);
        // Too short or another device's line: nothing is read.
        assertFalse(new RecordHeader(frwdLine("072")).isValid());
        assertFalse(new RecordHeader("HXM" + frwdLine(payload.toString())).isValid());
    }
}
