package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * The lastIndexOf() method returns the position of the last occurrence of a specified value in a string.
 * params: [0] destination 		The Key from the Variable that the lastIndexOf result should be saved in
 * params: [1] sourceString		The String where for the separator should be searched
 * params: [2] find				The string or character you want to search for as number
 * params: [3] start			(optional) The index from which the search runs backwards
 *
 */
public class LastIndexOfCommand implements Command {

    @Override
    public String commandName() {
        return "string.lastIndexOf";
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
            throw new IllegalArgumentException("command: string.lastIndexOf parameter sourceString is not from type String!");
        }

        String sourceString = (String)params[1];
        Object find = params[2];
        // By default start is the length, so the whole string is searched and the last match is
        // found.
        int start = sourceString.length();

        if(params.length >= 4){
            if(!(params[3] instanceof Number)){
                throw new IllegalArgumentException("command: string.lastIndexOf parameter length is not from type Number!");
            }

            start = ((Number)params[3]).intValue();

            if(start > sourceString.length()){
                throw new IllegalArgumentException("command: string.lastIndexOf parameter startIdx > sourceString_length!");
            }
        }

        int index;

        //determine if user wants to search for Char or String
        if(find instanceof Number){
            // The search runs backwards from start, and a match may begin at start itself. For
            // example, "abcabc" with "b" and start 3 gives 1. A negative start gives -1.
            index = sourceString.lastIndexOf(((Number)find).intValue(), start);
        }else if(find instanceof String){
            index = sourceString.lastIndexOf((String)find, start);
        }else{
            throw new IllegalArgumentException("command: string.lastIndexOf parameter find is not a String or a Number (Char)!");
        }

        // The result is stored as a Long, with -1 meaning not found.
        varStore.setByKey(destination, (long)index);
    }
}
