/*
 * Bundles a Bounds, an int code and an arbitrary payload into one object. Its public fields are
 * all set by the constructor.
 */
package app.sport;

import geometry.Bounds;

public final class TaggedValue {
    public Object payload;
    public Bounds source;
    public int code;

    public TaggedValue(Bounds bounds, int i, Object obj)
    {
        source = bounds;
        code = i;
        payload = obj;
    }
}
