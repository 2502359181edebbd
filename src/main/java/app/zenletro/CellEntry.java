package app.zenletro;

/**
 * A trail point inside its cell, as offsets from the cell's corner in thousandths of the cell's
 * side (0 to 1000). -0x8000 in both marks no point: the end of a run, or an empty lookback.
 */
final class CellEntry
{
  static final int NONE = -0x8000;

  int latOffset = NONE;
  int lonOffset = NONE;
}
