/*
 * Exercises the head image flow from the game's side. onImageEvent opens either the gallery, after
 * the storage permission is granted, or the camera. Each picture then reaches the crop screen,
 * whose save button sends GetHeadImageResult to Unity and stores the image in the MediaStore. The
 * crop helper reads that stored file back, so a test can check the saved size.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cylatra.IdealCity.gp.CyiSdkAdapter;
import com.cylatra.simplecropview.MyCropView;
import com.cylatra.simplecropview.ViewIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** onImageEvent: the gallery or the camera, the crop screen, and GetHeadImageResult for Unity. */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest extends GameTest {

    @Test
    public void photoAfterThePermissionIsGranted() throws Exception {
        MainActivity activity = Game.start();
        // Without the storage permission, a photo request first asks for WRITE_EXTERNAL_STORAGE,
        // and the gallery chooser opens only once the grant arrives.
        Game.call("onImageEvent", "{\"imageType\":\"photo\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is delivered straight to the activity, as the system would deliver it after
        // the dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // A 300×200 picture: after the quarter turn in crop it is 200×300, and its middle 200×200
        // square is scaled up to 512×512.
        File picked = image(new File(activity.getCacheDir(), "picked.jpg"), 300, 200);
        activity.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the middle square, scaled to the output height
        Bitmap saved = crop(activity, true);
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
    }

    @Test
    public void cameraPictureIsCropped() throws Exception {
        MainActivity activity = Game.start();
        // Granting the permission up front skips the request, so the camera intent is the next
        // activity started.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Game.call("onImageEvent", "{\"imageType\":\"camera\"}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets its output location through the app's FileProvider authority, not a
        // plain file URI.
        assertEquals("com.cyou.ywzd.gp.fileprovider", output.getAuthority());
        // the camera writes its picture where it was asked to
        image(new File(activity.getExternalCacheDir(), "output_head_image.jpg"), 200, 400);
        // Null data: the camera result carries nothing, and the picture is read from the file
        // written above at the EXTRA_OUTPUT location.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        crop(activity, false);

        // an event without data opens the camera too
        CyiSdkAdapter.getInstance().onImageEvent(null);
        // The adapter is called directly, because Game.call would turn null into an empty object;
        // a null event still chooses the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** Runs the crop screen the game opened: rotates, crops, and reads what reaches Unity. */
    private static Bitmap crop(MainActivity activity, boolean rotate) throws Exception {
        // The crop screen is started without a request code, so it is read from the started
        // activities, not the ones started for a result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCropView.class.getName(), started.getComponent().getClassName());
        MyCropView screen = Robolectric.buildActivity(MyCropView.class, started).setup().get();
        if (rotate) {
            ImageView view = screen.findViewById(ViewIds.cropImageView);
            int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
            screen.findViewById(ViewIds.buttonRotateLeft).performClick();
            // Rotating left swaps the bitmap's sides, so the old width must become the new height.
            assertEquals("a quarter turn", width, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
        }
        screen.findViewById(ViewIds.buttonTmp).performClick();
        JSONObject result = Game.await("GetHeadImageResult");
        assertEquals(1, result.getInt("result"));
        // The saved name is scv, eight digits, an underscore, six digits, then .jpeg.
        assertTrue(result.getString("fileName"), result.getString("fileName").matches("scv\\d{8}_\\d{6}\\.jpeg"));
        assertTrue(screen.isFinishing());
        // the file that the MediaStore keeps under that name
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[] {result.getString("fileName")}, null)) {
            assertTrue(row.moveToFirst());
            try (InputStream in = new FileInputStream(row.getString(0))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Writes a solid blue JPEG of the given size at quality 90 and returns the file, so a call can
     * be used inline.
     */
    private static File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
