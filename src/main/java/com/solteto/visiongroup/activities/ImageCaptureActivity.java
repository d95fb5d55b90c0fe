/*
 * Works as a pass-through screen with no layout of its own. onCreate starts the camera at once,
 * and onActivityResult either writes the returned picture or skips it; both ways end in finish. As
 * a result, the screen never stays open after the camera returns.
 */
package com.solteto.visiongroup.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.solteto.visiongroup.helper.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the camera for a picture, keeps it as a JPEG in the app's files and returns its path as
 * "imagePath" with Utility.RES_CODE.
 */
public class ImageCaptureActivity extends AppCompatActivity {

    static final int CAMERA_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CAMERA_CODE lets onActivityResult tell this request's reply apart from any other.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // When no output location is given, the camera returns only a small thumbnail Bitmap
            // in the "data" extra, and that thumbnail is what gets saved.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // The millisecond timestamp gives each capture its own name, such as
            // profile_<millis>.jpg, so an earlier picture is not overwritten.
            File file = new File(getFilesDir(), "profile_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The result code is Utility.RES_CODE, not RESULT_OK, so a caller must test for
                // that value. If writing fails, no result is set and the caller sees
                // RESULT_CANCELED.
                setResult(Utility.RES_CODE, new Intent().putExtra("imagePath", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
