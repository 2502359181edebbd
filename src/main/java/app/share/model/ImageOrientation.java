/*
 * Two image orientations, horizontal and square, for shared content.
 */
package app.share.model;

public enum ImageOrientation {
    HORIZONTAL,

    SQUARE
}
