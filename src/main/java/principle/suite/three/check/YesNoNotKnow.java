/*
 * Renders a three-choice check that stores "Y", "N" or "N/A" in an Answer shared with the Input.
 * execute prepares the state that getView needs: an optional reference image, the Input's first
 * saved answer or a new one, the view handler's answer and the lock. getView then inflates the
 * layout and calls initViews, which seeds an empty answer from metadata and then highlights and
 * enables the buttons before click listeners are attached. Clicks record a code and auto-advance,
 * and validate and getAnswer write the answer back into the Input.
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

public class YesNoNotKnow implements CheckInterface, View.OnClickListener {


    /**
     * Codes used by onClick, setAnswer and the metadata checks in initViews, so these three places
     * stay consistent.
     */
    public static final String YES = "Y", NO = "N", DONT_KNOW = "N/A";
    private Button yesButton, noButton, notKnow;
    private CommonViewHandler viewHandler;
    private Answer answer;
    private Input input;
    /**
     * Set only in setLock and never cleared afterwards on this object.
     */
    private boolean isLock;
    private Activity activity;

    /**
     * Stores collaborators only; answer, input and the view come from execute.
     */
    public YesNoNotKnow(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {

        // The context must be an Activity; setHighLight and the zoom dialog use this field.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.yes_no_na_layout, null);

        Utils.hideKeyboard(activity, view);
        // Receives the view before initViews calls viewHandler.iniViews with the lock state.
        viewHandler.onGetView(view);

        yesButton = view.findViewById(R.id.yesButton);
        noButton = view.findViewById(R.id.noButton);
        notKnow = view.findViewById(R.id.dont_know);
        imageChk = view.findViewById(R.id.image_view);
        // bitmapChk is non-null only after a successful decode in getCheckImage; otherwise
        // initViews hides the ImageView.
        if (bitmapChk != null) {
            imageChk.setImageBitmap(bitmapChk);
        }

        // Applied before listeners exist, so a metadata default does not pass through onClick or
        // auto-advance.
        initViews(input);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        notKnow.setOnClickListener(this);
        imageChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filePath is null only when no file existed, which also keeps bitmapChk null and
                // this view GONE.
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
        // Highlight then store: yes writes "Y", no writes "N" and don't-know writes "N/A"; other
        // ids still reach auto-advance.
        switch (v.getId()) {
            case R.id.yesButton:
                setHighLight(1);
                answer.setAnswerValue(YES);
                break;
            case R.id.noButton:
                setHighLight(0);
                answer.setAnswerValue(NO);
                break;
            case R.id.dont_know:
                setHighLight(2);
                answer.setAnswerValue(DONT_KNOW);
                break;

        }
        // Fires after every click, including repeating the current choice.
        AppUtil.proceedWithAutoAdvance();
    }

    /**
     * 1 means yes, 0 means no and anything else (2 here) means don't-know. All three buttons are
     * reset first, so exactly one ends up highlighted.
     */
    public void setHighLight(int num) {

        noButton.setBackgroundResource(R.drawable.round_button);
        yesButton.setBackgroundResource(R.drawable.round_button);
        notKnow.setBackgroundResource(R.drawable.round_button);

        noButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        yesButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        notKnow.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        if (num == 1) {
            yesButton.setBackgroundResource(R.drawable.selected_round_button);
            yesButton.setTextColor(ContextCompat.getColor(activity, R.color.white));

        } else if (num == 0) {
            noButton.setBackgroundResource(R.drawable.selected_round_button);
            noButton.setTextColor(ContextCompat.getColor(activity, R.color.white));

        } else {
            notKnow.setBackgroundResource(R.drawable.selected_round_button);
            notKnow.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

    }

    /**
     * Values other than the three codes, including empty, leave the buttons as inflated.
     */
    public void setAnswer() {
        String myAnswer = answer.getAnswerValue();
        if (myAnswer.equals(YES)) {
            setHighLight(1);
        } else if (myAnswer.equals(NO)) {
            setHighLight(0);
        } else if (myAnswer.equals(DONT_KNOW)) {
            setHighLight(2);
        }
    }

    /**
     * Exceptions, for example from null metadata, are logged and swallowed, so the view is still
     * returned, possibly without highlight or enabled state.
     */
    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            // Metadata is only a default. With an empty answer and "N/A" metadata, "N/A" is stored
            // and don't-know is highlighted; an existing "Y" stays as it is.
            if (answer.getAnswerValue().equals("")) {
                if (input.getMetaData().equals(YES)) {
                    answer.setAnswerValue(YES);
                    setHighLight(1);
                } else if (input.getMetaData().equals(NO)) {
                    answer.setAnswerValue(NO);
                    setHighLight(0);
                } else if (input.getMetaData().equals(DONT_KNOW)) {
                    answer.setAnswerValue(DONT_KNOW);
                    setHighLight(2);
                }
            }

            // The image is visible only if images were listed and the first decoded to a bitmap.
            if (checkImages != null && checkImages.size() > 0 && bitmapChk != null) {
                imageChk.setVisibility(View.VISIBLE);
            } else {
                imageChk.setVisibility(View.GONE);
            }
            // Both paths highlight via setAnswer; the lock changes only whether the buttons are
            // enabled.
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

        // Reusing the first saved answer keeps onClick edits on the object the Input already
        // holds.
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
     * Checks only the first CheckImage for "<imageId>.jpg" in "TaskImages". A missing file leaves
     * filePath and bitmapChk unchanged, and exceptions are printed and ignored, so rendering
     * continues without an image.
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

    @Override
    public ArrayList<Answer> getAnswer() {
        Answer answerObj = input.getAnswer().get(0);
        answerObj.setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();

    }

    /**
     * No collapsed state is kept for this check.
     */
    @Override
    public void minimize() {

    }


}
