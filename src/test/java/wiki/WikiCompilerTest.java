/*
 * Checks that WikiCompiler, rooted at a temporary folder, turns a "!!" line into an h3 heading and
 * writes an image tag for an attachment reference only once the matching file exists under the
 * page's attachment folder.
 */
package wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WikiCompilerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportLinksAnAttachedImageOnlyWhenItsFileExists() throws Exception
    {
        WikiCompiler compiler = new WikiCompiler(folder.getRoot().getPath());
        String html = compiler.wiki2Html("report", "!!Laps\n[chart.png]");
        assertTrue(html.startsWith("<h3>Laps</h3>"));
        assertFalse(html.contains("<img"));

        // The file sits at the page name plus "-att", then the attachment name plus "-dir", then
        // 1.png.
        File image = new File(folder.getRoot(), "report-att/chart.png-dir/1.png");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        html = compiler.wiki2Html("report", "!!Laps\n[chart.png]");
        assertTrue(html.contains("src=\"report-att/chart.png-dir/1.png?rnd="));
        // Splitting on "<img" gives one more piece than there are tags, so this asserts exactly
        // one image.
        assertEquals(1, html.split("<img").length - 1);
    }
}
