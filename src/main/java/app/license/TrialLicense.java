/*
 * Works out the licence status and the remaining trial days. A licence code is kept as the first
 * line of a file in the session base directory, named from the two int tables; readCachedStatus
 * reads it and statusFromCode tests it against each key suffix, returning the matching index.
 * Indices 0 to 4 recompute a hash of the hashed data directory and the suffix, while 5 and 6
 * unpack the code into DES input and compare the decrypted text with that hash. getDaysRemaining
 * seals a first-start timestamp in the user profile and counts down from 14 days, capped further
 * by the static expiry times.
 */
package app.license;

import android.support.wearable.view.u_2;

import app.account.UserProfile;
import app.session.SessionController;
import app.util.Base64Encoder;
import app.util.UnitFormat;
import config.AppConfig;
import geo.GeoMath;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import util.encoding.Base32Encoder;

public final class TrialLicense
{
	/**
	 * The two tables are passed through decodePathParts and concatenated to form the licence file
	 * name used by both saveLicenseCode and readCachedStatus.
	 */
	int[]	pathPartA	= new int[] { 24, 105, 31, 10, 20, 31, 10 , 15, 25 };
	int[]	pathPartB	= new int[] { 46, 12, 1, 116 };
	
	/**
	 * The index of the suffix a code matches is the status returned, so reordering entries changes
	 * statuses; indices 5 and 6 are checked by DES rather than by hash.
	 */
	String[]	keySuffixes	= new String[] { //
			"gth347hfs", "54zh734hd", "8sdh2hdjd", "jhksi8372", "j85fj578h", //
			"njwsjiej2", "itebnxkeh" };
	
	/**
	 * Optional extra start times in milliseconds; zero means unset, otherwise each one caps the
	 * remaining days at 14 minus the days since it.
	 */
	static long expiryTimeA;
	static long expiryTimeB;
	static long expiryTimeC;
	
	public TrialLicense()
	{
		// result is not used
		encodeSegment("65GV-OCE3", 8, 33);
	}
	
	/**
	 * Values below 32 are taken from the base32 alphabet in lower case, all others as plain chars.
	 */
	String decodePathParts(int[] intPath) {
		String decodedPath = "";
		for(int partId : intPath) {
			if (partId < 32) {
				// A negative value would index outside the alphabet and throw.
				decodedPath += Character.toLowerCase(Base32Encoder.ALPHABET[partId]);
			} else {
				decodedPath += (char) partId;
			}
		}
		return decodedPath;
	}
	
	/**
	 * Overwrites the licence file with the code and a newline in the default charset;
	 * readCachedStatus later reads and trims this first line.
	 */
	public void saveLicenseCode(String licenseCode) {
		String filePathStr = SessionController.getInstance().getBaseDir() + File.separatorChar
				+ decodePathParts(pathPartA) + decodePathParts(pathPartB);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(filePathStr);
			OutputStreamWriter osw = new OutputStreamWriter(fileOutputStream);
			osw.write(licenseCode + "\n");
			osw.close();
			fileOutputStream.close();
		} catch (Exception exc) {
			// the code is not stored in this case
		}
		
	}
	
	public String getStoredCode() {
		String dataDirStr = null;
		try {
			dataDirStr = AppConfig.dataDirectory;
		}
		catch (Exception exc) {
		}
		// A 12-char hash with base value 33; if the data directory is null, encodeSegment returns
		// "ERROR" and that is hashed into the codes instead.
		String shortenedCode = encodeSegment(dataDirStr, 12, '!');
		return shortenedCode;
	}
	
	/**
	 *
	 * @return: -1 .. invalid license
	 *           otherwise the index of the matching license key,
	 *           or the configured status 4 to 6
	 */
	public int readCachedStatus() {
		int licCode = -1;
		String filePathStr = SessionController.getInstance().getBaseDir() + File.separatorChar
				+ decodePathParts(pathPartA) + decodePathParts(pathPartB);

		// Without a licence file, a lastErrorCode from 4 to 6 is passed through as the status; any
		// other value gives -1.
		if (!DistanceFormat.fileExists(filePathStr)) {
			// no register license has been found
			if ((AppConfig.lastErrorCode >= 4) && (AppConfig.lastErrorCode <= 6))
				licCode = AppConfig.lastErrorCode;
			return licCode;
		}

		String licenseVerificationCode = null;
		// Open the file
		try {
			FileReader fstream = new FileReader(filePathStr);
			LineNumberReader br = new LineNumberReader(fstream);
			// Read File Line By Line
			licenseVerificationCode = br.readLine();
			br.close();
			fstream.close();
		}
		catch (Exception e) {
			// licCode is still -1 here, so a read failure reports an invalid licence.
			return licCode;
		}
		// An empty file has no first line, so readLine returns null.
		if (licenseVerificationCode == null) {
			return -1;
		}
		licenseVerificationCode = licenseVerificationCode.trim();
		// The trimmed code is recorded as tracker notes before it is checked.
		SessionController.getInstance().getTracker().setNotes(licenseVerificationCode);
		return statusFromCode( licenseVerificationCode );
	}

	/**
	 *
	 * @return: -1 .. invalid license
	 *           0 to 4 .. hash based codes
	 *           5, 6 .. DES based codes
	 *           otherwise the configured status 4 to 6
	 */
	public int statusFromCode( String licenseVerificationCode ) {
		
		if (licenseVerificationCode == null) {
			return -1;
		}

		// Test license codes from the last to the first one
		for (int i = (keySuffixes.length - 1); i >= 0; i--) {

			// i counts down from 6, so the DES statuses 6 and 5 are tried before hash statuses 4
			// to 0, and the highest matching index wins.
			boolean validCodeFound = false;
			if (i < 5) {
				// the simple "Hashcode based" ones
				String dataDirStr = getStoredCode();
				String expectedCode = null;
				if ((i >= 0) && (i < keySuffixes.length)) {
					// The expected code is 12 chars: a 4-char hash of an 8-char hash of directory
					// hash plus suffix, followed by that 8-char hash; the comparison is exact and
					// case-sensitive.
					String intermediate = encodeSegment(dataDirStr + keySuffixes[i], 8, '5');
					String extraCode = encodeSegment(intermediate, 4, 13);
					expectedCode = extraCode + intermediate;
				}
				validCodeFound = expectedCode.equals(licenseVerificationCode);
			} else {
				// the DES based ones:
				String dataDirStr = getStoredCode();
				try {
					// 80 bits hold 16 code chars at 5 bits each; bits from further chars are
					// dropped, and chars missing from the alphabet count as index 0.
					boolean[] bitsVal = new boolean[8 * 10];
					int offset = 0;
					for (int j = 0; j < licenseVerificationCode.length(); j++) {
						char codeChar = licenseVerificationCode.charAt(j);
						// unknown chars count as index 0
						int index = 0;
						for (int k = 0; k < 32; k++) {
							if (codeChar == Base32Encoder.ALPHABET[k]) {
								index = k;
								break;
							}
						}
						boolean[] valBinaryRep = u_2.c(index, 5);

						for (int k = 0; k < valBinaryRep.length; k++) {
							if ((offset + k) < bitsVal.length)
								bitsVal[offset + k] = valBinaryRep[k];
						}
						offset = offset + 5;
					}
					bitsVal = u_2.b(u_2.e(bitsVal));
					boolean[] keyBits1 = new boolean[64];
					boolean[] keyBits2 = new boolean[16];
					u_2.a(bitsVal, keyBits1, 0, 0, 35);
					u_2.a(bitsVal, keyBits2, 35, 0, 16);
					u_2.a(bitsVal, keyBits1, 51, 35, 29);
					byte[] keyBytes2 = u_2.e(keyBits2);
					byte[] keyBytes1 = u_2.e(keyBits1);

					byte[] ivParameter = null;
					if (i == 5) {
						// Each DES status starts from its own table, cloned so the shared table is
						// left unchanged when bytes 1 and 3 are replaced by the two bytes of
						// keyBytes2.
						ivParameter = UnitFormat.encodedTableA.clone();
					} else if (i == 6) {
						ivParameter = UnitFormat.encodedTableB.clone();
					} else {
						throw new Exception("ivParameter is invalid");
					}
					ivParameter[1] = keyBytes2[0];
					ivParameter[3] = keyBytes2[1];

					// keyBytes1 is the ciphertext and the patched table the key and IV; "=" is
					// appended as base64 padding before the text is decoded and re-encoded as
					// base32.
					String dataDirCode = DesDecryptor.decryptDes(keyBytes1, ivParameter) + "=";
					String shorterDataDirCode = Base32Encoder.encode(Base64Encoder.decode(dataDirCode));

					// The decrypted value only has to be a prefix of the 12-char directory hash.
					validCodeFound = dataDirStr.startsWith(shorterDataDirCode);
				} catch (Exception e1) {
					// Any failure leaves validCodeFound false, and the loop goes on to the next
					// lower index.
					e1.printStackTrace();
				}
			}
			if (validCodeFound) {
				return i;
			}
		}

		// When no code matches, a lastErrorCode from 4 to 6 again stands in as the status.
		if ((AppConfig.lastErrorCode >= 4) && (AppConfig.lastErrorCode <= 6))
			return AppConfig.lastErrorCode;
		return -1;

	}
	
	/**
	 * @return the number of remaining trial days, or -1 if the stored trial data is invalid
	 */
	public int getDaysRemaining() {
		UserProfile recorder = SessionController.getInstance().getRecorder();
		
		// 865778 and JHFJHRNZ are the defaults that mean nothing has been stored yet.
		long coeffAKCal = recorder.getLong("coeffAKCal", 865778); 	
		String coeffBScheme = recorder.getString("coeffBScheme", "JHFJHRNZ");
		int restDays = 14;
		
		// A lastErrorCode of 4 skips the first-start branch, so even default values go through the
		// seal check below.
		if ( (coeffAKCal != 865778) || (!coeffBScheme.equals("JHFJHRNZ")) || (AppConfig.lastErrorCode == 4) ) {
			// trial data is already stored; it is validated below
		} else {
			// first start: store the initiation timestamp together with its seal
			String initiationTimestamp = String.valueOf(GeoMath.now());
			// The seal is an 8-char hash of the timestamp text, so a later change to either stored
			// value fails the check and returns -1.
			String sealCode = encodeSegment(initiationTimestamp, 8, 33);
			
			recorder.setParameter("coeffAKCal", initiationTimestamp);
			recorder.setParameter("coeffBScheme", sealCode);

			return restDays;
		}
		
		String encodedString = encodeSegment( String.valueOf(coeffAKCal), 8, 33);
		if (!coeffBScheme.equals(encodedString)) {
			return -1;
		}

		long timestampToday = GeoMath.now();
		long deltaMs = timestampToday - coeffAKCal;

		final int GOOD_TILL_ANY_DATE = restDays + 4;
		// Whole days, truncated toward zero: a start 3.5 days ago counts as 3 and leaves 11 days,
		// and after 20 days the result is -6, so negative values mean expired.
		long daysFromInitiation = deltaMs / (1000L * 60 * 60 * 24);
		restDays = restDays - (int) (daysFromInitiation);
		// A start up to 4 days in the future is tolerated (at most 18 days); 5.5 days ahead
		// truncates to -5, giving 19, which is over 18 and becomes -1.
		if (restDays > GOOD_TILL_ANY_DATE) {
			// the initiation date lies in the future
			// thus indicate an invalid date state
			restDays = -1;
		}
		

		// Each set expiry time can only lower the result, through the min with 14 minus its
		// elapsed days.
		if ((expiryTimeA != 0)) {
			daysFromInitiation = (GeoMath.now() - expiryTimeA) / (1000L * 60 * 60 * 24);
			restDays = Math.min(restDays, 14 - (int) (daysFromInitiation)); 
		}
		if ((expiryTimeB != 0)) {
			daysFromInitiation = (GeoMath.now() - expiryTimeB) / (1000L * 60 * 60 * 24);
			restDays = Math.min(restDays, 14 - (int) (daysFromInitiation)); 
		}
		if ((expiryTimeC != 0)) {
			daysFromInitiation = (GeoMath.now() - expiryTimeC) / (1000L * 60 * 60 * 24);
			restDays = Math.min(restDays, 14 - (int) (daysFromInitiation)); 
		}

		return restDays;
	}

	public static void setExpiryTimeA(long expiryTimeA) {
		TrialLicense.expiryTimeA = expiryTimeA;
	}

	public static void setExpiryTimeB(long expiryTimeB) {
		TrialLicense.expiryTimeB = expiryTimeB;
	}

	public static void setExpiryTimeC(long expiryTimeC) {
		TrialLicense.expiryTimeC = expiryTimeC;
	}

	
	/**
	 * Calculates a base32 hash string of the given length.
	 */
	public String encodeSegment(String inputStr, int length, int baseVal) {
		if (inputStr == null) {
			return "ERROR";
		}
		// This is 32^length; it fits in a long only up to length 12, and the callers use 4, 8 and
		// 12.
		long modulo = (long) Math.pow(32, length);
		long sum = 0;
		long latest = 1;

		int factCount = 0;
		for (int i = 0; i < inputStr.length(); i++) {
			int charIt = inputStr.charAt(i);
			// Each char adds (code - baseVal) % 63 times its weight; Java's % keeps the sign, so
			// chars below baseVal subtract from the sum.
			sum = sum + (((charIt - baseVal) % 63) * latest);
			latest = latest << 5; // times 32;
			factCount++;
			// The weight resets after every 10 chars, so positions 0, 10 and 20 all have weight 1
			// and the largest weight is 32^9.
			if (factCount > 9) {
				// use repeating blocks only of 10 chars
				factCount = 0;
				latest = 1;
			}
		}
		sum = sum % modulo;
		// The remainder keeps the sum above -modulo, and abs then brings it into 0 .. modulo-1, so
		// every digit index is 0 to 31.
		sum = Math.abs(sum);
		String outValStr = "";
		// Digits come out least significant first and are padded to exactly length chars; for
		// example, sum 33 with length 2 gives alphabet entries 1 and then 1.
		for (int i = 0; i < length; i++) {
			int ind32 = (int) (sum % 32);
			outValStr = outValStr + Base32Encoder.ALPHABET[ind32];
			sum = sum / 32;
		}
		return outValStr;
	}

}
