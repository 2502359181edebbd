package com.facebook.share.internal;

import com.facebook.share.model.SharePhoto;

import org.json.JSONException;

/**
 * Stands in for the shrunk Facebook share photo converter that ScreenJson takes under the name
 * m0_2: it turns a photo into a JSON value.
 */
public interface m0_2 {

    Object a(SharePhoto photo) throws JSONException;
}
