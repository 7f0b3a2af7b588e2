package com.canhub.cropper;

import android.net.Uri;

/** Stand-in for Android Image Cropper's CropImageContractOptions: the image to crop and how. */
public class CropImageContractOptions {

    final Uri uri;
    private final CropImageOptions options;
    private boolean allowRotation;

    public CropImageContractOptions(Uri uri, CropImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    public CropImageContractOptions setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
        return this;
    }
}
