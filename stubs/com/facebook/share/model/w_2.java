package com.facebook.share.model;

/**
 * Stands in for the shrunk Facebook Open Graph content builder that the app uses under the name
 * w_2, over the real ShareOpenGraphContent.Builder: preview property (l), action (k), build (j).
 * The shrinker bound l to a constant; the preview is the action's course object,
 * "fitness:course", the one property CourseShare gives an object URL.
 */
public final class w_2 {

    private final ShareOpenGraphContent.Builder builder = new ShareOpenGraphContent.Builder();

    public w_2 l() {
        builder.setPreviewPropertyName("fitness:course");
        return this;
    }

    public w_2 k(ShareOpenGraphAction action) {
        builder.setAction(action);
        return this;
    }

    public ShareOpenGraphContent j() {
        return builder.build();
    }
}
