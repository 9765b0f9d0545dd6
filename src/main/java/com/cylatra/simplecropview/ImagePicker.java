/*
 * Takes an image from the camera or from a document picker and passes its URI to MyCropView. A
 * host activity calls setActivity and then requestImage. requestImage checks
 * WRITE_EXTERNAL_STORAGE and either launches at once, or stores imageType and asks for the
 * permission, in which case onRequestPermissionsResult does the launch. The host must forward its
 * onActivityResult and onRequestPermissionsResult calls here, and the request codes pick the
 * branch. All state (activity, outputUri, imageType) lives in the one lazily created instance, so
 * it carries over from one request to the next.
 */
package com.cylatra.simplecropview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONObject;

public class ImagePicker {
    /**
     * The codes are distinct so both result handlers can tell which request a result belongs to;
     * any other code reaches default or no case and is ignored.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_STORAGE_PERMISSION = 1002;
    private static final int REQUEST_PHOTO = 1003;

    /**
     * Must be set through setActivity before requestImage or any forwarded result, since every
     * check, launch and Toast uses it.
     */
    private Activity activity;
    /**
     * Written by launchCamera and read by onActivityResult for REQUEST_CAMERA, because that branch
     * never reads the returned Intent.
     */
    private Uri outputUri;
    /**
     * Only the exact value "photo" selects the gallery; any other value, including this initial
     * "", selects the camera.
     */
    private String imageType = "";
    private static ImagePicker instance;

    //region launch camera
    private void launchCamera() {
        // The file name is fixed, so every capture reuses one cache path. delete's boolean result
        // is ignored, and only thrown exceptions are caught and printed.
        File outputImage = new File(activity.getExternalCacheDir(), "output_head_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", outputImage);
        } else {
            outputUri = Uri.fromFile(outputImage);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
    //endregion

    //region Photos
    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        activity.startActivityForResult(chooser, REQUEST_PHOTO);
    }
    //endregion

    //region Singleton
    private ImagePicker() {

    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }

        return instance;
    }
    //endregion

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK starts the cropper; a cancelled camera or picker does nothing.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(activity, MyCropView.class);
                    intent.setData(outputUri);
                    activity.startActivity(intent);
                }
                break;
            case REQUEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen item's URI in the result Intent's data.
                    Uri uri = data.getData();
                    Intent intent = new Intent(activity, MyCropView.class);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Only one permission is requested, so only the first result is checked; an empty
                // array (an interrupted request) counts as denied.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // imageType here is the value stored by requestImage before it asked for the
                    // permission; getInstance() returns this same object.
                    if (imageType.equals("photo")) {
                        ImagePicker.getInstance().launchGallery();
                    }
                    else {
                        ImagePicker.getInstance().launchCamera();
                    }

                } else {
                    // On denial nothing is launched and imageType is kept for the next call.
                    Toast.makeText(this.activity, "Need to access the album permission to use this feature", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void setActivity(Activity activity) { this.activity = activity; }

    public void requestImage(JSONObject eventData) {

        // Without the permission the launch is deferred until the grant arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Remember the requested source so it can be opened once permission is granted
            if (eventData != null) {
                imageType = eventData.optString("imageType");
            }
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
        else {
            // optString returns "" for a missing key, which selects the camera. With null
            // eventData, the previous imageType is kept.
            if (eventData != null) {
                imageType = eventData.optString("imageType");
            }
            if (imageType.equals("photo")) {
                launchGallery();
            }
            else {
                launchCamera();
            }
        }
    }
}
