package app.script.string;

import android.util.Base64;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Takes a raw string that is base64 encoded and decodes it to the original form
 * params: [0] destination 			The Key from the Variable that the decoded string should be saved in
 * params: [1] sourceString 		The String that should be base64 encoded. If the user passed an edit2 then it will fetch the value in edit2
 *
 */
public class Base64DecodeCommand implements Command {

    @Override
    public String commandName() {
        return "string.base64decode";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];

        Object sourceObj = params[1];
        // Only one level of PathKey is resolved here.
        if(sourceObj instanceof PathKey){
            sourceObj = varStore.getByKey((PathKey) sourceObj);
        }

        if(!(sourceObj instanceof String)){
            throw new IllegalArgumentException("command: string.base64decode parameter sourceString is not from type String!");
        }

        // Base64.DEFAULT expects the standard alphabet with padding and skips line breaks. Input
        // that is not valid base64 makes decode throw IllegalArgumentException.
        byte[] result = Base64.decode((String)sourceObj, Base64.DEFAULT);


        // The raw decoded bytes are stored as byte[], not converted back to a String.
        varStore.setByKey(destination, result);
    }
}
