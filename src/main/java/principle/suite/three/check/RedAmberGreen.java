/*
 * Presents a three-way rating check as three buttons that store "R", "A" or "G" in the Answer,
 * highlight the choice and trigger auto-advance, with an optional reference photo. execute loads
 * that photo first, then picks the stored or a new Answer, applies setLock and adds the inflated
 * view. getView binds the controls and calls initViews, which applies any metadata preselection,
 * the photo's visibility and the enabled state. validate stores the Answer on the Input, and
 * getAnswer stamps it with the date and identifiers.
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

/**
 * This class is used to Create Red/Amber/Green Type Check.
 */
public class RedAmberGreen implements CheckInterface, View.OnClickListener {

    public static final String RED = "R";

    public static final String AMBER = "A";

    public static final String GREEN = "G";

    private Button amberButton;

    private Button redButton;

    private Button green;

    private Input input;

    private Context context;

    private ArrayList<Answer> answers;

    private Answer answer;

    private CommonViewHandler viewHandler;

    private Activity activity;

    private ImageView imageChk;

    /**
     * Decoded photo of the first CheckImage, or null when none was loaded; filePath holds that
     * same file's path for the zoom dialog.
     */
    private Bitmap bitmapChk;

    private boolean isLock;

    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    private String filePath;


    /**
     * Constructor initializes Context.
     *
     * @param context
     */
    public RedAmberGreen(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public void minimize() {

    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.red_amber_green_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        // The yesButton, noButton and dont_know ids carry red, amber and green respectively;
        // onClick and setHighLight follow the same mapping.
        redButton = (Button) view.findViewById(R.id.yesButton);
        amberButton = (Button) view.findViewById(R.id.noButton);
        green = (Button) view.findViewById(R.id.dont_know);
        imageChk = (ImageView) view.findViewById(R.id.image_view);
        // bitmapChk is already loaded here because execute calls getCheckImage before getView.
        if (bitmapChk != null) {
            imageChk.setImageBitmap(bitmapChk);
        }
        initViews(input);
        redButton.setOnClickListener(this);
        amberButton.setOnClickListener(this);
        green.setOnClickListener(this);
        imageChk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The image is only visible when a bitmap was decoded, and filePath is set
                // together with that bitmap.
                AppUtil.showPhotoZoomDialog(activity, filePath);
            }
        });
        return view;
    }

    @Override
    public void setLock(Input inputobj) {
        // Locks when the check is fixed with a non-empty value, or when a signature has been
        // performed; once true it is never cleared here.
        if (inputobj.isFixed()
                && !answer.getAnswerValue()
                .equals("")) {
            this.isLock = true;
        } else if (inputobj.isSignaturePerformed()) {
            isLock = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap stores the letter and highlights its button; the setHighLight codes are 1 for
        // red, 0 for amber and 2 for green.
        switch (v.getId()) {

            case R.id.yesButton:
                setHighLight(1);
                answer.setAnswerValue("R");
                break;
            case R.id.noButton:
                setHighLight(0);
                answer.setAnswerValue("A");
                break;
            case R.id.dont_know:
                setHighLight(2);
                answer.setAnswerValue("G");
                break;
        }
        // Runs after every click that reaches this listener, which is attached only to the three
        // buttons.
        AppUtil.proceedWithAutoAdvance();
    }

    /**
     * Resets all three buttons to the unselected drawable and their own text color, then fills the
     * chosen one with white text; any code other than 1 or 0 selects green.
     */
    public void setHighLight(int check) {
        amberButton.setBackgroundResource(R.drawable.round_button);
        redButton.setBackgroundResource(R.drawable.round_button);
        green.setBackgroundResource(R.drawable.round_button);
        amberButton.setTextColor(ContextCompat.getColor(activity, R.color.amber));
        redButton.setTextColor(ContextCompat.getColor(activity, R.color.red));
        green.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));
        if (check == 1) {
            redButton.setBackgroundResource(R.drawable.selected_round_button);
            redButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else if (check == 0) {
            amberButton.setBackgroundResource(R.drawable.selected_round_button);
            amberButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            green.setBackgroundResource(R.drawable.selected_round_button);
            green.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    /**
     * Highlights the button that matches the stored letter; any other value, such as an empty
     * answer, leaves the buttons as they are.
     */
    public void setAnswer() {
        String checked = answer.getAnswerValue();
        if (checked.equals(RED)) {
            setHighLight(1);
        } else if (checked.equals(AMBER)) {
            setHighLight(0);
        } else if (checked.equals(GREEN)) {
            setHighLight(2);
        }
    }


    public void initViews(Input inputobj) {
        try {
            viewHandler.iniViews(inputobj, isLock);
            // Metadata of exactly "R", "A" or "G" preselects that rating, but only when no value
            // is stored yet, so a saved answer is never overwritten.
            if (answer.getAnswerValue()
                    .equals("")) {
                if (inputobj.getMetaData().equals("R")) {
                    answer.setAnswerValue("R");
                    setHighLight(1);
                } else if (inputobj.getMetaData().equals("A")) {
                    answer.setAnswerValue("A");
                    setHighLight(0);
                } else if (inputobj.getMetaData().equals("G")) {
                    answer.setAnswerValue("G");
                    setHighLight(2);
                }
            }
            // The photo shows only when check images exist and the first one decoded into a
            // bitmap.
            if (checkImages != null && checkImages.size() > 0 && bitmapChk != null) {
                imageChk.setVisibility(View.VISIBLE);
            } else {
                imageChk.setVisibility(View.GONE);
            }


            // Both branches re-apply the highlight; the lock only controls whether the buttons
            // accept taps.
            if (isLock) {
                setAnswer();
                redButton.setEnabled(false);
                amberButton.setEnabled(false);
                green.setEnabled(false);
            } else {
                setAnswer();
                redButton.setEnabled(true);
                amberButton.setEnabled(true);
                green.setEnabled(true);

            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean validation = false;
        // A mandatory check with no letter chosen shows a dialog and returns false. Otherwise the
        // answer is added to answers, which is set as the Input's answer list.
        if (input.isMandatory()
                && answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.combo_value), this.context, 0);
        } else {
            answers.add(answer);
            input.setAnswer(answers);
            validation = true;

        }
        return validation;
    }

    @Override
    public void execute(Input inputobj, LinearLayout listView) {
        this.input = inputobj;
        try {
            // Loaded before getView so the bitmap and path are ready; a failure leaves the check
            // without a photo.
            getCheckImage(inputobj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (inputobj.getAnswer() != null
                && (inputobj.getAnswer().size() > 0)) {
            answer = inputobj.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        listView.addView(getView());
    }

    /**
     * This method used to initialize the bitmapChk
     *
     * @param input
     */
    private void getCheckImage(Input input) {
        try {
            checkImages = input.getCheckImages();
            // Only the first image is used. It is read as <imageId>.jpg from the TaskImages
            // directory, and filePath and bitmapChk are set only if that file exists.
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and initViews
            // then hides the photo.
            if (checkImages != null && checkImages.size() > 0 && checkImages.get(0) != null) {
                if (checkImages.get(0).getImageId() != null) {
                    File dir = AppUtil.getDirectoryInsideSite("TaskImages");
                    File file = new File(dir, checkImages.get(0).getImageId() + ".jpg");
                    if (file.exists()) {
                        filePath = file.getAbsolutePath();
                        bitmapChk = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Requires a non-empty answer list on the Input. The stored first answer receives the
        // current date, the "1" flag, this check's note and the check identifiers.
        Answer answer = input.getAnswer().get(0);
        answer.setAnswer(AppUtil.getCurrentDate(), "1", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }
}
