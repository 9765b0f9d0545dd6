/*
 * Shows the image at the Intent's data URI in a CropImageView set to square mode, 512 output
 * height and a 512 dp minimum frame, with buttons to rotate, cancel and crop. The crop button
 * passes sourceUri and cropCallback to cropView.a. cropCallback's a(Bitmap) passes the bitmap to
 * cropView.b, then gives the returned object outputFormat, a fresh MediaStore URI and
 * saveCallback. saveCallback's a(Uri) posts a JSON MessageEvent on the default EventBus and
 * finishes. fileName is the shared state: insertImageToMediaStore writes it and saveCallback reads
 * it.
 */
package com.cylatra.simplecropview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCropView extends Activity {
    private CropImageView cropView;
    private Button cropButton;
    private Button cancelButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private Uri sourceUri = null;
    /**
     * Stays "" until insertImageToMediaStore runs; saveCallback posts whatever name was set last.
     */
    private String fileName = "";

    /**
     * Both methods have empty bodies, so nothing reacts to the outcome of the load started in
     * onCreate.
     */
    private final com.isseiaoki.simplecropview.f.c_2 loadCallback = new com.isseiaoki.simplecropview.f.c_2() {
        @Override
        public void onSuccess() {
            // Do nothing.
        }

        @Override
        public void a(Throwable e) {
            // Do nothing.
        }
    };

    /**
     * Sets both the format handed to the request and, through getMimeType, the file extension and
     * MIME type; changing it to PNG makes the name end in ".png".
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    private final com.isseiaoki.simplecropview.f.b_2 cropCallback = new com.isseiaoki.simplecropview.f.b_2() {
        @Override
        public void a(Bitmap bitmap) {
            com.isseiaoki.simplecropview.d_2 request =
                    cropView.b(bitmap);
            request.a(outputFormat);
            // getOutputUri runs here, once for each crop result, so a new MediaStore row is
            // inserted and fileName is updated before saveCallback is handed over.
            request.a(getOutputUri(), saveCallback);
        }

        @Override
        public void a(Throwable e) {
            // Errors on cropping are ignored
        }
    };
    private final com.isseiaoki.simplecropview.f.d_2 saveCallback = new com.isseiaoki.simplecropview.f.d_2() {
        @Override
        public void a(Uri outputUri) {
            // fileName contains only letters, digits, '_' and '.', so plain concatenation gives
            // valid JSON, for example "fileName": "scv<yyyyMMdd_HHmmss>.jpeg".
            String eventData = "{\"callBackHandle\": \"GetHeadImageResult\", \"result\": 1, \"fileName\": \"" + fileName + "\"}";
            EventBus.getDefault().post(new MessageEvent(eventData));
            Log.i("CropImage", outputUri.toString());
            finish();
        }

        @Override
        public void a(Throwable e) {
            // Handle an error on saving
            Toast.makeText(MyCropView.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    private Uri getOutputUri() {
        return insertImageToMediaStore(outputFormat);
    }

    /**
     * Builds the path <external cache dir>/scv<yyyyMMdd_HHmmss>.<ext> and registers it in
     * MediaStore (before Android 10; later the MediaStore picks the file for the name). The name
     * is 3 + 15 + 5 = 23 characters for ".jpeg". Two calls within the same second produce the
     * same name and path.
     */
    private Uri insertImageToMediaStore(Bitmap.CompressFormat format) {
        // calc other field values
        long nowMillis = System.currentTimeMillis();
        Date nowDate = new Date(nowMillis);
        String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(nowDate);
        String path = getExternalCacheDir().getPath();
        String displayName = "scv" + timeString + "." + getMimeType(format);
        String fullPath = path + "/" + displayName;
        // Recorded before the insert, so it holds the new name even if insert returns no URI.
        fileName = displayName;

        File file = new File(fullPath);
        // insert image data into media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, timeString);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeType(format));

        // From Android 10 the MediaStore picks the file itself and refuses a given path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.DATA, fullPath);
        }
        // These columns are in seconds, so milliseconds are divided by 1000; for example
        // 12,345,678 ms becomes 12,345.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowMillis / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowMillis / 1000);
        // SIZE is set only when a file already sits at this path, for example one left by an
        // earlier call in the same second.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }

        Uri saveUri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        com.isseiaoki.simplecropview.g.a_2.b("SaveUri = " + saveUri);
        return saveUri;
    }

    public static String getMimeType(Bitmap.CompressFormat format) {
        com.isseiaoki.simplecropview.g.a_2.b("getMimeType CompressFormat = " + format);
        // JPEG maps to "jpeg"; PNG and every other format fall through to "png". The result serves
        // as both the extension and the MIME subtype, for example "image/jpeg".
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
            default:
                return "png";
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout must hold views with the five ViewIds below; findViewById returns
        // null for a missing id and the setOnClickListener calls would then fail.
        setContentView(LayoutIds.crop_view);
        cropView = findViewById(ViewIds.cropImageView);
        cropButton = findViewById(ViewIds.buttonTmp);
        cancelButton = findViewById(ViewIds.btnCancel);
        rotateLeftButton = findViewById(ViewIds.buttonRotateLeft);
        rotateRightButton = findViewById(ViewIds.buttonRotateRight);

        Intent intent = getIntent();
        // ImagePicker sets this to the camera output URI or to the URI returned by the picker.
        sourceUri = intent.getData();

        cropView.b(sourceUri)
            .a(loadCallback);

        cropView.setCropMode(CropImageView.i_2.SQUARE);
        cropView.setOutputHeight(512);
        cropView.setMinFrameSizeInDp(512);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same sourceUri given to the load in onCreate is passed again here.
                cropView.a(sourceUri)
                    .a(cropCallback);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.a(CropImageView.j.ROTATE_M90D);
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.a(CropImageView.j.ROTATE_90D);
            }
        });
    }
}
