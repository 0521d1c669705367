/*
 * Shows a product photo picked by the check's metadata letter (A to D) beside a confirmation
 * checkbox, and records whether the user confirmed it. execute stores the input, loads the photo
 * into bitmaps, takes the first saved answer or a new one, works out the lock, then builds the
 * view. getView inflates the layout, and initViews applies the lock and restores the checkbox from
 * a saved "Y". validate writes "Y" plus the image name when checked, or an empty value and no
 * images, tags the answer with the spec letter and stores the list on the input. Tapping the photo
 * opens a zoom dialog on filePath.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ProductPhotoInstruction implements CheckInterface, View.OnClickListener {

    private Context context;
    private CommonViewHandler viewHandler;
    private ArrayList<Answer> answers;
    private boolean isLock;
    private CheckBox photo_checkbox;
    private Input input;
    private Answer answer;
    Activity activity;
    private ImageView photo_iv;
    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    /**
     * Decoded photo; holds at most one bitmap per execute, and getView shows only index 0.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<String> bitmaps_notes = new ArrayList<>();
    /**
     * Base file name without extension, written both here and by getProductPhoto; it stays empty
     * when metadata is not A to D or no product matches.
     */
    private String imageName;
    /**
     * Metadata letter used as the answer tag; it is not assigned when metadata is not A to D.
     */
    private String imageSpec;
    /**
     * Absolute path handed to the zoom dialog; it is set only when the photo file exists.
     */
    private String filePath;
    private static final int SWIPE_MIN_DISTANCE = 20;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private String note;
    View view;

    int curr = 0;
    Logger logger = LoggerFactory.getLogger(ProductPhotoInstruction.class);

    public ProductPhotoInstruction(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        // A mandatory check with the box unchecked shows the dialog and returns false without
        // touching answer.
        boolean isValid = false;
        if (input.isMandatory()) {
            if (!photo_checkbox.isChecked()) {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.instruction_msg), context, 0);
            } else {
                isValid = true;
                if (photo_checkbox.isChecked()) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(imageName);
                    answer.setSystemImages(images);
                    // "Y" is what setAnswer later reads back to re-check the box.
                    answer.setAnswerValue("Y");
                } else {
                    ArrayList<String> images = new ArrayList<>();
                    answer.setSystemImages(images);
                    answer.setAnswerValue("");
                }
                answer.setTag(imageSpec);
                answers.add(answer);
                input.setAnswer(answers);
            }
        } else {
            isValid = true;
            if (photo_checkbox.isChecked()) {
                ArrayList<String> images = new ArrayList<>();
                images.add(imageName);
                answer.setSystemImages(images);
                answer.setAnswerValue("Y");
            } else {
                ArrayList<String> images = new ArrayList<>();
                answer.setSystemImages(images);
                answer.setAnswerValue("");
            }
            answer.setTag(imageSpec);
            answers.add(answer);
            input.setAnswer(answers);
        }
        return isValid;
    }

    @Override
    public void execute(Input input, LinearLayout summaryLayout) {
        this.input = input;
        try {
            logger.info("execute: going to add images ");
            // The photo must be loaded before getView, which reads bitmaps.
            addCheckImagesToArrayList(input);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("execute: error in addCheckImagesToArrayList() ");
            e.printStackTrace();
        }

        // Reusing the first saved answer lets a previous "Y" restore the checkbox; otherwise a
        // fresh Answer is used.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);

        // setLock reads answer.getAnswerValue(), so answer has to be assigned first.
        setLock(input);

        View checkView = getView();
        summaryLayout.addView(checkView);
    }

    private void addCheckImagesToArrayList(Input input) throws PackageManager.NameNotFoundException {
        // Reset so that a name left over from an earlier call is not reused.
        imageName = "";
        try {
            // The letter picks an offset in the product's group of images, ignoring case: for
            // example "c" gives position 3.
            if (input.getMetaData().equalsIgnoreCase("A")) {
                imageName = getProductPhoto(1);
                imageSpec = "A";
            } else if (input.getMetaData().equalsIgnoreCase("B")) {
                imageName = getProductPhoto(2);
                imageSpec = "B";
            } else if (input.getMetaData().equalsIgnoreCase("C")) {
                imageName = getProductPhoto(3);
                imageSpec = "C";
            } else if (input.getMetaData().equalsIgnoreCase("D")) {
                imageName = getProductPhoto(4);
                imageSpec = "D";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The file looked up is imageName plus ".jpg" in the "ProductImages" directory, so an
        // imageName of "abc" looks for "abc.jpg".
        File photoFile = new File(AppUtil.getDirectoryInsideSite("ProductImages"), imageName + ".jpg");
        // If the file is missing, bitmaps stays empty and filePath is not set, so no photo is
        // shown.
        if (photoFile.exists()) {
            filePath = photoFile.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            bitmaps.add(bitmap);
        }

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Needs at least one answer on the input; it stamps the first one with the current date,
        // "1", this answer's note and the check, build and type ids.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {

        // The context must be an Activity, because the cast fails otherwise.
        activity = (Activity) context;

        // Inflated without a parent; execute adds the view to summaryLayout.
        view = LayoutInflater.from(context).inflate(R.layout.product_photo_instruction, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        // The checkbox has to be found before initViews, which both restores and locks it.
        photo_checkbox = (CheckBox) view.findViewById(R.id.photo_ins_checkBox);
        photo_iv = view.findViewById(R.id.image_view);
        if (bitmaps.size() > 0) {
            photo_iv.setImageBitmap(bitmaps.get(0));
        }

        initViews(input);
        photo_iv.setOnClickListener(this);
        return view;

    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void initViews(Input input) {

        try {
            logger.info("initViews(): starting");
            // Any exception in here is logged and the view is still returned.
            viewHandler.iniViews(input, isLock);
            setAnswer();
            if (isLock) {
                // The checked state is restored before the box is disabled, so a locked check
                // still shows a saved "Y".
                photo_checkbox.setEnabled(false);
            } else {
                photo_checkbox.setEnabled(true);
            }

        } catch (Exception e) {
            logger.error("photo instruction ", "Exception: " + e.getMessage());
        }

    }


    // Product images are stored in groups of five: the product id followed by the images for specs A to D
    private String getProductPhoto(int position) {
        // Walks the list in steps of five, where index i holds a product id and i plus position
        // holds its image. For example, with [p1,a1,b1,c1,d1,p2,a2,b2,c2,d2], productId p2 and
        // position 2, i=5 matches and images.get(7) returns b2.
        String image = "";
        Product product = null;
        // The product is fetched only while productIndexPSI is inside the products list.
        if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size())
            product = AppUtil.getUpdatedProductPSI();

        ArrayList<String> images = AppUtil.systemMatrix.getProductImages();
        String productId = product.getId();
        // Ids are compared ignoring case; the first match wins, and no match leaves image as "".
        for (int i = 0; i < images.size(); i = i + 5) {
            if (images.get(i).equalsIgnoreCase(productId)) {
                image = images.get(i + position);
                break;
            }
        }

        // A null entry in the list becomes "".
        if (image == null) {
            image = "";
        }
        imageName = image;
        return image;
    }

    @Override
    public void setLock(Input input) {
        // Locked when the check is fixed and already has a non-empty answer, or when a signature
        // is done; isLock is only ever set to true here.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    @Override
    public void minimize() {

    }

    @Override
    public void onClick(View v) {
        // In this class the listener is set only on photo_iv.
        switch (v.getId()) {

            case R.id.image_view:
                AppUtil.showPhotoZoomDialog(activity, filePath);
                break;

            case R.id.mainLayout:
                photo_iv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setAnswer() {
        // Only a value of exactly "Y" checks the box; any other value leaves the inflated default.
        if (answer.getAnswerValue().equals("Y")) {
            photo_checkbox.setChecked(true);
        }
    }

}
