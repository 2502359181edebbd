/*
 * Built-in skin that fills in an empty name and the classic folder when they are unset, stores its
 * bg and fg colors, then runs Skin.apply.
 */
package app.skin;

public final class ClassicSkin /* blue white */ extends Skin {

    @Override
    public final void apply() {
        if (null == name) {
            name = "";
        }
        if (null == folder) {
            folder = "classic";
        }
        filesystemSkin = false;
        putColor("bg", (173), (216), (230));
        putColor("fg", (255), (255), (255));
        super.apply();
    }

}
