package app.map;

/**
 * One map tile source. dirName is its key as well: the registry files sources under it and the
 * tile cache lives in the directory of that name.
 */
public final class MapSourceInfo {
    public String name;
    public String dirName;
    public String copyright;
    public int minZoom;
    public int maxZoom;
    /** Tile address with $z, $x and $y, or "ratlas://" for an atlas file. */
    public String urlPattern;
    /** Address of an overlay drawn over each tile; null or empty for none. */
    public String hillShadeUrlPattern;

    public final boolean isHillShadeEnabled() {
        return hillShadeUrlPattern != null && hillShadeUrlPattern.length() > 0;
    }
}
