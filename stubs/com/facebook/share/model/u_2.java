package com.facebook.share.model;

import java.util.ArrayList;

/**
 * Stands in for the shrunk Facebook Open Graph action builder that the app uses under the name u_2,
 * over the real ShareOpenGraphAction.Builder: a string property (c), the photos, kept under
 * "image" (b), build (e).
 */
public final class u_2 {

    private final ShareOpenGraphAction.Builder builder = new ShareOpenGraphAction.Builder();

    public u_2 c(String key, String value) {
        builder.putString(key, value);
        return this;
    }

    public u_2 b(ArrayList<SharePhoto> photos) {
        builder.putPhotoArrayList("image", photos);
        return this;
    }

    public ShareOpenGraphAction e() {
        return builder.build();
    }
}
