package app.zenletro;

/**
 * One tenth of longitude: one strip per tenth of a degree of latitude.
 */
final class SectorIndex
{
  StripIndex[] strips;
}
