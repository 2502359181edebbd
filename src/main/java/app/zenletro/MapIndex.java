package app.zenletro;

/**
 * Root of the trail tree: one region per whole degree of longitude, -180 at index 0.
 */
final class MapIndex
{
  RegionIndex[] regions;
}
