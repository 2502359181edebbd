package app.zenletro;

/**
 * A cell of a tenth by a tenth degree: one tile per hundredth of a degree of longitude.
 */
final class StripIndex
{
  TileIndex[] tiles;
}
