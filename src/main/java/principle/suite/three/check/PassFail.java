/*
 * Shows a pass/fail check with an optional reference photo and records the choice in a shared
 * Answer. execute must run first: it keeps the Input, loads the first check image from disk,
 * reuses the input's first answer or creates one, works out the lock, and only then inflates the
 * view. getView wires the buttons and the photo zoom, and initViews applies a metadata default,
 * the photo visibility, the highlight and the enabled state. A button click writes "Pass" or
 * "Fail" into the answer. validate then enforces the mandatory rule and hands the answer list back
 * to the Input, and getAnswer stamps the stored answer with date and ids.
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

public class PassFail implements CheckInterface, View.OnClickListener {
    private Context context;
    private ArrayList<Answer> answers;
    Activity activity;
    private ImageView imageChk;
    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    private Bitmap bitmapChk;
    /**
     * Starts false and is only ever set to true by setLock, so a locked check stays locked for
     * this instance.
     */
    private boolean isLock;
    /**
     * Null until execute runs; the same object is given to the view handler, so edits made here
     * and there land in one answer.
     */
    private Answer answer;
    /**
     * These exact strings are what gets stored; input metadata is compared to them ignoring case.
     */
    public static final String PASS = "Pass";
    public static final String FAIL = "Fail";
    private Button passButton, failButton;
    private CommonViewHandler viewHandler;
    private String filePath;
    private Input input;

    public PassFail(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {
        // The context must be an Activity or this cast throws a ClassCastException.
        activity = (Activity) context;
        // Inflated with no parent; execute attaches the returned view to its layout.
        View view = LayoutInflater.from(context).inflate(R.layout.pass_fail_layout, null);
        Utils.hideKeyboard(activity, view);

        viewHandler.onGetView(view);

        passButton = view.findViewById(R.id.passButton);
        failButton = view.findViewById(R.id.failButton);

        imageChk=(ImageView) view.findViewById(R.id.image_view);
        // bitmapChk is non-null only when getCheckImage found and decoded the image file.
        if (bitmapChk!=null)
        imageChk.setImageBitmap(bitmapChk);

        // Must come after the button lookups, because initViews highlights and enables those
        // buttons.
        initViews(input);

        passButton.setOnClickListener(this);
        failButton.setOnClickListener(this);

        imageChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showPhotoZoomDialog(activity,filePath);
            }
        });

        return view;
    }

    @Override
    public void setLock(Input input) {
        // Reads answer, so execute must assign answer before calling this. A fixed input locks
        // only once an answer exists, while a performed signature locks regardless of the answer.
        if (input.isFixed() && !answer.getAnswerValue().equals(""))
            isLock = true;
        else if (input.isSignaturePerformed())
            isLock = true;
    }

    @Override
    public void minimize() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.passButton) {
            setHighLight(1);
            answer.setAnswerValue(PASS);
        } else if (id == R.id.failButton) {
            setHighLight(0);
            answer.setAnswerValue(FAIL);
        }
        // Auto-advance runs after either button, once the answer value is already written.
        AppUtil.proceedWithAutoAdvance();
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Resets both buttons to the plain style and primary text, then selects one. A flag of 1
     * selects Pass and any other value selects Fail, so setHighLight(0) and setHighLight(5) look
     * the same.
     */
    public void setHighLight(int flag) {
        failButton.setBackgroundResource(R.drawable.round_button);
        passButton.setBackgroundResource(R.drawable.round_button);
        failButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        passButton.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        if (flag == 1) {
            passButton.setBackgroundResource(R.drawable.selected_round_button);
            this.passButton.setTextColor(ContextCompat.getColor(activity,R.color.white));
        } else {
            failButton.setBackgroundResource(R.drawable.selected_round_button);
            failButton.setTextColor(ContextCompat.getColor(activity,R.color.white));
        }
    }

    /**
     * Only exact "Pass" or "Fail" gets a highlight; an empty or other value leaves both buttons
     * unselected.
     */
    public void setAnswer() {
        String s = answer.getAnswerValue();
        if (s.equals(PASS))
            setHighLight(1);
        else if (s.equals(FAIL))
            setHighLight(0);
    }
    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input,isLock);

            // Metadata supplies a default only when no answer is stored yet. For example, metadata
            // "pass" with an empty answer stores "Pass" and highlights the Pass button. A stored
            // "Fail" is kept even if the metadata says pass.
            if (answer.getAnswerValue().equals("")) {
                if (input.getMetaData().equalsIgnoreCase(PASS)) {
                    answer.setAnswerValue(PASS);
                    setHighLight(1);
                }
               else if (input.getMetaData().equalsIgnoreCase(FAIL)){
                    answer.setAnswerValue(FAIL);
                    setHighLight(0);

                }
            }

            // The photo shows only when the input has check images and the first one decoded to a
            // bitmap.
            if (checkImages != null && checkImages.size()>0 && bitmapChk!=null)
            imageChk.setVisibility(View.VISIBLE);
            else
                imageChk.setVisibility(View.GONE);

            // Both branches restore the highlight from the answer; the lock only decides whether
            // the buttons accept taps.
            if (isLock) {
                setAnswer();
                passButton.setEnabled(false);
                failButton.setEnabled(false);
            } else {
                setAnswer();
                passButton.setEnabled(true);
                failButton.setEnabled(true);
            }

        } catch (Exception e) {
            // Any failure here is only logged, so the view may be left part-initialised.
            Log.e("PassFail", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean isValidate = false;

        // Trimming means a whitespace-only value counts as unanswered for a mandatory check.
        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.select_value_text), context, 0);
        } else {
            isValidate = true;
            answers.add(answer);
            input.setAnswer(answers);
        }
        return isValidate;
    }

    /**
     * Only the first check image is used. It is looked up as its image id plus ".jpg" in the
     * TaskImages directory, and filePath and bitmapChk stay unset when the file is absent.
     */
    private void getCheckImage(Input input) {
        try {
            checkImages = input.getCheckImages();
            File imageFile;
            if (checkImages != null && checkImages.size()>0) {
                if (checkImages.get(0) != null) {
                    if (checkImages.get(0).getImageId() != null) {
                        imageFile = new File(AppUtil.getDirectoryInsideSite("TaskImages"),checkImages.get(0).getImageId()+".jpg");
                        if (imageFile.exists()) {
                            filePath=imageFile.getAbsolutePath();
                            bitmapChk = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input=input;
        try {
            getCheckImage(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first stored answer is reused so an earlier choice survives reopening; otherwise a
        // blank Answer starts the check.
        if (input.getAnswer() != null && input.getAnswer().size()>0)
            answer = input.getAnswer().get(0);
        else
            answer = new Answer();

        viewHandler.setAnswer(answer);

        // The lock must be known before getView, since initViews reads it when enabling the
        // buttons.
        setLock(input);
        linearLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
       // Stamps the input's first answer with the current date, "1", this check's note and the
       // input's check, build and type ids, then returns the input's whole list.
       input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }
}
