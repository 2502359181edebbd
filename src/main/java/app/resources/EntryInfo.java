package app.resources;

/**
 * Common type of the entries of an image's resource list, such as ListEntry.
 */
public interface EntryInfo {
}
