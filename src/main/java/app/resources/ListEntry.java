package app.resources;

import android.graphics.drawable.Icon;

/**
 * An immutable entry. All fields are final and are set once, without any checks, in the
 * constructor.
 */
public final class ListEntry
    implements EntryInfo
{
    private final Icon source;
    private final String label;
    private final int index;
    private final int size;

    /**
     * Constructor.
     * 
     * @param source the image the entry belongs to
     * @param index the position of the entry
     * @param size the size of the entry
     * @param label a label identifying the entry
     */
    public ListEntry(Icon source, int index, int size, String label) {
        this.source = source;
        this.index = index;
        this.size = size;
        this.label = label;
    }

    /**
     * Gets the position of the entry.
     * 
     * @return the entry index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Gets the image the entry belongs to.
     * 
     * @return the image for this entry
     */
    public final Icon getSource() {
        return source;
    }

    /**
     * Gets the label associated with the entry.
     * 
     * @return the label for this entry
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Returns the size exactly as passed to the constructor, without any range check.
     */
    public final int getSize() {
        return size;
    }

}
