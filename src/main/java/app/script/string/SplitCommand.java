package app.script.string;

import java.util.Arrays;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Splits a String into substrings by specifying a regex separator
 * params: [0] destination 			The Key from the Variable that the splitted array should be saved in
 * params: [1] sourceString 		The String you want to split
 * params: [2] regexSeparator 		String to use for splitting. The String is treated as a regular expression to use for splitting.
 * params: [3] limit 				Optional limit on the number of times the pattern is applied.
 *								    A negative value means splitting tries to apply the pattern as often as possible.
 *
 */
public class SplitCommand implements Command {

    @Override
    public String commandName() {
        return "string.split";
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
            throw new IllegalArgumentException("command: string.split parameter sourceString is not from type String!");
        }
        if(!(params[2] instanceof String)){
            throw new IllegalArgumentException("command: string.split parameter regexSeparator is not from type String!");
        }

        String sourceString = (String)params[1];
        // The separator is a regex, so characters like "." or "|" must be escaped. An invalid
        // pattern throws PatternSyntaxException.
        String regex = (String)params[2];
        // The default of -1 keeps trailing empty strings. With "," as separator, "a,b,," gives
        // ["a","b","",""]. A limit of 0 drops them to give ["a","b"], and a limit of 2 gives
        // ["a","b,,"].
        int limit = -1;

        if(params.length >= 4){
            if(!(params[3] instanceof Number)){
                throw new IllegalArgumentException("command: string.split parameter limit is not from type Number!");
            }

            limit = ((Number)params[3]).intValue();
        }

        String[] split = sourceString.split(regex, limit);

        // Arrays.asList gives a fixed-size list backed by the split array.
        varStore.setByKey(destination, Arrays.asList(split));
    }
}
