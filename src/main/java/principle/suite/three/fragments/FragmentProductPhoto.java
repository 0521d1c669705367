/*
 * Shows up to four photos of the product that AppUtil returns for its current index, and opens a
 * zoom dialog when a loaded photo is tapped. onCreateView binds the views, collects the four image
 * views into an ordered list and calls getProductPhotos. That method finds the product's group in
 * AppUtil's shared image list and decodes each existing JPEG file into its slot. It records each
 * loaded file's path at the matching index in filesPath, then sets the four captions from the
 * system matrix's photo labels. onClick reads filesPath by slot, so it relies on that list having
 * been filled during view creation.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.models.Items;
import principle.suite.three.utils.AppUtil;

public class FragmentProductPhoto extends Fragment implements View.OnClickListener {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int TYPE_SCHEDULE_TASK = 0;
    private static final int TYPE_START_SCHEDULE = 1;
    private static final int TYPE_MANAGE_SCHEDULE = 2;
    private ArrayList<Items> itemsList;
    private TextView titlePPhotoSpecA;
    private TextView titlePPhotoSpecB;
    private TextView titlePPhotoSpecC;
    private TextView titlePPhotoSpecD;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private View view;
    /**
     * Absolute paths of loaded photos, indexed by slot 0 to 3. An empty string pads a slot whose
     * file was missing, so later slots keep their index.
     */
    private ArrayList<String> filesPath;
    private ImageView productImage1;
    private ImageView productImage2;
    private ImageView productImage3;
    private ImageView productImage4;
    private Activity activity;
    /**
     * The four image views in slot order, so productImages.get(j - 1) is the view for image name j
     * of a product's group.
     */
    private ArrayList<ImageView> productImages;

    public FragmentProductPhoto() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProductPhoto.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentProductPhoto newInstance(String param1, String param2) {
        FragmentProductPhoto fragment = new FragmentProductPhoto();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for onClick, which passes it to the zoom dialog.
        activity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_photo, container, false);

        productImage1 = rootView.findViewById(R.id.image_view_1);
        productImage2 = rootView.findViewById(R.id.image_view_2);
        productImage3 = rootView.findViewById(R.id.image_view_3);
        productImage4 = rootView.findViewById(R.id.image_view_4);

        titlePPhotoSpecA = rootView.findViewById(R.id.tpspeca);
        titlePPhotoSpecB = rootView.findViewById(R.id.tpspecb);
        titlePPhotoSpecC = rootView.findViewById(R.id.tpspecc);
        titlePPhotoSpecD = rootView.findViewById(R.id.tpspecd);

        // Both lists are created anew on every view creation, so a recreated view never inherits
        // paths or views from an earlier one.
        productImages = new ArrayList<>();
        filesPath = new ArrayList<>();

        // Listeners are attached before any photo loads; onClick ignores any slot with no recorded
        // path.
        productImage1.setOnClickListener(this);
        productImage2.setOnClickListener(this);
        productImage3.setOnClickListener(this);
        productImage4.setOnClickListener(this);

        // The order here fixes the slot mapping that getProductPhotos and onClick both rely on.
        productImages.add(productImage1);
        productImages.add(productImage2);
        productImages.add(productImage3);
        productImages.add(productImage4);

        // Must run after the views and lists above are set, since it writes into both.
        getProductPhotos();

        return rootView;
    }

    private void getProductPhotos() {
        // get and assign product photos
        try {
            Product product = null;
            // When the index is past the end of the product list, product stays null and the getId
            // call below throws. The outer catch absorbs that and leaves every slot without a
            // photo, while the caption block below still runs.
            if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size()) {
                product = AppUtil.getUpdatedProductPSI();
            }
            ArrayList<String> imagePaths = AppUtil.systemMatrix.getProductImages();
            String productId = product.getId();
            // entries come in groups of five: product id followed by four image names
            for (int i = 0; i < imagePaths.size(); i += 5) {
                // Only entries at group starts are compared, since i steps by five, and the match
                // ignores case.
                if (imagePaths.get(i).equalsIgnoreCase(productId)) {
                    int numberOfImage = i;
                    for (int j = 1; j <= 4; j++) {
                        File mediaStorageDir = AppUtil.getDirectoryInsideSite("ProductImages");
                        String imageName = imagePaths.get(numberOfImage + j);
                        // Stored names carry no extension, so the file is looked up as name plus
                        // .jpg. A missing file leaves its slot's image unchanged and records no
                        // path.
                        imageName = imageName + ".jpg";
                        File productImageFile = new File(mediaStorageDir, imageName);
                        if (productImageFile.exists()) {
                            try {
                                productImages.get(j - 1).setImageBitmap(BitmapFactory.decodeFile(productImageFile.getAbsolutePath()));
                                // Pads so index j - 1 is never past the end for add. Example:
                                // files 1 and 3 exist and file 2 is missing. For j = 1 the list
                                // becomes [p1]; for j = 3 it is padded to [p1, ""] and then
                                // becomes [p1, "", p3].
                                while (filesPath.size() < j - 1) {
                                    filesPath.add("");
                                }
                                filesPath.add(j - 1, productImageFile.getAbsolutePath());
                            } catch (Exception e) {
                                // A failure on one image is logged, and the loop still goes on to
                                // the remaining slots.
                                e.printStackTrace();
                            }
                        }
                    }
                    break; // matching product found
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set titles for the product photos
        try {
            // Runs in its own try, so captions are still applied when photo loading failed above.
            // Each caption changes only when its label value is non-null; otherwise the layout's
            // text stays.
            if (AppUtil.systemMatrix != null) {
                if (AppUtil.systemMatrix.getProdLabels() != null) {
                    if (AppUtil.systemMatrix.getProdLabels().getpLPhoto() != null) {
                        if (AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueA() != null) {
                            titlePPhotoSpecA.setText(AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueA());
                        }
                        if (AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueB() != null) {
                            titlePPhotoSpecB.setText(AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueB());
                        }
                        if (AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueC() != null) {
                            titlePPhotoSpecC.setText(AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueC());
                        }
                        if (AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueD() != null) {
                            titlePPhotoSpecD.setText(AppUtil.systemMatrix.getProdLabels().getpLPhoto().getValueD());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFilePath(int i, String path) {
    }

    @Override
    public void onClick(View v) {
        // Each case checks the size first, so a slot past the recorded paths causes no
        // out-of-range get. An empty padding entry opens nothing. Example: with [p1, "", p3], taps
        // on slots 1 and 3 open the dialog, slot 2 is skipped as empty, and slot 4 fails the size
        // check.
        switch (v.getId()) {
            case R.id.image_view_1: {
                if (filesPath.size() >= 1) {
                    if (filesPath.get(0) != null && !filesPath.get(0).equalsIgnoreCase("")) {
                        AppUtil.showPhotoZoomDialog(activity, filesPath.get(0));
                    }
                }
                break;
            }
            case R.id.image_view_2: {
                if (filesPath.size() >= 2) {
                    if (filesPath.get(1) != null && !filesPath.get(1).equalsIgnoreCase("")) {
                        AppUtil.showPhotoZoomDialog(activity, filesPath.get(1));
                    }
                }
                break;
            }
            case R.id.image_view_3: {
                if (filesPath.size() >= 3) {
                    if (filesPath.get(2) != null && !filesPath.get(2).equalsIgnoreCase("")) {
                        AppUtil.showPhotoZoomDialog(activity, filesPath.get(2));
                    }
                }
                break;
            }
            case R.id.image_view_4: {
                if (filesPath.size() >= 4) {
                    if (filesPath.get(3) != null && !filesPath.get(3).equalsIgnoreCase("")) {
                        AppUtil.showPhotoZoomDialog(activity, filesPath.get(3));
                    }
                }
                break;
            }
        }
    }
}
