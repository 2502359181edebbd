package util.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.wearable.view.u_2;

import org.junit.Test;

public class Base32EncoderTest {

    @Test
    public void fiveBitGroupsPickAlphabetLettersAndDecodeBack() {
        // 0xFF: 11111 111(00), the short last group padded with zero bits.
        assertEquals("C6", Base32Encoder.encode(new byte[] {(byte) 0xFF}));
        assertEquals("FF", Base32Encoder.encode(new byte[] {0}));

        byte[] data = {(byte) 0xA7, 0x00, 0x3C, (byte) 0x81, 0x5E, 0x42, 0x19};
        String text = Base32Encoder.encode(data);
        assertEquals((data.length * 8 + 4) / 5, text.length());
        boolean[] bits = new boolean[text.length() * 5];
        for (int i = 0; i < text.length(); i++) {
            int index = new String(Base32Encoder.ALPHABET).indexOf(text.charAt(i));
            u_2.a(u_2.c(index, 5), bits, 0, i * 5, 5);
        }
        byte[] decoded = new byte[data.length];
        System.arraycopy(u_2.e(bits), 0, decoded, 0, data.length);
        assertArrayEquals(data, decoded);
    }
}
