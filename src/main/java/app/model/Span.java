/*
 * Plain mutable pair of a long offset and an int length.
 */
package app.model;

public final class Span {
	public long offset;
	public int length;
}
