package com.canhub.cropper;

import android.net.Uri;

/** Stand-in for Android Image Cropper's CropImageView, here only for its CropResult. */
public class CropImageView {

    private CropImageView() {
    }

    /** The cropped image, or why there is none. */
    public static class CropResult {
        private final Uri uriContent;
        private final Exception error;

        CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
