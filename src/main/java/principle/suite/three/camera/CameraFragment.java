/*
 * The camera is opened in onResume and released in onPause, and the preview starts when both the
 * camera and the surface exist, whichever of onResume or surfaceCreated comes second. A capture
 * writes the JPEG bytes to a new file named by the current millisecond time, then swaps this
 * screen for CaptureFragment with a copy of the arguments plus the path. The flash choice comes in
 * and goes out as "is_flash_on", so it carries over between the two screens. While this fragment
 * lives, the host activity's task layout is hidden.
 */
package principle.suite.three.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.utils.AppUtil;

/**
 * Camera screen of the photo check: shows the camera's preview, takes a picture into the check's
 * folder Current/current_folder_uid/folder_inside_uid and hands its path ("ppath") to
 * CaptureFragment, which takes this screen's place on the back stack.
 */
public class CameraFragment extends Fragment implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PictureCallback {
    public static final String TAG = CameraFragment.class.getName();
    /**
     * Null while the camera is closed, or when opening it failed.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs it.
     */
    private SurfaceHolder holder;
    private boolean isFlashOn;
    /**
     * True from a capture request until onPictureTaken, so a second press can't start another
     * capture.
     */
    private boolean isTaking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a missing bundle throws here.
        isFlashOn = getArguments().getBoolean("is_flash_on", false);
        // Hidden for this fragment's whole life and shown again in onDestroy.
        showTaskLayout(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_preview, container, false);
        ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        view.findViewById(R.id.capture_button).setOnClickListener(this);
        view.findViewById(R.id.flash_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device with no back-facing camera, which leaves the
            // capture button showing a toast; any other failure is only logged.
            camera = Camera.open();
            setFlash();
            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Camera not available: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        // Released on pause so the camera is free elsewhere, and reopened by onResume.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        showTaskLayout(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flash_button) {
            isFlashOn = !isFlashOn;
            setFlash();
        } else if (v.getId() == R.id.capture_button) {
            if (camera == null) {
                Toast.makeText(getActivity(), R.string.camera_not_available, Toast.LENGTH_SHORT).show();
            } else if (!isTaking) {
                // Set before the call, because the result arrives later through onPictureTaken.
                isTaking = true;
                camera.takePicture(null, null, this);
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        isTaking = false;
        // Working on a copy leaves the fragment's own arguments unchanged while the flash state
        // and path are added.
        Bundle bundle = new Bundle(getArguments());
        bundle.putBoolean("is_flash_on", isFlashOn);
        File folder = new File(AppUtil.getDirectoryInsideCurrent(bundle.getString("current_folder_uid")),
                bundle.getString("folder_inside_uid"));
        // If the folder can't be made, opening the stream throws and the catch below handles it.
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // An empty picture is thrown inside the try so it goes through the same cleanup as a
            // failed write.
            if (data == null || data.length == 0) {
                throw new IllegalStateException("empty picture");
            }
            out.write(data);
        } catch (Exception e) {
            Log.e(TAG, "Picture not saved: " + e.getMessage());
            // The unfinished file is deleted, and the preview is restarted because it stops once
            // takePicture is called.
            file.delete();
            Toast.makeText(getActivity(), R.string.take_photo_again, Toast.LENGTH_SHORT).show();
            startPreview();
            return;
        }
        bundle.putString("ppath", file.getPath());
        // Like CaptureFragment.repeat: this screen leaves the back stack, so "use" returns to the task.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Popping first puts CaptureFragment in this screen's place, not on top of it.
        manager.popBackStack();
        // Created by the class name held in CaptureFragment.TAG, with the copied bundle as its
        // arguments.
        Fragment capture = Fragment.instantiate(getActivity(), CaptureFragment.TAG, bundle);
        manager.beginTransaction().replace(R.id.container, capture, CaptureFragment.TAG)
                .addToBackStack(CaptureFragment.TAG).commit();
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
        holder = null;
    }

    private void startPreview() {
        // Does nothing until both the camera and the surface exist, so each of the two callers can
        // call it safely.
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "Preview failed: " + e.getMessage());
            }
        }
    }

    private void setFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = isFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        // A device that doesn't list the wanted mode, or has no flash and so returns null, keeps
        // its current parameters.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void showTaskLayout(boolean flag) {
        // Only StartTaskActivity has a task layout to toggle; any other host is left alone.
        if (getActivity() instanceof StartTaskActivity) {
            ((StartTaskActivity) getActivity()).showTaskLayout(flag);
        }
    }
}
