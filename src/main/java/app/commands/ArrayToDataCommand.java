/*
 * Converts a list of numbers read from the store into a byte array, one byte per entry, and writes
 * it under the target key. A non-number entry aborts with an exception before anything is stored.
 */
package app.commands;

import java.util.List;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class ArrayToDataCommand implements Command {

    @Override
    public final String commandName() {
        return "array.arrayToData";
    }

    @Override
    public final void execute(WelsaNix storeRef, Object[] arguments) {

        PathKey targetArrayPath = (PathKey) arguments[0];
        PathKey sourceArrayPath = (PathKey) arguments[1];

        Object sourceArrayRef = storeRef.getByKey(sourceArrayPath);

        if (!(sourceArrayRef instanceof List)) {
            throw new IllegalArgumentException("command: array.arrayToData parameter sourceArray is not from type List!");
        }

        List sourceArray = (List) sourceArrayRef;

        byte[] rawData = new byte[sourceArray.size()];


        for (int i = 0; i < sourceArray.size(); i++) {
            Object obj = sourceArray.get(i);

            if (obj instanceof Number) {
                // byteValue keeps only the low eight bits, so out-of-range values wrap instead of
                // failing: 255 becomes -1 and 256 becomes 0.
                rawData[i] = ((Number) obj).byteValue();
            } else {
                throw new IllegalArgumentException("command: array.arrayToData the sourceArray contains a not in a uint8 convertible entry!");
            }
        }

        storeRef.setByKey(targetArrayPath, rawData);
    }
}
