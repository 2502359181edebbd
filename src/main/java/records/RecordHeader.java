/*
 * Parses a header string that starts with "FRWD" and is longer than 92 characters. It halves each
 * character code of the part after the 12th character, then reads four numbers from fixed
 * positions in the result.
 */
package records;

public final class RecordHeader {

    public int count, index;
    public float ratio, scale;
    private String text;

	public RecordHeader(String text_) {
		text = text_;
		if(!isValid()) return;
		// the payload after the 12-character prefix stores each character with a doubled code
		String data = text.substring(12);
		String dec = "";
		for(int i = 0; i < data.length(); i ++) {
			dec += (char) (((int) (data.charAt(i)) / 2));
		}
		
		// The length check makes dec at least 81 characters long, so these substrings stay in
		// range.
		String zeile1Sub = dec.substring(0, 3);
		String zeile2Sub = dec.substring(39, 45); 
		String zeile2Sub2 = dec.substring(62, 68);
		String zeile2Sub4 = dec.substring(68, 72);
		// The fields are set in order, so a parse failure keeps the ones already set and leaves
		// the rest at 0.
		try {
			count = Integer.parseInt(zeile1Sub);
			index = Integer.parseInt(zeile2Sub.replace("+", ""));
			ratio = Integer.parseInt(zeile2Sub2) / 100.0f;
			// For example, "0125" gives a scale of 12.5.
			scale = Integer.parseInt(zeile2Sub4.replace("+", "")) / 10.0f;
		}
		catch(Exception ignored) { }
	}
	
	public final boolean isValid() {
		return text.startsWith("FRWD") && text.length() > 92;
	}
}
