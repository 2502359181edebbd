package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * The indexOf() method returns the position of the first occurrence of a specified value in a string.
 * The indexOf() method starts at a specified position and returns the first occurrence of a specified value.
 * The return value is the position of the first character of the first occurrence.
 * Position counting starts from a zero value.
 * When using the indexOf() method, it is impossible to specify which occurrence of the value to return.
 * If the specified value is not found, the indexOf() method returns -1.
 * params: [0] destination 		The Key from the Variable that the indexOf result should be saved in
 * params: [1] sourceString		The String where for the separator should be searched
 * params: [2] find				The string or CHARACTER (Number) for which should be searched
 * params: [3] start			(optional) The value of the index where the search starts
 *
 */
public class IndexOfCommand implements Command {

    @Override
    public String commandName() {
        return "string.indexOf";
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
            throw new IllegalArgumentException("command: string.indexOf parameter sourceString is not from type String!");
        }

        String sourceString = (String)params[1];
        Object find = params[2];
        int start = 0;

        // start is optional and defaults to 0, which searches the whole string.
        if(params.length >= 4){
            if(!(params[3] instanceof Number)){
                throw new IllegalArgumentException("command: string.indexOf parameter length is not from type Number!");
            }

            start = ((Number)params[3]).intValue();

            // A start equal to the length is allowed. There a non-empty find gives -1 and an empty
            // String gives the length. A negative start is not rejected, and indexOf treats it as
            // 0.
            if(start > sourceString.length()){
                throw new IllegalArgumentException("command: string.indexOf parameter startIdx > sourceString_length!");
            }
        }

        int index;

        //determine if user wants to search for Char or String
        if(find instanceof Number){
            // A numeric find is treated as a Unicode code point, so 65 searches for 'A'.
            // Fractional values are truncated first.
            index = sourceString.indexOf(((Number)find).intValue(), start);
        }else if(find instanceof String){
            index = sourceString.indexOf((String)find, start);
        }else{
            throw new IllegalArgumentException("command: string.indexOf parameter find is not a String or a Number (Char)!");
        }

        // The result is stored as a Long, with -1 meaning not found.
        varStore.setByKey(destination, (long)index);
    }
}
