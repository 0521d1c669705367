/*
 * Shows a photo taken by the camera screen, read from a file path in the fragment arguments, and
 * lets the user accept it or retake it. onCreate reads the arguments, and onViewCreated loads the
 * file through Glide into the DrawableImageView, keeping the loaded bitmap in alteredBitmap.
 * Accepting writes that bitmap back to the path as JPEG, fills imageObject with path, time,
 * position and a thumbnail, passes it to PhotoRequired and pops this fragment. Retaking pops it
 * and opens a new CameraFragment with the same arguments except the path. The file at path is
 * deleted on retake, after a successful accept, and again in onDestroy.
 */
package principle.suite.three.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.OutputStream;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.check.PhotoRequired;
import principle.suite.three.models.ImageObject;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.DrawableImageView;

public class CaptureFragment extends Fragment implements View.OnClickListener {
    private Uri imageFileUri;
    /**
     * Defaults to -1 when the argument is absent; it is forwarded unchanged to the retake screen
     * and stored on the saved image.
     */
    int imagePosition;
    private String path;
    public static final String TAG = CaptureFragment.class.getName();
    public ImageObject imageObject;
    /**
     * Stays null until the first Glide load completes; accepting only succeeds once it is set, and
     * it is cleared again after a save.
     */
    private Bitmap alteredBitmap;
    DrawableImageView image;
    private boolean isFlashOn;
    private String Uid;
    private String folderInsideUid;
    RelativeLayout mLoadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so this fragment must always be created
        // with an arguments bundle.
        Bundle bundle=getArguments();
        Uid=bundle.getString("current_folder_uid");
        imagePosition=bundle.getInt("current_image_position",-1);
        folderInsideUid=bundle.getString("folder_inside_uid");
        isFlashOn=bundle.getBoolean("is_flash_on", false);
        // Without "ppath" nothing is loaded, and the Use button does nothing.
        path=bundle.getString("ppath");
        showTaskLayout(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton useButton = view.findViewById(R.id.useButton);
        useButton.setOnClickListener(this);
        ImageButton repeatButton = view.findViewById(R.id.repeatButton);
        repeatButton.setOnClickListener(this);
        mLoadingLayout = view.findViewById(R.id.loadingLayout);

        imageObject = new ImageObject();
        image =  view.findViewById(R.id.receipt);

        if (path != null) {
            addImagetoDrawableView();
        }
    }

    /**
     * The Glide load is asynchronous, so the image appears and alteredBitmap is set only later, in
     * onResourceReady.
     */
    private void addImagetoDrawableView() {
        File f = new File(path);
        imageFileUri = Uri.fromFile(f);

        try {
            System.gc();
            Glide.with(getActivity())
                    .load(path)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            alteredBitmap = resource;
                            // The same bitmap is passed as both arguments, so the view starts from
                            // the unedited photo.
                            image.setNewImage(alteredBitmap, resource);
                        }
                    });
            System.gc();
        } catch (Exception e) {
           Log.v("ERROR",e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.useButton) {
            if(path != null){
                Log.d("Alex","Start saveImage");
                // The loading layout is hidden only in the save callback's success branch; if no
                // bitmap was loaded it stays visible.
                mLoadingLayout.setVisibility(View.VISIBLE);
                saveImage();
                Log.d("Alex","Finish saveImage");
            }
        } else if (id == R.id.repeatButton) {
            repeat();
        }
    }
    /**
     * Does nothing unless the host is a StartTaskActivity.
     */
    private void showTaskLayout(boolean flag){
        if(getActivity() instanceof StartTaskActivity){

            ((StartTaskActivity )getActivity()).showTaskLayout(flag);
        }
    }



    /**
     * The path is not put in the new bundle, so the new camera screen starts without a photo; the
     * old file is deleted only after the transaction is committed.
     */
    public void repeat(){
        try {
            Constants.actualImage = null;
            Fragment nextFragment;
            Bundle bundle;
            bundle = new Bundle();
            bundle.putString("current_folder_uid", Uid);
            bundle.putInt("current_image_position", imagePosition);
            bundle.putString("folder_inside_uid", folderInsideUid);
            bundle.putBoolean("is_flash_on", isFlashOn);
            // Removes this screen from the back stack first, so the new camera entry replaces it
            // rather than stacking above it.
            getActivity().getSupportFragmentManager().popBackStack();
            nextFragment = Fragment.instantiate(getActivity(), CameraFragment.TAG, bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFragment, CameraFragment.TAG).addToBackStack(CameraFragment.TAG).commit();
            AppUtil.deleteFile(path);
        }catch (Exception e){
            Log.e("Capture", "repeat() Exception: " + e.getMessage());
        }
    }

    /**
     * Deletes the file whatever button was used, then shows the host's task layout again, undoing
     * the call made in onCreate.
     */
    @Override
    public void onDestroy() {

        try {
            AppUtil.deleteFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTaskLayout(true);
        super.onDestroy();
    }
    private void saveImage() {
        System.gc();
        tempSaveImage();
        Log.d("Alex","Start inside saveImage");
        imageObject.getTimeAndValue().setPath(path);
        imageObject.getTimeAndValue().setTime(AppUtil.getCurrentDate());
        imageObject.getTimeAndValue().setImagePosition(imagePosition);

        Glide.with(getActivity())
                .load(path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        System.gc();
                        // The checked bitmap is the field from the first load, not the reloaded
                        // resource; if it is null, the user only gets a toast.
                        if(alteredBitmap != null){
                            // Scales to 80 pixels wide by 100 high without filtering, whatever the
                            // photo's aspect ratio.
                            imageObject.setScaledBitMaps(Bitmap.createScaledBitmap(alteredBitmap,80,100,false));
                            PhotoRequired photoRequired = new PhotoRequired(getActivity());
                            // Reports the result before this fragment is popped, while
                            // getActivity() still returns the host.
                            photoRequired.cameraCallbackFired(imageObject, imagePosition, Uid, folderInsideUid);

                            // Popping happens after the report, because the pop will detach this
                            // fragment and getActivity() could then return null.
                            getActivity().getSupportFragmentManager().popBackStack();

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                            Log.d("Alex","Finish inside saveImage");
                            try {
                                // The file is deleted even though imageObject still holds its
                                // path.
                                AppUtil.deleteFile(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                alteredBitmap = null;
                                System.gc();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            try {
                                Toast.makeText(getContext(),getContext().getString(R.string.capture_frag_msg),Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Log.d("Alex","Start and finish saveImage");
    }

    /**
     * Overwrites the file at path with alteredBitmap as JPEG at quality 90, through a
     * ContentResolver stream on a file Uri. It is skipped when no bitmap is loaded, and write
     * failures are only logged, so the save carries on with whatever file is left.
     */
    private void tempSaveImage() {
        if(alteredBitmap != null){
            try{
                Uri uri=Uri.fromFile(new File(path));

                OutputStream outStream = null;
                try {
                    ContentResolver cr=getActivity().getContentResolver();
                    outStream = cr.openOutputStream(uri);
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

                }catch(Exception e) {
                    Log.v("EXCEPTION", e.getMessage());
                }finally {
                    // The stream is closed in finally so that it is released even when compress
                    // throws.
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
}
