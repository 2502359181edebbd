package android.support.wearable.view;

/**
 * Stands in for a shrinker-made bit array helper that the build tool left in this library package
 * under the name u_2. Bits run from the most significant one down, in each byte and in each
 * number.
 */
public final class u_2 {

    /** Copies len bits from src at srcPos to dst at dstPos. */
    public static void a(boolean[] src, boolean[] dst, int srcPos, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    /** Eight bits for each byte. */
    public static boolean[] b(byte[] bytes) {
        boolean[] bits = new boolean[bytes.length * 8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        return bits;
    }

    /** The lowest count bits of value. */
    public static boolean[] c(int value, int count) {
        boolean[] bits = new boolean[count];
        for (int i = 0; i < count; i++) {
            bits[i] = (value & (1 << (count - 1 - i))) != 0;
        }
        return bits;
    }

    /** The number that the bits spell. */
    public static int d(boolean[] bits) {
        int value = 0;
        for (boolean bit : bits) {
            value = (value << 1) | (bit ? 1 : 0);
        }
        return value;
    }

    /** One byte for each eight bits; a short last group is filled with zero bits. */
    public static byte[] e(boolean[] bits) {
        byte[] bytes = new byte[(bits.length + 7) / 8];
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                bytes[i / 8] |= (byte) (0x80 >>> (i % 8));
            }
        }
        return bytes;
    }
}
