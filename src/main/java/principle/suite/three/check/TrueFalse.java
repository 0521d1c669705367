/*
 * Presents a true/false check as two buttons plus an optional reference photo. execute first
 * decodes the check's first image from the "TaskImages" site directory into a bitmap, then picks
 * the stored or new Answer, sets the lock and builds the view. Tapping a button highlights it,
 * stores "T" or "F" in the Answer and calls AppUtil.proceedWithAutoAdvance. When no answer exists,
 * metadata equal to "T" or "F" preselects that value. validate rejects an empty answer on a
 * mandatory check and otherwise stores the answer on the Input.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class TrueFalse implements CheckInterface, View.OnClickListener {


    /**
     * Set only when the image file exists, and handed to the zoom dialog when the photo is tapped.
     */
    private String photoFilePath;
    private CommonViewHandler viewHandler;

    private Context context;

    private ArrayList<Answer> answers;

    private boolean isLock;

    private Activity activity;
    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    private Answer answer;
    private Input input;
    private Button yesButton;
    private Button noButton;

    /**
     * These exact strings are stored as the answer value and compared against the metadata.
     */
    public static final String TRUE = "T";
    public static final String FALSE = "F";
    private RelativeLayout mainLayout;
    private RelativeLayout noteLayout;
    private RelativeLayout helpLayout;
    private ImageView imageChk;
    /**
     * Decoded in execute before getView runs, so the view can show it at once.
     */
    private Bitmap bitmapChk;

    public TrueFalse(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();

    }

    @Override
    public View getView() {

        activity = (Activity) context;

        View toReturn = LayoutInflater.from(context).inflate(
                R.layout.true_false_layout, null);
        Utils.hideKeyboard(activity, toReturn);
        viewHandler.onGetView(toReturn);


        yesButton = (Button) toReturn.findViewById(R.id.yesButton);
        noButton = (Button) toReturn.findViewById(R.id.noButton);

        imageChk = (ImageView) toReturn.findViewById(R.id.image_view);
        if (bitmapChk != null) {
            imageChk.setImageBitmap(bitmapChk);
        }
        // The lock and highlight are applied before the click listeners are attached.
        initViews(input);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        imageChk.setOnClickListener(this);
        return toReturn;
    }

    @Override
    public void setLock(Input input) {
        // A fixed check locks only once it holds a value, and a performed signature always locks;
        // isLock is never reset here.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            this.isLock = true;
        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesButton:
                setHighLight(1);
                answer.setAnswerValue(TRUE);
                // Called only after the value is stored, so the advance sees the new answer.
                AppUtil.proceedWithAutoAdvance();
                break;
            case R.id.noButton:
                setHighLight(0);
                answer.setAnswerValue(FALSE);
                AppUtil.proceedWithAutoAdvance();
                break;
            case R.id.image_view:
                AppUtil.showPhotoZoomDialog(activity, photoFilePath);
                break;
            default:
                break;

        }
    }

    /**
     * Resets both buttons to the unselected style, then marks one. Any option other than 1 selects
     * No, so setHighLight(0) gives No white text on the selected background.
     */
    public void setHighLight(int option) {
        noButton.setBackgroundResource(R.drawable.round_button);
        yesButton.setBackgroundResource(R.drawable.round_button);

        noButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        yesButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        if (option == 1) {
            yesButton.setBackgroundResource(R.drawable.selected_round_button);
            yesButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {

            noButton.setBackgroundResource(R.drawable.selected_round_button);
            noButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    public void setAnswer() {
        String value = answer.getAnswerValue();

        // Any other value, such as empty, leaves both buttons unselected.
        if (value.equals(TRUE)) {
            setHighLight(1);
        } else if (value.equals(FALSE)) {
            setHighLight(0);
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // Metadata defaults apply only while no answer exists, and they must equal "T" or "F"
            // exactly. Anything thrown here, such as from absent metadata, ends in the catch
            // below.
            if (answer.getAnswerValue().equals("")) {
                if (input.getMetaData().equals(TRUE)) {
                    answer.setAnswerValue(TRUE);
                    setHighLight(1);

                } else if (input.getMetaData().equals(FALSE)) {
                    answer.setAnswerValue(FALSE);
                    setHighLight(0);
                }
            }

            // The photo shows only when check images exist and the bitmap was decoded; a missing
            // file hides it.
            if (checkImages != null && checkImages.size() > 0 && bitmapChk != null) {
                imageChk.setVisibility(View.VISIBLE);
            } else {
                imageChk.setVisibility(View.GONE);
            }

            // Locking disables only the two buttons; the photo can still be tapped to zoom.
            if (isLock) {
                setAnswer();
                yesButton.setEnabled(false);
                noButton.setEnabled(false);
            } else {
                setAnswer();
                yesButton.setEnabled(true);
                noButton.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        // Starts false, so only the non-failing branch marks the check valid.
        boolean valid = false;
        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.combo_value), context,0);
        } else {
            valid = true;
            answers.add(answer);
            input.setAnswer(answers);
        }
        return valid;
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;

        try {
            // Runs before the view is built so that bitmapChk and photoFilePath are ready for
            // getView.
            getCheckImage(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (input.getAnswer() != null && input.getAnswer().size() > 0)
            answer = input.getAnswer().get(0);
        else
            answer = new Answer();
        viewHandler.setAnswer(answer);
        setLock(input);
        layout.addView(getView());
    }

    private void getCheckImage(Input item) {
        try {
            checkImages = item.getCheckImages();
            if (checkImages != null && checkImages.size() > 0 && checkImages.get(0) != null && checkImages.get(0).getImageId() != null) {

                // The file name is the first image's id plus ".jpg".
                String photoFileName = checkImages.get(0).getImageId() + ".jpg";
                File photoFile = new File(AppUtil.getDirectoryInsideSite("TaskImages"), photoFileName);
                // When the file is missing, the path and bitmap keep their earlier values.
                if (photoFile.exists()) {
                    photoFilePath = photoFile.getAbsolutePath();
                    bitmapChk = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, "1", the note and the ids; the
        // input must already hold an answer.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                answer.getNote(),
                input.getCheckId(), input.getBuildNo(),
                input.getCheckTypeId());
        return input.getAnswer();
    }

    /**
     * Nothing to release here, because this check holds no EventBus registration.
     */
    @Override
    public void minimize() {

    }
}
