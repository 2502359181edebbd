/*
 * Keeps a tree of fixed 20-byte records (int key, long offset, int left, int right) in the index's
 * RandomAccessFile, where right points to an entry's first child and left to its next sibling.
 * findEntry consumes a key path one key per level: it scans the sibling chain for a matching key
 * and recurses into that entry. readEntry loads a record, writeLinks rewrites the fields after the
 * key in place, and appendEntry writes a record at the index's endOffset.
 */
package app.map;

import java.io.IOException;
import java.util.List;

public final class IndexEntry {
    final TileIndex file;
    int key;
    long offset;
    /**
     * Byte position of this record in the file, -1 until readEntry or appendEntry sets it.
     */
    int position;
    int left;
    int right;

    // Walks the key path down the index, appending a missing child entry on the way
    final IndexEntry findEntry(List path) throws IOException {
        if (path.isEmpty()) {
            return this;
        }
        int searchKey = (Integer) path.get(0);
        // Removes the key from the caller's list, so each level of recursion handles exactly one
        // key.
        path.remove(0);
        int next = this.right;
        IndexEntry child;
        // A child is created only when this entry has no children; if children exist but none has
        // the key, the result is null.
        if (next != -1) {
            child = new IndexEntry(this.file);

            while (true) {
                if (next == -1) {
                    child = null;
                    break;
                }
                child.readEntry(next);
                if (child.key == searchKey) {
                    break;
                }
                next = child.left;
            }
        } else {
            child = new IndexEntry(this.file);
            child.key = searchKey;
            // appendEntry sets the child's position, which becomes this entry's right link before
            // writeLinks stores it.
            child.appendEntry();
            this.right = child.position;
            this.writeLinks();
        }

        if (child == null) {
            return null;
        } else {
            return child.findEntry(path);
        }
    }

    IndexEntry(TileIndex file) {
        this.file = file;
        this.key = -1;
        this.offset = -1L;
        this.left = -1;
        this.right = -1;
        this.position = -1;
    }

    final void readEntry(int entryPosition) throws IOException {
        this.position = entryPosition;
        this.file.raf.seek((long) entryPosition);
        this.key = this.file.raf.readInt();
        this.offset = this.file.raf.readLong();
        this.left = this.file.raf.readInt();
        this.right = this.file.raf.readInt();
    }

    final void writeLinks() throws IOException {
        this.file.raf.seek((long) (this.position + 4));
        this.file.raf.writeLong(this.offset);
        this.file.raf.writeInt(this.left);
        this.file.raf.writeInt(this.right);
    }

    final void appendEntry() throws IOException {
        TileIndex index = this.file;
        index.raf.seek((long) index.endOffset);
        this.file.raf.writeInt(this.key);
        this.file.raf.writeLong(this.offset);
        this.file.raf.writeInt(this.left);
        this.file.raf.writeInt(this.right);
        index = this.file;
        this.position = index.endOffset;
        index.endOffset = this.position + 4 + 8 + 4 + 4;
    }
}
