package script.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class GetKeyValueArraysCommand implements Command {

    /**
     * @see Command#commandName()
     */
    @Override
    public final String commandName() {
        return "object.getKeyValueArrays";
    }



    /**
     * Stores the keys and the matching values of the map found at the object key
     * as two lists under the keys key and the values key.
     */
    @Override
    public final void execute(WelsaNix scope, Object[] parameters) {

        PathKey keysKey = (PathKey) parameters[0];
        PathKey valuesKey = (PathKey) parameters[1];
        PathKey objectKey = (PathKey) parameters[2];

        Object parameter = scope.getByKey(objectKey);

        if(parameter instanceof Map) {
            Map map = (Map) parameter;
            // The key list is fixed-size and backed by a fresh array, so it does not follow later
            // changes to the map.
            List keys = Arrays.asList(map.keySet().toArray());
            List values = new ArrayList(keys.size());

            // Each value is looked up by the key at the same index, so index i of both lists
            // describes one map entry.
            for(int i = 0; i < keys.size(); i++)
                values.add(map.get(keys.get(i)));

            scope.setByKey(keysKey, keys);
            scope.setByKey(valuesKey, values);
        }
        else {
            throw new IllegalArgumentException("command: object.getKeyValueArrays parameter container is not a Object!");
        }
    }


}
