/*
 * Pairs a key string with a raw Map of values, both set once by the constructor.
 */
package app.params;

import java.util.Map;

final class RequestParams {
    String key;
    Map values;

    RequestParams(String s, Map map)
    {
        key = s;
        values = map;
    }
}
