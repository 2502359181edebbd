package script.command;

import java.util.ArrayList;
import java.util.Map;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class GetKeyArrayCommand implements Command {

    /**
     * @see Command#commandName()
     */
    @Override
    public final String commandName() {
        return "object.getKeyArray";
    }



    /**
     * Stores a list of the keys of the map found at the object key under the target key.
     */
    @Override
    public final void execute(WelsaNix scope, Object[] parameters) {

        PathKey targetKey = (PathKey) parameters[0];
        PathKey objectKey = (PathKey) parameters[1];

        Object parameter = scope.getByKey(objectKey);

        // A null or non-map value throws, and nothing is stored under the target key.
        if(parameter instanceof Map) {
            Map map = (Map) parameter;
            // The keys are copied into a new list, so later changes to the map do not alter the
            // stored list.
            ArrayList copy = new ArrayList(map.keySet());
            scope.setPath(scope.parsePath(targetKey), copy);
        }
        else {
            throw new IllegalArgumentException("command: object.getKeyArray parameter container is not a Object!");
        }
    }


}
