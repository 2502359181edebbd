/*
 * Skin backed by a zip archive named after the skin. apply reads colors.txt from the archive
 * through Skin.openEntry and passes the text to Skin.parseColors. The base apply then reads bg and
 * fg from the shared map.
 */
package app.skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileSkin extends Skin {

    public FileSkin(final String skinName) {
        super();
        name = skinName;
        folder = skinName;
    }

    @Override
    public final void apply() {
        filesystemSkin = true;
        InputStream in = openEntry("colors.txt");
        if (in != null) {
            String colorData = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String aux = "";
                while ((aux = reader.readLine()) != null) {
                    // Lines are rejoined with newlines. The parser splits only on commas, so a
                    // newline lands at the start of the next key, where trim removes it.
                    builder.append(aux).append('\n');
                }
                colorData = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            finally {
                if (reader != null) try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            // If reading fails partway, colorData stays null and parseColors returns without
            // changes. Colors from the previously applied skin then remain in the map.
            parseColors(colorData);
        }
        super.apply();
    }

}
