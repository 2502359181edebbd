package app.script.string;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Converts the value of a String object to upper case.
 * params: [0] destination 			The Key from the Variable that the upperCase result should be saved in
 * params: [1] sourceString 		The String that should be converted to upper case
 *
 */
public class UpperCaseCommand implements Command {

    @Override
    public String commandName() {
        return "string.upperCase";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];

        Object sourceObj = params[1];
        if(sourceObj instanceof PathKey){
            sourceObj = varStore.getByKey((PathKey) sourceObj);
        }

        // Any non-String value throws, including numbers.
        if(!(sourceObj instanceof String)){
            throw new IllegalArgumentException("command: string.upperCase parameter sourceString is not from type String!");
        }

        // toUpperCase() uses the device's default locale. The result can therefore differ between
        // locales, for example for 'i' under a Turkish locale.
        String resultString = ((String)sourceObj).toUpperCase();

        varStore.setByKey(destination, resultString);
    }
}
