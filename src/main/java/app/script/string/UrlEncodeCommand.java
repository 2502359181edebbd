package app.script.string;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Takes an arbitrary string and encodes it in UTF-8 URL encoding
 * params: [0] destination 			The Key from the Variable that the encoded string should be saved in
 * params: [1] sourceString 		The String that should be URL encoded. If the user passed an edit2 then it will fetch the value in edit2
 *
 */
public class UrlEncodeCommand implements Command{

    @Override
    public String commandName() {
        return "string.urlEncode";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] parameters) throws UnsupportedEncodingException {
        PathKey destination = (PathKey) parameters[0];

        if (parameters[1] instanceof PathKey) {
            // The resolved value is written back into the caller's parameters array.
            parameters[1] = varStore.getByKey((PathKey) parameters[1]);
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.urlEncode parameter sourceString is not from type String!");
        }

        String decoded = ((String) parameters[1]);
        // This is form encoding, so a space becomes "+" rather than "%20". For example, "a b&c"
        // gives "a+b%26c". Letters, digits and ".-*_" stay unchanged, and every other character is
        // %-escaped as UTF-8 bytes.
        String encoded = URLEncoder.encode(decoded, "UTF-8");

        varStore.setByKey(destination, encoded);
    }
}
