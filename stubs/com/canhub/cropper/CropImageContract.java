/*
 * Returns each input uri at once, uncropped, so no activity starts; the library's contract opens
 * its crop screen instead.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for Android Image Cropper's CropImageContract with no crop screen: the picked image
 * comes back at once as the result, uncropped.
 */
public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    @Override
    public SynchronousResult<CropImageView.CropResult> getSynchronousResult(Context context, CropImageContractOptions input) {
        return new SynchronousResult<>(new CropImageView.CropResult(input.uri, null));
    }

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        return new Intent(Intent.ACTION_EDIT).setDataAndType(input.uri, "image/*");
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            return new CropImageView.CropResult(intent.getData(), null);
        }
        return new CropImageView.CropResult(null, new Exception("The image was not cropped."));
    }
}
