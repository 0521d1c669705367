/*
 * Captures a handwritten signature on a CanvasView and records it as an image attachment of the
 * Answer. execute picks the stored or a new Answer and applies the lock, then getView inflates the
 * layout. initViews shows a previously saved signature as the canvas background. validate requires
 * a drawing for mandatory checks, saves it through the canvas and attaches its file path with a
 * timestamp, and getAnswer stamps the stored answer with the date and identifiers.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.TimeAndValue;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.models.CanvasView;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * This class is used to Create Signature Type Check.
 */
public class Sig implements CheckInterface, View.OnClickListener {

    private Input input;

    private Context context;

    private ArrayList<Answer> answers;

    private TimeAndValue objtv;

    /**
     * Gains one TimeAndValue each time validate succeeds with a drawing; the whole list is
     * attached to the answer each time.
     */
    private ArrayList<TimeAndValue> timeAndValues;

    private Answer answer;

    private CanvasView customCanvas;

    private static Canvas canvas;

    private CommonViewHandler viewHandler;

    Activity activity;

    private Button del_signature;

    private boolean isLock;

    private boolean isDrawn = true;

    Logger logger = LoggerFactory.getLogger(Alert.class);

    /**
     * Constructor.
     *
     * @param context
     */
    public Sig(Context context) {
        this.context = context;
        timeAndValues = new ArrayList<>();
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean validation = false;
        if (input.isMandatory()
                && !customCanvas.isDrawn()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.sig_alert), this.context, 0);
        } else {
            // Fixed marker value; setAnswer uses it to recognise a stored signature.
            answer.setAnswerValue("Signature:-");
            if (customCanvas.isDrawn()) {
                objtv = new TimeAndValue();
                objtv.setTime(AppUtil.getCurrentDate());
                // The file path returned by saveSignature, which is given the uid, check count,
                // position and check id, is kept with the current time and an empty value.
                objtv.setPath(customCanvas.saveSignature(input.getUid(), input.getCheckCount(), input.getCurrentPosition(), input.getCheckId()));
                objtv.setValue("");
                timeAndValues.add(objtv);
            }
            answer.setImages(timeAndValues);
            // Inserted at index 0 so that this answer is the first entry getAnswer reads.
            answers.add(0, answer);
            input.setAnswer(answers);
            validation = true;
        }
        return validation;
    }

    @Override
    public void execute(Input inputobj, LinearLayout listView) {
        this.input = inputobj;
        // The Input's answer list must be non-null here; its first entry is reused so a saved
        // signature can be restored.
        if (inputobj.getAnswer().size() > 0) {
            answer = inputobj.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        listView.addView((getView()));
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        Answer answer = input.getAnswer().get(0);
        // Stamps the stored first answer with the current date, the "3" flag, this check's note
        // and the check identifiers.
        answer.setAnswer(AppUtil.getCurrentDate(), "3", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.sig, null);

        customCanvas = (CanvasView) view.findViewById(R.id.signature_canvas);

        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        del_signature = (Button) view.findViewById(R.id.del_sig);
        initViews(input);
        del_signature.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_sig:
                // Clears the drawing and replaces any restored signature background with a fixed
                // color.
                customCanvas.clearCanvas();
                customCanvas.setBackgroundColor(Color.parseColor("#cccccd"));
                break;
        }
    }

    @Override
    public void setLock(Input inputobj) {
        // Locks when the check is fixed with a non-empty value, or after a signature has been
        // performed; the flag is never cleared here.
        if (inputobj.isFixed()
                && !answer.getAnswerValue()
                .equals("")) {
            this.isLock = true;
        } else if (inputobj.isSignaturePerformed()) {
            isLock = true;
        }
    }


    public void initViews(Input inputobj) {
        try {
            viewHandler.iniViews(inputobj, isLock);
            // When locked, the canvas stops taking input and the delete button is disabled; the
            // saved signature is restored in either case.
            if (isLock) {
                setAnswer();
                customCanvas.setLock();
                del_signature.setEnabled(false);
            } else {
                setAnswer();
            }

        } catch (Exception e) {
            logger.error("Sig", "Exception: " + e.getMessage());
        }

    }

    /**
     * This method is used to set the saved Signature as an Answer.
     */
    public void setAnswer() {
        // Runs only when the value is the marker and the Input has answers. It loads <uid>.png
        // from the Current task session folder under <uid>/<position><count><checkId>, so position
        // 2, count 5 and check id 9 give folder 259. The image becomes the canvas background, and
        // the canvas is marked drawn so validate accepts it.
        if (answer.getAnswerValue().equals("Signature:-") && input.getAnswer().size() > 0) {
            Bitmap bitmap = AppUtil.getBitmapFromPath(AppUtil.getDirectoryInsideTaskSession("Current") + "/" + input.getUid() + "/" + input.getCurrentPosition() + input.getCheckCount() + input.getCheckId() + "/" + input.getUid() + ".png");
            BitmapDrawable bmd = new BitmapDrawable(activity.getResources(), bitmap);
            customCanvas.setBackground(bmd);
            customCanvas.setIsDrawn(true);
        }
    }

    @Override
    public void minimize() {

    }
}
