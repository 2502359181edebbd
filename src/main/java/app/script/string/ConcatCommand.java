package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Concats several strings together
 * params: [0] destination 		The Key from the Variable that your concat result should be saved in
 * params: [1-] object 			The object values you want to add to the variable.
 * 								If a PathKey is passed it will be streched out to its value
 *
 */
public class ConcatCommand implements Command {

    @Override
    public String commandName() {
        return "string.concat";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = ((PathKey)params[0]);

        StringBuilder builder = new StringBuilder();

        //resolve PathKey to its values and concat to the destination
        for(int i = 1; i < params.length; ++i){
            if(params[i] instanceof PathKey) {
                // The resolved value replaces the entry in the caller's array.
                params[i] = varStore.getByKey((PathKey) params[i]);
            }

            // Each value must be a String or a Number. Other types throw ClassCastException, and
            // null throws NullPointerException. For example, "a", 1L, 2.5 gives "a12.5".
            builder.append(params[i] instanceof String ? (String)params[i] : ((Number)params[i]).toString());
        }

        varStore.setByKey(destination, builder.toString());
    }
}
