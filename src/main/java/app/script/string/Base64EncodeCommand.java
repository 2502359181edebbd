package app.script.string;

import android.util.Base64;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

/**
 * Takes a raw string and encodes it in BASE64
 * params: [0] destination 			The Key from the Variable that the encoded result should be saved in
 * params: [1] source 				The String that should be base64 encoded. If the user passed an edit2 then it will fetch the value in edit2. Can also be Binary Data
 * params: [2] enableMultiLine 		If true then the encoded result can have more than 76 characters
 * params: [3] disableProtection 	If true then the + and / characters will be encoded as - and _
 *
 */
public class Base64EncodeCommand implements Command {

    @Override
    public String commandName() {
        return "string.base64encode";
    }

    @Override
    public void execute(WelsaNix varStore, Object[] params) {
        PathKey destination = (PathKey)params[0];

        Object sourceObj = params[1];
        if(sourceObj instanceof PathKey){
            sourceObj = varStore.getByKey((PathKey) sourceObj);
        }

        // Options 2 and 3 are optional and false when absent. A number counts as true when its
        // intValue is nonzero, so 0.5 counts as false. Any other type throws ClassCastException.
        boolean enableMultiLine = params.length >= 3 && (params[2] instanceof PathKey ? ((Number)varStore.getByKey((PathKey) params[2])).intValue() : ((Number)params[2]).intValue()) != 0;
        boolean disableProtection = params.length >= 4 &&  (params[3] instanceof PathKey ? ((Number)varStore.getByKey((PathKey) params[3])).intValue() : ((Number)params[3]).intValue()) != 0;

        byte[] sourceObjBytes;

        if(sourceObj instanceof String){
            // The String is turned into bytes with the platform default charset.
            sourceObjBytes = ((String) sourceObj).getBytes();
        }else if(sourceObj instanceof byte[]){
            sourceObjBytes = ((byte[]) sourceObj);
        }else{
            throw new IllegalArgumentException("command string.base64encode: parameter source should either be a String or Data!");
        }

        // Both options off gives NO_WRAP alone, so the output is one unbroken line.
        // disableProtection adds URL_SAFE, which writes - and _ instead of + and /.
        // enableMultiLine drops NO_WRAP, which lets the encoder break lines.
        byte[] encodedBase64 = Base64.encode(sourceObjBytes, (disableProtection ? Base64.URL_SAFE : 0) | (enableMultiLine ? 0 : Base64.NO_WRAP));


        varStore.setByKey(destination, new String(encodedBase64));
    }
}
