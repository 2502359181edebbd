package app.zenletro;

/**
 * One square degree: one sector per tenth of a degree of longitude.
 */
final class BlockIndex
{
  SectorIndex[] sectors;
}
