/*
 * Holds one object given at construction and hands it back unchanged.
 */
package accessibility;

public final class CompatWrapper {
    private final Object info;

    public CompatWrapper(Object obj) {
        this.info = obj;
    }

    public final Object getInfo() {
        return info;
    }
}
