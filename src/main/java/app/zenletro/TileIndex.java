package app.zenletro;

/**
 * One hundredth of longitude: one cell per hundredth of a degree of latitude.
 */
final class TileIndex
{
  EarthCell[] cells;
}
