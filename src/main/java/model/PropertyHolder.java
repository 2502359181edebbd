package model;

/**
 * An object whose properties the interpreter (app.welsanix.WelsaNix) can address by name: it
 * reads a property through the public getter "get" + Name and writes it here; null removes it.
 */
public interface PropertyHolder {
	void setProperty(String name, Object value);
}
