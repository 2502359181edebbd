/*
 * Holds the data-area start that the TileIndex constructor reads from the file.
 */
package app.map;

public final class IndexHeader {
    final TileIndex file;
    int dataStart;
    public IndexHeader(TileIndex file) {
        this.file = file;
    }
}
