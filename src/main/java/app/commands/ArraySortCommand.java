/*
 * Copies the list stored under the source path key, sorts the copy in natural order and stores it
 * under the target key, so the source list keeps its original order.
 */
package app.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class ArraySortCommand implements Command {

    @Override
    public final String commandName() {
        return "array.sort";
    }

    @Override
    public final void execute(WelsaNix storeRef, Object[] arguments) {

        PathKey targetArrayPath = (PathKey) arguments[0];
        PathKey sourceArrayPath = (PathKey) arguments[1];

        Object sourceArrayRef = storeRef.getByKey(sourceArrayPath);

        if (!(sourceArrayRef instanceof List)) {
            throw new IllegalArgumentException("command: array.sort parameter sourceArray is not from type List!");
        }

        List sourceArray = (List) sourceArrayRef;

        ArrayList rawData = new ArrayList();

        rawData.addAll(sourceArray);

        // Collections.sort needs mutually comparable elements; a list mixing, say, a Long and a
        // String fails with ClassCastException and nothing is stored.
        Collections.sort(rawData);

        storeRef.setByKey(targetArrayPath, rawData);
    }
}
