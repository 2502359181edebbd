package app.zenletro;

/**
 * One whole degree of longitude: one block per whole degree of latitude, -90 at index 0.
 */
final class RegionIndex
{
  BlockIndex[] blocks;
}
