/*
 * Shows a swipeable set of instruction photos with per-photo notes and a checkbox the user ticks
 * to confirm the instruction. execute loads every check image that exists on disk into parallel
 * lists of paths, bitmaps and notes, picks the stored or a new answer, computes the lock and adds
 * the inflated view. In that view a horizontal fling moves a shared index through the lists,
 * updating the photo, its note and the page indicator. A single tap either hides the open note or
 * opens the current photo in a zoom dialog. validate turns the checkbox into the answer: "Y" plus
 * every check image id when ticked, or an empty value and id list when not.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;
import principle.viewpagerindicator.CirclePageIndicator;

public class PhotoInstruction implements CheckInterface, View.OnClickListener {
    private Context context;
    private ArrayList<Answer> answers;
    Activity activity;
    private Answer answer;
    private String note;
    private EditText photo_edit_text;
    /**
     * bitmaps, bitmaps_notes and filesPath are filled together, so one index refers to the same
     * photo in all three. They hold only images whose file exists, so they can be shorter than
     * checkImages.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<CheckImage> checkImages = new ArrayList<>();
    private ArrayList<String> bitmaps_notes = new ArrayList<>();
    private ArrayList<String> filesPath = new ArrayList<>();
    /**
     * Index of the shown photo in the parallel lists; flings keep it between 0 and bitmaps.size()
     * - 1.
     */
    int curr = 0;
    private CirclePageIndicator mPageIndicator;
    private boolean isLock;
    private ImageButton small_note;
    private CheckBox photo_checkbox;
    /**
     * A fling counts only if it travels more than 20 pixels on its axis and moves faster than 200
     * pixels per second along that axis.
     */
    private static final int SWIPE_MIN_DISTANCE = 20;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private ImageView photo_iv;
    private CommonViewHandler viewHandler;
    View view;
    private Input input;
    Logger logger = LoggerFactory.getLogger(Alert.class);

    public PhotoInstruction(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }


    @Override
    public boolean validate() {
        boolean isValidate = false;

        // A mandatory instruction passes only when the checkbox is ticked; an optional one passes
        // either way.
        if (input.isMandatory() && !photo_checkbox.isChecked()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.instruction_msg), context, 0);
        } else {
            isValidate = true;
            if (photo_checkbox.isChecked()) {
                ArrayList<String> checkImageName = new ArrayList<>();

                // Ids come from every check image, including those whose file was not found on
                // disk.
                for (CheckImage checkImage : checkImages) {
                    checkImageName.add(checkImage.getImageId());
                }
                answer.setSystemImages(checkImageName);
                answer.setAnswerValue("Y");
            } else {
                ArrayList<String> checkImageName = new ArrayList<>();
                answer.setSystemImages(checkImageName);
                answer.setAnswerValue("");
            }

            answers.add(answer);
            input.setAnswer(answers);
        }
        return isValidate;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        try {
            logger.info("execute: going to add images ");
            addCheckImagesToArrayList(input);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("execute: error in addCheckImagesToArrayList() ");
            e.printStackTrace();
        }
        // The first stored answer is reused so an earlier tick survives reopening; otherwise a
        // blank Answer is used.
        if (input.getAnswer().size() > 0)
            answer = input.getAnswer().get(0);
        else
            answer = new Answer();

        viewHandler.setAnswer(answer);

        setLock(input);
        linearLayout.addView(getView());
    }

    /**
     * Each image is looked for as its id plus ".jpg" in the TaskImages directory, and missing
     * files are skipped. For example, with three images where the second file is absent, the lists
     * end up with two entries: the first and third paths, bitmaps and notes.
     */
    private void addCheckImagesToArrayList(Input input) throws PackageManager.NameNotFoundException {
        checkImages = input.getCheckImages();
        for (int i = 0; i < checkImages.size(); i++) {
            File imageFile = new File(AppUtil.getDirectoryInsideSite("TaskImages"),checkImages.get(i).getImageId() + ".jpg");
            if (imageFile.exists()) {
                filesPath.add(imageFile.getAbsolutePath());
                bitmaps.add(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                bitmaps_notes.add(checkImages.get(i).getValue());
            }
        }

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(),input.getBuildNo(),input.getCheckTypeId());
        return input.getAnswer();
    }


    @Override
    public View getView() {
        activity = (Activity) context;
        view = LayoutInflater.from(context).inflate(R.layout.photo_instruction, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        photo_checkbox = view.findViewById(R.id.photo_ins_checkBox);
        small_note = view.findViewById(R.id.imageButton);

        photo_iv = view.findViewById(R.id.image_view);
        mPageIndicator = view.findViewById(R.id.indicator);
        // The dot count comes from all check images, not from the decoded bitmaps.
        mPageIndicator.setCount(checkImages.size());
        mPageIndicator.setCurrentItem(0);

        if (bitmaps.size() > 0)
            photo_iv.setImageBitmap(bitmaps.get(0));

        photo_edit_text = view.findViewById(R.id.photo_edit_text);
        initViews(input);

        // Every touch on the photo goes to the gesture detector, and returning true consumes the
        // event so the detector sees the whole gesture.
        final GestureDetector gdt = new GestureDetector(context, new GestureListener());
        photo_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });

        photo_iv.setOnClickListener(this);
        small_note.setOnClickListener(this);

        return view;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("Touch up", "Touch up");
            // A tap while the note is open only closes it; the zoom dialog opens only when the
            // note is hidden.
            if (photo_edit_text.getVisibility() == View.VISIBLE) {
                photo_edit_text.setVisibility(View.GONE);
                small_note.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.align);
            }

            else {
                // Ensures curr is a valid index into filesPath, and the path is non-empty, before
                // opening the zoom.
                if(filesPath.size() >= curr+1){
                    if(filesPath.get(curr) != null && !filesPath.get(curr).equalsIgnoreCase("")){
                        AppUtil.showPhotoZoomDialog(activity, filesPath.get(curr));
                    }
                }
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no bitmaps there is nothing to page, so the fling is not consumed.
            if (bitmaps.isEmpty())
                return false;
            // right to left
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Log.i("", "onFling:" + "Right to left ");

                // Clamps at the last photo; with no bitmaps loaded, the fling is ignored above.
                if (curr < bitmaps.size() - 1)
                    curr++;

                photo_iv.setImageBitmap(bitmaps.get(curr));
                photo_edit_text.setText(bitmaps_notes.get(curr));
                mPageIndicator.setCurrentItem(curr);
                return true;

            }
            // left to right
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Log.i("", "onFling:" + "Left to right ");
                // Clamps at the first photo: a left-to-right fling on index 0 redraws the same
                // photo.
                if (curr != 0)
                    curr--;

                photo_iv.setImageBitmap(bitmaps.get(curr));
                photo_edit_text.setText(bitmaps_notes.get(curr));
                mPageIndicator.setCurrentItem(curr);
                return true;

            }
            // bottom to top
            else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // do nothing
                return false;
            }
            // top to bottom
            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // do nothing
                return false;
            }
            // Flings too short or too slow on both axes are not consumed.
            return false;
        }
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * viewHandler.iniViews runs before the checkbox is filled. The lock only disables the
     * checkbox; the note text starts at the first photo's note. Any exception here, including one
     * from reading the first note, is logged and leaves the view part-initialised.
     */
    public void initViews(Input input) {
        try {
            logger.info("initViews(): starting");
            viewHandler.iniViews(input,isLock);
            setAnswer();

            if (isLock) {
                photo_checkbox.setEnabled(false);
            } else {
                photo_checkbox.setEnabled(true);
            }

            photo_edit_text.setText(bitmaps_notes.get(0));
        } catch (Exception e) {
            logger.error("photo instruction ", "Exception: " + e.getMessage());
        }

    }

    @Override
    public void setLock(Input input) {
        // Reads answer, so execute must set it first. A fixed input locks only once answered,
        // while a performed signature always locks.
        if (input.isFixed() && !answer.getAnswerValue().equals(""))
            isLock = true;
        else if (input.isSignaturePerformed())
            isLock = true;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The note button toggles the note text. Hiding it shows the align icon, and showing it
        // swaps in the back icon.
        if (id == R.id.imageButton) {
            if (photo_edit_text.getVisibility() == View.VISIBLE) {
                photo_edit_text.setVisibility(View.GONE);
                small_note.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.align);
            } else {
                photo_edit_text.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.back_icon);
            }
        } else if (id == R.id.mainLayout) {
            photo_edit_text.setVisibility(View.INVISIBLE);
            photo_iv.setVisibility(View.VISIBLE);
            small_note.setVisibility(View.VISIBLE);
            small_note.setBackgroundResource(R.drawable.align);
        }
    }

    /**
     * Only a stored "Y" ticks the box; any other value leaves the checkbox in its inflated state.
     */
    private void setAnswer() {
        if (answer.getAnswerValue().equals("Y")) {
            photo_checkbox.setChecked(true);
        }
    }

    @Override
    public void minimize() {

    }

}
