/*
 * Renders a two-choice check that stores "Y" or "N" in an Answer shared with the Input. execute
 * must run first: it loads an optional reference image, picks the Input's first saved answer or a
 * new one, gives it to CommonViewHandler, computes the lock and adds the view from getView to the
 * layout. initViews fills an empty answer from the input's metadata and then highlights and
 * enables the buttons. Clicks record the choice and auto-advance, and validate and getAnswer
 * return the answer to the Input.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class YesNo implements CheckInterface, View.OnClickListener {

    private Button yesButton, noButton;
    private CommonViewHandler viewHandler;
    private Answer answer;
    private Input input;
    /**
     * Only setLock sets this, and nothing clears it on this object.
     */
    private boolean isLock;
    /**
     * Assigned in getView; setHighLight and the zoom dialog use it for colors and the dialog, so
     * they need getView to have run.
     */
    Activity activity ;

    /**
     * Only stores collaborators; answer, input and the view come later from execute.
     */
    public YesNo(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.yes_no_layout, null);
        Utils.hideKeyboard(activity,view);
        // Handed the view before initViews calls viewHandler.iniViews with the lock state.
        viewHandler.onGetView(view);

        yesButton = view.findViewById(R.id.yesButton);
        noButton = view.findViewById(R.id.noButton);
        imageChk = view.findViewById(R.id.image_view);
        // Without a decoded bitmap the ImageView keeps its layout image, and initViews hides it.
        if(bitmapChk != null){
            imageChk.setImageBitmap(bitmapChk);
        }

        // Called before the click listeners are set, so a metadata default neither counts as a
        // click nor auto-advances.
        initViews(input);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        imageChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filePath is null only if no image file existed, which also leaves bitmapChk null
                // and the view GONE.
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
        // Highlights first, then stores "Y" or "N"; any other id just falls through to
        // auto-advance.
        switch (v.getId()) {
            case R.id.yesButton:
                setHighLight(1);

                answer.setAnswerValue("Y");
                break;
            case R.id.noButton:
                setHighLight(0);

                answer.setAnswerValue("N");
                break;

        }
        // Fires on every click, even when the same button is pressed again.
        AppUtil.proceedWithAutoAdvance();
    }

    /**
     * Hides the soft keyboard attached to the view's window, passing 0 for no extra hide flags.
     */
    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 1 highlights yes and any other number highlights no. Both buttons are reset first, so one is
     * always selected after a call.
     */
    public void setHighLight(int num) {
        noButton.setBackgroundResource(R.drawable.round_button);
        yesButton.setBackgroundResource(R.drawable.round_button);
        noButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        yesButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));

        if (num == 1) {
            yesButton.setBackgroundResource(R.drawable.selected_round_button);
            yesButton.setTextColor(ContextCompat.getColor(activity,R.color.white));

        } else {
            noButton.setBackgroundResource(R.drawable.selected_round_button);
            noButton.setTextColor(ContextCompat.getColor(activity,R.color.white));
        }

    }

    /**
     * Empty or unrecognised values leave both buttons in their inflated look.
     */
    public void setAnswer() {
        String myAnswer = answer.getAnswerValue();
        if (myAnswer.equals("Y")) {
            setHighLight(1);
        } else if (myAnswer.equals("N")) {
            setHighLight(0);
        }
    }

    /**
     * Errors such as null metadata are caught and logged, so getView still returns a view,
     * possibly without highlight or enabled state.
     */
    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            // Metadata seeds only an empty answer: "Y" metadata with an empty answer stores "Y"
            // and highlights yes, while a saved "N" is kept.
            if (answer.getAnswerValue().equals("")) {
                if (input.getMetaData().equals("Y")) {
                    answer.setAnswerValue("Y");
                    setHighLight(1);
                } else if (input.getMetaData().equals("N")) {
                    answer.setAnswerValue("N");
                    setHighLight(0);
                }
            }

            // The image shows only when the input listed images and the first one decoded.
            if (checkImages != null && checkImages.size() > 0 && bitmapChk != null) {
                imageChk.setVisibility(View.VISIBLE);
            } else {
                imageChk.setVisibility(View.GONE);
            }
            // setAnswer runs in both branches, so the lock affects only whether the buttons
            // respond.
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

        // Sharing the first saved answer lets onClick update the object the Input already holds.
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
     * Uses only the first CheckImage, expecting "<imageId>.jpg" under the "TaskImages" directory;
     * a missing file or an exception leaves filePath and bitmapChk as they were.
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
