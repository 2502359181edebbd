/*
 * Two kinds of shared media: image and video, nothing else.
 */
package app.share.model;

@SuppressWarnings("unused")
public enum MediaKind {

    IMAGE,

    VIDEO
}
