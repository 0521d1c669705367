/*
 * A dialog fragment that shows a zoomable photo loaded from a file path. The path is set before
 * showing and saved in the instance state, so a recreated fragment can load the same image again.
 * Glide loads the bitmap in the background and puts it into the photo view once it is ready.
 */
package principle.suite.three.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;

import principle.suite.three.R;

public class PhotoZoomDialog extends DialogFragment {

    public static final String TAG = "PHOTO_ZOOM_DIALOG";
    private static final String KEY_FILEPATH = "filepath";
    private PhotoView photoView;

    private Context mContext;
    private String filepath;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(TAG, "onCreateDialog()");
        // After recreation the field set by setPhotoPath is gone, so the path is read back from
        // the saved bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_FILEPATH)) {
            filepath = savedInstanceState.getString(KEY_FILEPATH);
        }
        View v = View.inflate(getActivity(), R.layout.dialog_photo_zoom, null);
        photoView = (PhotoView) v.findViewById(R.id.image_view);

        // The load is asynchronous: the dialog appears at once and the image fills in when
        // onResourceReady fires.
        Glide.with(this)
                .load(filepath)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        photoView.setImageBitmap(bitmap);
                    }
                });

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        b.setView(v);
        return b.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path so that onCreateDialog can restore it.
        outState.putString(KEY_FILEPATH, filepath);
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog reads the path.
     */
    public void setPhotoPath(String filepath){
        this.filepath = filepath;
    }

}
