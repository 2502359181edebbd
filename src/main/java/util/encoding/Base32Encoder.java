/*
 * Encodes bytes as text: the boolean array from u_2.b is read in groups of five, and u_2.d's value
 * for each group indexes the 32-character ALPHABET.
 */
package util.encoding;

import android.support.wearable.view.u_2;

public final class Base32Encoder {

	public static char[] ALPHABET = {
			'F', 'A', '8', '7',
			'Z', 'X', 'Y', 'M',
			'J', '1', 'E', '5',
			'D', 'H', 'Q', 'U',
			'R', 'S', '3', '2',
			'N', 'K', 'P', 'G',
			'L', 'V', 'W', '4',
			'6', '9', 'B', 'C' };

	public static String encode(byte[] data) {
		boolean[] dataBits = u_2.b(data);
		String result = "";

		// every group of 5 bits selects one character of the alphabet
		boolean[] temp;
		for (int i = 0; i < dataBits.length; i += 5) {
			temp = new boolean[5];
			for (int j = 0; j < 5; j++) {
				// A short final group keeps false in its unfilled slots; an 8-entry array gives
				// two groups, the second with 3 entries plus 2 false.
				if (i + j < dataBits.length) {
					temp[j] = dataBits[i + j];
				}
			}
			int decodedDigit = u_2.d(temp);
			result += ALPHABET[decodedDigit];
		}

		return result;
	}

}
