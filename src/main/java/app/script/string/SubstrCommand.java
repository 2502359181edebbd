package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Stores a part of the stored string from startIndex with optional length
 * params: [0] destination 			The Key from the Variable that the extracted string should be saved in
 * params: [1] sourceString 		The String you want to extract from
 * params: [2] start 				Where to begin the extraction. First character is at index 0.
 * params: [3] length 				(optional)The number of characters to extract. If omitted, it extracts to the end of the string.
 *
 */
public class SubstrCommand implements Command {

    @Override
    public String commandName() {
        return "string.substr";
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
            throw new IllegalArgumentException("command: string.substr parameter sourceString is not from type String!");
        }

        if(!(params[2] instanceof Number)){
            throw new IllegalArgumentException("command: string.substr parameter startIdx is not from type Number!");
        }

        String sourceString = (String)params[1];
        int start = ((Number)params[2]).intValue();
        // Without a length the extraction runs to the end of the string, so "hello" with start 2
        // gives "llo".
        int length = sourceString.length() - start;

        if(params.length >= 4){
            if(!(params[3] instanceof Number)){
                throw new IllegalArgumentException("command: string.substr parameter length is not from type Number!");
            }

            length = ((Number)params[3]).intValue();
            // Only the upper bound is checked here. start + length may equal the length, which
            // extracts to the end of the string.
            if((length + start) > sourceString.length()){
                throw new IllegalArgumentException("command: string.substr parameter length > sourceString_length!");
            }
        }

        // For example, "hello" with start 1 and length 3 gives "ell". A negative start or length,
        // or a start past the end, makes substring throw StringIndexOutOfBoundsException.
        String resultString = sourceString.substring(start, start + length);

        varStore.setByKey(destination, resultString);
    }
}
