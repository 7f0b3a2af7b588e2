package com.canhub.cropper;

/** Stand-in for Android Image Cropper's CropImageOptions (nothing is cropped here, so no options). */
public class CropImageOptions {
}
