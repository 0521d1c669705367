/*
 * Renders a three-choice check that stores "T", "F" or "N/A" in an Answer shared with the Input.
 * The host calls execute first. It loads an optional reference image, takes the Input's first
 * saved answer or a new one, passes that answer to CommonViewHandler, decides the lock, and then
 * adds the view built by getView to the given layout. getView depends on that state already being
 * set, and initViews fills an empty answer from the input's metadata before highlighting. Clicks
 * write a code and trigger auto-advance, and validate and getAnswer later push the answer back
 * into the Input.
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

public class TrueFalseDontKnow implements CheckInterface, View.OnClickListener {


    /**
     * Codes written by onClick and matched by setAnswer; initViews compares metadata against the
     * same literal strings.
     */
    public static final String FALSE = "F", TRUE = "T", DONT_KNOW = "N/A";
    private Button yesButton, noButton, notKnow;
    private CommonViewHandler viewHandler;
    private Answer answer;
    private Input input;
    /**
     * Set only by setLock and never reset on this object, so once locked it stays locked.
     */
    private boolean isLock;
    private Activity activity;

    /**
     * Only stores collaborators; answer, input and the view do not exist until execute runs.
     */
    public TrueFalseDontKnow(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {

        // The context must be an Activity for this cast; the activity is needed later by
        // setHighLight for colors and by the zoom dialog.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.true_false_na_layout, null);

        Utils.hideKeyboard(activity, view);
        // The view handler gets the inflated view before initViews, which calls
        // viewHandler.iniViews with the lock state.
        viewHandler.onGetView(view);

        yesButton = view.findViewById(R.id.yesButton);
        noButton = view.findViewById(R.id.noButton);
        notKnow = view.findViewById(R.id.dont_know);
        imageChk = view.findViewById(R.id.image_view);
        // bitmapChk is set only by getCheckImage when the image file exists; without it the
        // ImageView keeps its layout default and initViews hides it.
        if (bitmapChk != null) {
            imageChk.setImageBitmap(bitmapChk);
        }
        // Runs before the listeners are attached, so the metadata default is applied without going
        // through onClick or auto-advance.
        initViews(input);


        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        notKnow.setOnClickListener(this);

        imageChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filePath is null only when no image file was found, and in that case bitmapChk
                // is null too, so this view is already GONE.
                AppUtil.showPhotoZoomDialog(activity,filePath);
            }
        });

        return view;
    }

    @Override
    public void setLock(Input task) {
        if (task.isFixed() && (!(answer.getAnswerValue().equals("")))) {
            isLock = true;
        } else if (task.isSignaturePerformed()) {
            isLock = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch highlights first and then stores the code; an id not listed here changes
        // nothing but still triggers auto-advance.
        switch (v.getId()) {
            case R.id.yesButton:
                setHighLight(1);
                answer.setAnswerValue(TRUE);
                break;
            case R.id.noButton:
                setHighLight(0);
                answer.setAnswerValue(FALSE);
                break;
            case R.id.dont_know:
                setHighLight(2);
                answer.setAnswerValue(DONT_KNOW);
                break;

        }
        // Runs after every click, including a repeat click on the current choice.
        AppUtil.proceedWithAutoAdvance();
    }

    /**
     * 1 selects yes, 0 selects no, and any other number (2 here) selects don't-know. All three
     * buttons are reset first, so exactly one is highlighted afterwards.
     */
    public void setHighLight(int num) {

        noButton.setBackgroundResource(R.drawable.round_button);
        yesButton.setBackgroundResource(R.drawable.round_button);
        notKnow.setBackgroundResource(R.drawable.round_button);

        noButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        yesButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        notKnow.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));

        if (num == 1) {
            yesButton.setBackgroundResource(R.drawable.selected_round_button);
            yesButton.setTextColor(ContextCompat.getColor(activity,R.color.white));

        } else if (num == 0) {
            noButton.setBackgroundResource(R.drawable.selected_round_button);
            noButton.setTextColor(ContextCompat.getColor(activity,R.color.white));

        } else {
            notKnow.setBackgroundResource(R.drawable.selected_round_button);
            notKnow.setTextColor(ContextCompat.getColor(activity,R.color.white));
        }

    }

    /**
     * Restores highlighting from the stored value; an empty or unknown value leaves the buttons as
     * inflated.
     */
    public void setAnswer() {
        String myAnswer = answer.getAnswerValue();
        if (myAnswer.equals(TRUE)) {
            setHighLight(1);
        } else if (myAnswer.equals(FALSE)) {
            setHighLight(0);
        } else if (myAnswer.equals(DONT_KNOW)) {
            setHighLight(2);
        }
    }

    /**
     * The try block means a failure, such as null metadata, is only logged, and the view is still
     * returned, possibly without highlight or enabled state.
     */
    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            // Metadata is a default only while no answer exists. Example: metadata "F" with an
            // empty answer stores "F" and highlights no, but a saved "T" is kept.
            if (answer.getAnswerValue().equals("")) {
                if (input.getMetaData().equals("T")) {
                    answer.setAnswerValue("T");
                    setHighLight(1);
                } else if (input.getMetaData().equals("F")) {
                    answer.setAnswerValue("F");
                    setHighLight(0);
                } else if (input.getMetaData().equals("N/A")) {
                    answer.setAnswerValue("N/A");
                    setHighLight(2);
                }
            }

            // The image is shown only when the input listed images and the first one decoded to a
            // bitmap.
            if (checkImages != null && checkImages.size() > 0 && bitmapChk != null) {
                imageChk.setVisibility(View.VISIBLE);
            } else {
                imageChk.setVisibility(View.GONE);
            }
            // Both branches call setAnswer, so the highlighting is the same; the lock only decides
            // whether the buttons accept clicks.
            if (isLock) {
                setAnswer();
                yesButton.setEnabled(false);
                noButton.setEnabled(false);
                notKnow.setEnabled(false);
            } else {
                setAnswer();
                yesButton.setEnabled(true);
                noButton.setEnabled(true);
                notKnow.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean isValid = true;

        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            isValid = false;
            String mandatoryFailure = context.getString(R.string.combo_value);
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mandatoryFailure, context, 0);
        } else {
            answers.add(answer);
            input.setAnswer(answers);
        }

        return isValid;
    }

    private Context context;
    private ArrayList<Answer> answers;
    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    private ImageView imageChk;
    private Bitmap bitmapChk;
    private String filePath;

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;

        try {
            getCheckImage(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reuses the first saved answer, so onClick edits the same object the Input already holds;
        // otherwise a fresh Answer waits for validate to store it.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();

        }
        viewHandler.setAnswer(answer);
        setLock(input);

        linearLayout.addView(getView());
    }

    /**
     * Checks only the first CheckImage and looks for a file named by its image id plus ".jpg" in
     * the "TaskImages" directory. A missing file leaves filePath and bitmapChk unchanged, and
     * exceptions are printed and swallowed so rendering continues.
     */
    private void getCheckImage(Input input) {

        try {
            checkImages = input.getCheckImages();
            if (checkImages != null && checkImages.size() > 0) {
                if (checkImages.get(0) != null) {
                    if (checkImages.get(0).getImageId() != null) {
                        File file = new File(AppUtil.getDirectoryInsideSite("TaskImages"), checkImages.get(0).getImageId() + ".jpg");
                        if (file.exists()) {
                            filePath = file.getAbsolutePath();
                            bitmapChk = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * No collapsed state for this check type.
     */
    @Override
    public void minimize() {

    }


    @Override
    public ArrayList<Answer> getAnswer() {
        Answer answerObj = input.getAnswer().get(0);
        answerObj.setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();

    }
}
