/*
 * Decrypts DES-CBC ciphertext using one byte array as both key and IV, and returns the plaintext
 * read as UTF-8. Any failure returns null after printing the stack trace.
 */
package app.license;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesDecryptor
{
	// keyBytes serves as DES key and as IV
	static String decryptDes(byte[] encryptedBytes, byte[] keyBytes) {
		Cipher c;
		try {
			SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "DES");
			SecretKeyFactory keyfactory;
			keyfactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyfactory.generateSecret(keyspec);

			// If the installed provider lacks this transformation, getInstance throws and null is
			// returned. keyBytes must be 8 bytes, the DES block size, for the IV to be accepted.
			c = Cipher.getInstance("DES/CBC/PKCS7Padding");
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(keyBytes));
		} catch (Exception e2) {
			e2.printStackTrace();
			return null;
		}
		try {
			// A wrong key usually shows up here as a padding error, which also yields null.
			byte[] decrypted = c.doFinal(encryptedBytes);
			return new String(decrypted, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
