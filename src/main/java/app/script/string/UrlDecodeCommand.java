package app.script.string;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Takes a raw string that is URL encoded and decodes it to the original form.
 * params: [0] destination 			The Key from the Variable that the decoded string should be saved in
 * params: [1] sourceString 		The String that should be URL decoded. If the user passed an edit2 then it will fetch the value in edit2
 *
 */
public class UrlDecodeCommand implements Command{

    @Override
    public String commandName() {
        return "string.urlDecode";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] parameters) throws UnsupportedEncodingException {
        PathKey destination = (PathKey) parameters[0];

        if (parameters[1] instanceof PathKey) {
            // The resolved value is written back into the caller's parameters array.
            parameters[1] = varStore.getByKey((PathKey) parameters[1]);
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.urlDecode parameter sourceString is not from type String!");
        }

        String encoded = (String) parameters[1];
        // '+' becomes a space and each %XX escape is read as a UTF-8 byte. A malformed escape such
        // as "%zz" throws IllegalArgumentException. "UTF-8" is a required charset, so the checked
        // exception cannot occur with this name.
        String decoded = URLDecoder.decode(encoded, "UTF-8");

        varStore.setByKey(destination, decoded);
    }
}
