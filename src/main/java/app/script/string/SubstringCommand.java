package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Stores the substring of the stored string from startIndex to stopIndex
 * params: [0] destination 			The Key from the Variable that the extracted string should be saved in
 * params: [1] sourceString 		The String you want to extract from
 * params: [2] start 				Where to begin the extraction. First character is at index 0.
 * params: [3] stop 				(optional) Where to end the extraction. If omitted, substring() extracts the characters to the end of the string.
 *
 */
public class SubstringCommand implements Command {

    @Override
    public String commandName() {
        return "string.substring";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];
        for(int i = 1; i < params.length; i++){
            if(params[i] instanceof PathKey){
                params[i] = varStore.getByKey((PathKey) params[i]);
            }
        }

        if(!(params[1] instanceof String)){
            throw new IllegalArgumentException("command: string.substring parameter sourceString is not from type String!");
        }

        if(!(params[2] instanceof Number)){
            throw new IllegalArgumentException("command: string.substring parameter startIdx is not from type Number!");
        }

        String sourceString = (String)params[1];
        int start = ((Number)params[2]).intValue();
        // Without a stop the extraction runs to the end of the string.
        int stop = sourceString.length();

        if(params.length >= 4){
            if(!(params[3] instanceof Number)){
                throw new IllegalArgumentException("command: string.substring parameter length is not from type Number!");
            }

            stop = ((Number)params[3]).intValue();
            // A stop equal to the length is allowed and takes the string up to its end. Only
            // values past the end are rejected here.
            if(stop > sourceString.length()){
                throw new IllegalArgumentException("command: string.substring parameter endIdx > sourceString_length!");
            }
        }

        // stop is exclusive, so "hello" with start 1 and stop 3 gives "el". Passing start > stop
        // or a negative start makes substring throw StringIndexOutOfBoundsException.
        String resultString = sourceString.substring(start, stop);

        varStore.setByKey(destination, resultString);
    }
}
