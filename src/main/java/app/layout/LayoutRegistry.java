package app.layout;

import layout.FormLayout;

import java.util.LinkedHashMap;

/**
 * The named layouts that data screens can use, in the order of registration.
 */
public final class LayoutRegistry {
    static final LinkedHashMap<String, FormLayout> layouts = new LinkedHashMap<String, FormLayout>();

    private LayoutRegistry() {
    }

    /**
     * A layout registered again under the same name replaces the earlier one.
     */
    public static synchronized void add(FormLayout layout) {
        layouts.put(layout.getName(), layout);
    }

    public static synchronized FormLayout get(String name) {
        return layouts.get(name);
    }

    public static synchronized String[] names() {
        return layouts.keySet().toArray(new String[0]);
    }
}
