/*
 * A plain time and value pair held in the filter's sliding window.
 */
package app.smoothing;

final class Sample
{
    public double time, value;
}
