/*
 * Selects the classic skin by setting the shared static Skin fields and colours, then runs the
 * base apply.
 */
package app.theme;

import app.skin.Skin;
import de.alsanor.rungps_lite.R;

public final class ClassicSkin extends Skin
{
    @Override
    public final void apply()
    {
        Skin.folder = "classic";
        Skin.name = "classic_";
        Skin.filesystemSkin = false;
        Skin.loadColorsFromResource(R.raw.classic_colors);
        super.apply();
    }
}
