package app.script.string;

import java.util.ArrayList;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * This command stores a string_array to the destination where array elements contains a length of chunkSize.
 *      In case the sourceString length is not a multiple of chunkSize then the last array element will contain rest elements
 *      of previous chunkSize operation
 * params: [0] destination 			The Key from the Variable that the splitted array should be saved in
 * params: [1] sourceString 		The String you want to split
 * params: [2] chunkSize 			Integer value defining the size of one array chunk
 *
 */
public class ChunkSplitCommand implements Command {

    @Override
    public String commandName() {
        return "string.chunkSplit";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];
        // Resolved values overwrite the entries of the caller's params array.
        for(int i = 1; i < params.length; i++){
            if(params[i] instanceof PathKey){
                params[i] = varStore.getByKey((PathKey) params[i]);
            }
        }

        if(!(params[1] instanceof String)){
            throw new IllegalArgumentException("command: string.chunkSplit parameter sourceString is not from type String!");
        }

        if(!(params[2] instanceof Number)){
            throw new IllegalArgumentException("command: string.chunkSplit parameter chunkSize is not from type Number!");
        }

        String sourceString = (String)params[1];
        // intValue truncates fractional sizes, so 2.9 becomes 2.
        Integer chunkSize = ((Number)params[2]).intValue();
        if(chunkSize < 1 && !sourceString.isEmpty()){
            throw new IllegalArgumentException("command: string.chunkSplit parameter chunkSize must be at least 1!");
        }

        ArrayList<String> result = new ArrayList<>();

        // Chunks are taken left to right and the last one keeps the remainder. For example,
        // "abcdefg" with chunkSize 3 gives ["abc","def","g"]. An empty sourceString stores an
        // empty list.
        for(int i = 0; i < sourceString.length(); i += chunkSize){
            result.add(sourceString.substring(i, Math.min(i + chunkSize, sourceString.length())));
        }

        varStore.setByKey(destination, result);
    }
}
