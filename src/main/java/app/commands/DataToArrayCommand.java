/*
 * Does the reverse of array.arrayToData. It reads a byte array from the store and writes a new
 * list holding each byte as an unsigned value from 0 to 255.
 */
package app.commands;

import java.util.ArrayList;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class DataToArrayCommand implements Command {

    @Override
    public final String commandName() {
        return "array.dataToArray";
    }

    @Override
    public final void execute(WelsaNix storeRef, Object[] arguments) {

        PathKey targetArrayPath = (PathKey) arguments[0];
        PathKey sourceArrayPath = (PathKey) arguments[1];

        Object sourceArrayRef = storeRef.getByKey(sourceArrayPath);

        if (!(sourceArrayRef instanceof byte[])) {
            throw new IllegalArgumentException("command: array.dataToArray parameter sourceArray is not from type List!");
        }

        byte[] sourceArray = (byte[]) sourceArrayRef;

        ArrayList rawData = new ArrayList();

        for (int i = 0; i < sourceArray.length; i++) {
            // The 0xFF mask undoes sign extension, so byte -1 becomes 255. The int-and-long
            // expression yields a long, so entries are boxed as Long.
            rawData.add(0xFF & ((long) sourceArray[i]));
        }

        storeRef.setByKey(targetArrayPath, rawData);
    }
}
