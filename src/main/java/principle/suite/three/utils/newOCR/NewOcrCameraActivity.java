/*
 * The camera is held only between onResume and onPause. The preview starts once both the camera
 * and the preview surface exist, whichever comes second. A tap on the capture button takes a JPEG
 * and the recogniser reads it. Empty text sends the user back to the preview; any other text is
 * delivered and the screen closes.
 */
package principle.suite.three.utils.newOCR;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.R;
import principle.suite.three.utils.AppUtil;

/**
 * Camera screen that reads text: takes a picture, has the text recogniser read it and delivers
 * the text to the check that opened it, the temperature check through AppUtil.tempOCRObj and every
 * other one as a String event (each takes it while AppUtil.ocrRunningEvent names it).
 */
public class NewOcrCameraActivity extends AppCompatActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "NewOcrCameraActivity";
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.capture_button).setOnClickListener(this);
        findViewById(R.id.flash_button).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back-facing camera and returns null when there is none;
            // a busy camera throws and leaves camera null, and a tap then only shows a toast.
            camera = Camera.open();
            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Camera not available: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Releasing here frees the camera for other apps; onResume opens it again.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The temperature check that asked is served once; a later reading goes by event again.
        AppUtil.tempOCRObj = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (camera == null) {
            Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
        } else {
            // Only the JPEG callback is passed, so onPictureTaken gets the compressed image.
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        String text = TextRecognizer.recognise(data).trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.ocr_no_text, Toast.LENGTH_SHORT).show();
            // Taking a picture stops the preview, so it is restarted for another try.
            startPreview();
            return;
        }
        if (AppUtil.tempOCRObj != null) {
            // A waiting temperature check takes the text directly, and no event is posted then.
            AppUtil.tempOCRObj.getResult(text);
        } else {
            EventBus.getDefault().post(text);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing holder keeps startPreview from using a destroyed surface.
        holder = null;
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "Preview failed: " + e.getMessage());
            }
        }
    }
}
