/*
 * Selects the night skin by setting the shared static Skin fields and colours, then runs the base
 * apply.
 */
package app.theme;

import app.skin.Skin;
import de.alsanor.rungps_lite.R;

public final class NightSkin extends Skin
{
    @Override
    public final void apply()
    {
        Skin.folder = "night";
        Skin.name = "night_";
        Skin.filesystemSkin = false;
        Skin.loadColorsFromResource(R.raw.night_colors);
        super.apply();
    }
}
