/*
 * Opens a tile atlas file read-only and looks up stored byte ranges by integer key paths. The
 * constructor reads a header from the start of the file: a long, an int version, then the data
 * start. findOffset walks the entry tree from the root record at byte 128. readData combines an
 * offset lookup and a length lookup to read a blob from the data area.
 */
package app.map;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public final class TileIndex {
    IndexHeader header = new IndexHeader(this);
    RandomAccessFile raf;
    BufferedOutputStream out = null;
    int endOffset = 0;
    public TileIndex(String path) throws IOException {
        this.raf = new RandomAccessFile(path, "r");
        IndexHeader header = this.header;
        TileIndex file = header.file;
        // dataStart is set only when both the leading long and the version 3 match; otherwise it
        // stays 0.
        if (file.raf.readLong() == 8723487877262773L) {
            file = header.file;
            if (file.raf.readInt() == 3) {
                file = header.file;
                header.dataStart = file.raf.readInt();
            }
        }
    }

    public static List parseKeyPath(String path) {
        // Text from the searched character onward is dropped when that character appears after
        // position 0.
        int index = path.indexOf(46);
        if (index > 0) {
            path = path.substring(0, index);
        }

        if (path.startsWith(android.support.v4.media.i_2.a("").append(File.separatorChar).toString())) {
            path = path.substring(1);
        }

        try {
            ArrayList keys = new ArrayList();

            // Splits on separators into integers, so with '/' as the separator 12/34/56 becomes
            // [12, 34, 56]; an empty or non-numeric segment makes parseInt throw, and the method
            // returns null.
            while ((index = path.indexOf(File.separatorChar)) > 0) {
                keys.add(Integer.parseInt(path.substring(0, index)));
                path = path.substring(index + 1);
            }

            keys.add(Integer.parseInt(path));
            return keys;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public final long findOffset(List path) throws IOException {
        IndexEntry root = new IndexEntry(this);
        // findEntry removes keys from the list it is given, which is why readData passes copies of
        // the path.
        root.readEntry(128);
        IndexEntry entry = root.findEntry(path);
        if (entry == null) {
            return -1L;
        } else {
            return entry.offset;
        }
    }

    // A key path followed by 1 holds the data offset, followed by 2 the data length
    public final byte[] readData(List path) throws IOException {
        List offsetKey = new ArrayList();
        offsetKey.addAll(path);
        offsetKey.add(1);
        long offset = this.findOffset(offsetKey);
        if (offset == -1L) {
            return null;
        } else {
            List lengthKey = new ArrayList();
            lengthKey.addAll(path);
            lengthKey.add(2);
            int length = (int) this.findOffset(lengthKey);
            if (length == -1) {
                return null;
            } else {
                // Offsets are relative to a data area that begins 128 bytes past dataStart; the
                // check below rejects negative values and ranges past the end of the file before
                // allocating.
                long start = this.header.dataStart + 128 + offset;
                long fileLength = this.raf.length();
                if (length < 0 || start < 0L || start > fileLength || (long) length > fileLength - start) {
                    return null;
                }
                byte[] data = new byte[length];
                this.raf.seek(start);
                this.raf.read(data);
                return data;
            }
        }
    }
}
