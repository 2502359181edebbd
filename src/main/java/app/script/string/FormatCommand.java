package app.script.string;

import java.util.Arrays;
import java.util.Locale;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Formats a String with the following syntax:
 * params: [0] destination 		The Key from the Variable that your formatted string should be saved in
 * params: [1] formatString 	The format String e.g. "Hello %s!"
 * params: [2-] values 			List of values which will be inserted into the format String.
 *
 */
public class FormatCommand implements Command {

    @Override
    public String commandName() {
        return "string.format";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];

        Object formatObj = params[1];
        if(formatObj instanceof PathKey){
            formatObj = varStore.getByKey((PathKey) formatObj);
        }

        if(!(formatObj instanceof String)){
            throw new IllegalArgumentException("command: string.format parameter format is not from type String!");
        }

        String format = (String)formatObj;

        //resolve remaining pathKeys to their values
        for(int i = 2; i < params.length; i++){
            if(params[i] instanceof PathKey){
                params[i] = varStore.getByKey((PathKey) params[i]);
            }
        }

        // Locale.US keeps '.' as the decimal separator on every device, so "%.2f" with 3.14159
        // gives "3.14". Specifiers that don't match the values throw an IllegalFormatException.
        varStore.setByKey(destination, String.format(Locale.US, format, Arrays.copyOfRange(params, 2, params.length)));
    }
}
