package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stands in for the shrunk Facebook share photo builder that the app uses under the name a0_2,
 * over the real SharePhoto.Builder: bitmap (k), user generated (n), image URL (m), build (g). The
 * shrinker bound n and l to constants; n marks the photo as the user's own picture, and the
 * constant of l is not known, so it sets nothing.
 */
public final class a0_2 {

    private final SharePhoto.Builder builder = new SharePhoto.Builder();

    public a0_2 k(Bitmap bitmap) {
        builder.setBitmap(bitmap);
        return this;
    }

    public a0_2 n() {
        builder.setUserGenerated(true);
        return this;
    }

    public a0_2 m(Uri imageUrl) {
        builder.setImageUrl(imageUrl);
        return this;
    }

    public a0_2 l() {
        return this;
    }

    public SharePhoto g() {
        return builder.build();
    }
}
