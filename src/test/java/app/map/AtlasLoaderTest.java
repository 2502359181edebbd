package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AtlasLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each entry takes 20 bytes: an int key, a long offset, then int positions of its left and
     * right entries, with -1 for none.
     */
    static void entry(RandomAccessFile f, int position, int key, long offset, int left, int right) throws Exception
    {
        f.seek(position);
        f.writeInt(key);
        f.writeLong(offset);
        f.writeInt(left);
        f.writeInt(right);
    }

    /** An atlas holding zoom levels 3 to 17 and a copyright text, in the layout the loader reads. */
    File atlas(long magic) throws Exception
    {
        File file = folder.newFile();
        byte[] copyright = "OSM contributors".getBytes("UTF-8");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw"))
        {
            f.writeLong(magic);
            f.writeInt(3);
            f.writeInt(200);
            // index from byte 128: root -> 0 -> { 1 -> { 1: min zoom, 2: max zoom }, 0 -> 3 -> { 1: offset, 2: length } }
            entry(f, 128, 0, 0, -1, 148);
            entry(f, 148, 0, 0, -1, 168);
            entry(f, 168, 1, 0, 228, 188);
            // The zoom limits are held in the offset field: 3 at byte 188 and, through its left
            // entry, 17 at byte 208.
            entry(f, 188, 1, 3, 208, -1);
            entry(f, 208, 2, 17, -1, -1);
            entry(f, 228, 0, 0, -1, 248);
            entry(f, 248, 3, 0, -1, 268);
            entry(f, 268, 1, 0, 288, -1);
            entry(f, 288, 2, copyright.length, -1, -1);
            // The text sits at byte 328, the header's 200 plus 128; its entries give offset 0 and
            // a length of 16 bytes.
            f.seek(200 + 128);
            f.write(copyright);
        }
        return file;
    }

    @Test
    public void loadReadsZoomRangeAndCopyrightAndRefusesAForeignFile() throws Exception
    {
        MapSourceInfo info = new MapSourceInfo();
        // Under this magic value the loader returns a result and fills info.
        assertNotNull(new AtlasLoader().load(atlas(8723487877262773L).getPath(), info));
        assertEquals(3, info.minZoom);
        assertEquals(17, info.maxZoom);
        assertEquals("OSM contributors", info.copyright);

        // An unchanged layout with magic 1 is refused.
        assertNull(new AtlasLoader().load(atlas(1L).getPath(), new MapSourceInfo()));
    }
}
