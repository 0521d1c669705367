/*
 * Shows one product of the shared order with its reference photo and asks the user to mark it Pass
 * or Fail. execute sets the shared product index from the loop number and loads the photo variant
 * named in the input metadata. It then chooses the stored answer or a new one, sets the lock and
 * inflates the view. initViews fills in the product name, code and note, and restores an earlier
 * pick from the stored tag. A Pass or Fail click records the pick and calls the auto-advance
 * helper. validate stores the product code and photo name, and getAnswer writes the variant and
 * pick into the tag.
 */
package principle.suite.three.check.order;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cipherlab.barcode.ReaderManager;
import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class OrderPhotoConfirmation implements CheckInterface, View.OnClickListener {

    Logger logger = LoggerFactory.getLogger(OrderPhotoConfirmation.class);

    private Context mContext;
    private CommonViewHandler viewHandler;
    private Button passBtn, failBtn;
    private TextView productName, productAm;
    private ImageView productImage;
    /**
     * imageName is the resolved photo file name without its extension, and empty if there is none.
     * imageSpec is the variant letter, A to D; it stays null when the metadata names no variant.
     */
    private String imageName, tag, imageSpec;
    /**
     * These are the values of pickValue; 0 means nothing has been picked.
     */
    private static final int PASS = 1;
    private static final int FAIL = 2;
    /**
     * getView shows only the first entry.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    private Input input;
    private Answer answer;
    private ArrayList<Answer> answers;
    Activity activity;
    private int pickValue;
    private boolean isLock;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    private Barcode mBarcode;
    private IntentFilter mIntentFilter;
    private ReaderManager mReaderManager;

    public OrderPhotoConfirmation(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    /**
     * A mandatory input needs a Pass or Fail pick. Otherwise, or when the input is optional, the
     * answer records the product code and the photo name as its only system image, or an empty
     * list when no name was resolved.
     */
    @Override
    public boolean validate() {
        boolean validated = false;
        if (input.isMandatory() && pickValue == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                    mContext.getString(R.string.order_photo_option), mContext, 0);
        }
        else {
            // Depends on initViews having set product. If the order product could not be resolved,
            // the answer value is left empty.
            answer.setAnswerValue(product != null ? product.getCode() : "");
            answers.add(answer);
            // imageName is never null here. addCheckImagesToArrayList starts it as "", and
            // getProductPhoto turns a null entry into "".
            if (!imageName.equalsIgnoreCase("")) {
                ArrayList<String> systemImages = new ArrayList<>();
                systemImages.add(imageName);
                answer.setSystemImages(systemImages);
            } else {
                ArrayList<String> systemImagesBlank = new ArrayList<>();
                answer.setSystemImages(systemImagesBlank);
            }
            input.setAnswer(answers);
            validated = true;

        }
        return validated;
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // The loop number is one-based, so loop 3 selects product index 2. getProductPhoto and
        // initViews read this shared index.
        AppUtil.orderProductIndex = input.getLoopNumber() - 1;
        tag = "";
        try {
            logger.info("execute: going to add images ");
            addCheckImagesToArrayList(input);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("execute: error in addCheckImagesToArrayList() ");
            e.printStackTrace();
        }
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
            // A blank stored tag leaves tag empty.
            if (input.getAnswer().get(0).getTag() != null && !input.getAnswer().get(0).getTag().equalsIgnoreCase("")) {
                tag = input.getAnswer().get(0).getTag();
            }
        } else {
            answer = new Answer();
            // answers is replaced only when there is no stored answer.
            answers = new ArrayList<>();
        }

        viewHandler.setAnswer(answer);
        setLock(input);
        layout.addView(getView());
    }

    /**
     * Metadata A to D, in any case, selects photo slot 1 to 4 of the product; for example, "c"
     * selects slot 3. Any other value leaves imageName empty and imageSpec unchanged. The photo is
     * looked up as the name plus ".jpg" in the site's ProductImages directory and is decoded only
     * if that file exists.
     */
    private void addCheckImagesToArrayList(Input input) throws PackageManager.NameNotFoundException {
        imageName = "";
        try {
            if ((input.getMetaData().equalsIgnoreCase("A"))) {
                imageName = getProductPhoto(1);
                imageSpec = "A";
            } else if ((input.getMetaData().equalsIgnoreCase("B"))) {
                imageName = getProductPhoto(2);
                imageSpec = "B";
            } else if ((input.getMetaData().equalsIgnoreCase("C"))) {
                imageName = getProductPhoto(3);
                imageSpec = "C";
            } else if ((input.getMetaData().equalsIgnoreCase("D"))) {
                imageName = getProductPhoto(4);
                imageSpec = "D";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(AppUtil.getDirectoryInsideSite("ProductImages"), imageName + ".jpg");
        if (file.exists()) {
            bitmaps.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }


    /**
     * Rebuilds the tag from the current pick and writes it into the first stored answer, together
     * with the current date, a fixed "1", the note and the input's ids. With no pick the tag is
     * empty. The first stored answer must exist.
     */
    @Override
    public ArrayList<Answer> getAnswer() {
        tag = "";
        if (pickValue == PASS) {
            // The tag holds the photo variant and the result, for example "B,Pass". setAnswer
            // later restores "Pass" or "Fail"; any other tag leaves no pick.
            tag = imageSpec + "," + "Pass";

        } else if (pickValue == FAIL) {
            tag = imageSpec + "," + "Fail";
        }
        input.getAnswer().get(0).setAnswer(
                AppUtil.getCurrentDate(),
                "1",
                tag,
                answer.getNote(),
                input.getCheckId(),
                input.getBuildNo(),
                input.getCheckTypeId()
        );
        return input.getAnswer();
    }

    /**
     * No receiver, listener or EventBus subscription is set up in this class, so there is nothing
     * to release.
     */
    @Override
    public void minimize() {
        return;
    }

    /**
     * initViews runs last because it needs the text views and buttons found above.
     */
    @Override
    public View getView() {
        mContext = this.mContext;
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_photo_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        passBtn = view.findViewById(R.id.pass_btn);
        failBtn = view.findViewById(R.id.fail_btn);
        productName = view.findViewById(R.id.product_name);
        productAm = view.findViewById(R.id.product_am);
        productImage = view.findViewById(R.id.image_view);

        if (bitmaps.size() > 0)
            productImage.setImageBitmap(bitmaps.get(0));

        passBtn.setOnClickListener(this);
        failBtn.setOnClickListener(this);
        initViews(input);
        return view;
    }

    /**
     * Looks up the order's product at orderProductIndex and returns the entry that sits photo
     * places after that product's id. For example, with ["P1",a,b,c,d,"P2",e,f,g,h] and product
     * "P2", photo 2 returns f. An id that is not found, or a null entry, gives "". Exceptions
     * propagate to addCheckImagesToArrayList, where imageName stays "".
     */
    private String getProductPhoto(int photo) {
        imageName = "";
        Product product = null;
        if (AppUtil.orderProductIndex >= 0 && AppUtil.orderMatrix.getOrder().getProducts() != null &&
                AppUtil.orderProductIndex < AppUtil.orderMatrix.getOrder().getProducts().size() &&
                AppUtil.orderMatrix.getOrder() != null)
            product = AppUtil.orderMatrix.getOrder().getProducts().get(AppUtil.orderProductIndex);

        // Entries come in groups of five: product id followed by its four photo names (A-D)
        ArrayList<String> systemImages = AppUtil.systemMatrix.getProductImages();
        String productId = product.getId();
        for (int i = 0; i < systemImages.size(); i = i + 5) {
            if (systemImages.get(i).equalsIgnoreCase(productId)) {
                imageName = systemImages.get(i + photo);
                break;
            }
        }
        if (imageName == null) imageName = "";
        return imageName;
    }

    private void buttonAbility(boolean enableBtn) {
        passBtn.setEnabled(enableBtn);
        failBtn.setEnabled(enableBtn);
        pickValue = 0;
    }

    /**
     * Gives the picked button one colour and the other button a second colour. With no pick, both
     * keep their current colours.
     */
    private void toggleButtons() {
        if (pickValue == PASS) {
            failBtn.setBackgroundColor(0xFF727272);
            passBtn.setBackgroundColor(0xFF0099CC);
        } else if (pickValue == FAIL) {
            passBtn.setBackgroundColor(0xFF727272);
            failBtn.setBackgroundColor(0xFF0099CC);
        }
    }

    /**
     * Set by initViews when the index is in range; validate reads it.
     */
    private Product product;

    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // Product lookup failures are caught separately, so a stored pick can still be
            // restored.
            try {
                if (AppUtil.orderProductIndex >= 0 && AppUtil.orderMatrix.getOrder().getProducts() != null &&
                        AppUtil.orderProductIndex < AppUtil.orderMatrix.getOrder().getProducts().size() &&
                        AppUtil.orderMatrix.getOrder() != null) {
                    product = AppUtil.orderMatrix.getOrder().getProducts().get(AppUtil.orderProductIndex);
                    productName.setText(product.getName() + " (" + product.getCode() + ")");
                    productAm.setText(product.getPickerNote());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restores only when a stored value exists and is not the text "null".
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                setLock(input);
                setAnswer();
            }
        } catch (Exception exception) {
            logger.error("BarcodeScanView", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Only ever sets isLock, never clears it. It reads answer, so execute assigns answer first.
     */
    @Override
    public void setLock(Input input) {
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private void setAnswer() {
        try {
            tag.split(",");

            // A stored tag with "Pass" restores as Pass, one with "Fail" as Fail, and any other leaves no pick.
            if (input.getAnswer().get(0).getTag() != null && (input.getAnswer().get(0).getTag()).contains("Pass")) {
                tag = input.getAnswer().get(0).getTag();
                pickValue = 1;
            } else if (input.getAnswer().get(0).getTag() != null && (input.getAnswer().get(0).getTag()).contains("Fail")) {
                tag = input.getAnswer().get(0).getTag();
                pickValue = 2;
            }
            // Applies the restored pick's colours. A tag containing neither word leaves the
            // buttons as laid out.
            toggleButtons();


        } catch (Exception exception) {
            logger.error("CurrencyView", "setAnswer() Exception: " + exception.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // While the check is locked, Pass and Fail clicks change nothing. Otherwise the pick is
        // recorded and highlighted before AppUtil.proceedWithAutoAdvance is called.
        switch (view.getId()) {
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;
            case R.id.pass_btn:
                if (!isLock) {
                    pickValue = PASS;
                    toggleButtons();
                    AppUtil.proceedWithAutoAdvance();
                }
                break;
            case R.id.fail_btn:
                if (!isLock) {
                    pickValue = FAIL;
                    toggleButtons();
                    AppUtil.proceedWithAutoAdvance();
                }
                break;
        }
    }
}
