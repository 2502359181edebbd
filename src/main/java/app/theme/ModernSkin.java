/*
 * Selects the modern skin by setting the shared static Skin fields and colours, then runs the base
 * apply.
 */
package app.theme;

import app.skin.Skin;
import de.alsanor.rungps_lite.R;

public final class ModernSkin extends Skin
{
    @Override
    public final void apply()
    {
        Skin.folder = "modern";
        Skin.name = "modern_";
        Skin.filesystemSkin = false;
        Skin.loadColorsFromResource(R.raw.modern_colors);
        super.apply();
    }
}
