/*
 * Renders one check as a list of up to six image options, each with a checkbox, a caption and an
 * expand button, and keeps a single selected option in an Answer. execute stores the Input, picks
 * its first saved Answer or a new one, works out the lock state and adds the view that getView
 * builds. getView inflates the layout, creates one item per check image (at most six), then
 * restores the selection from the saved answer or from a metadata index. validate and getAnswer
 * hand the Answer back to the Input, so execute must run before any other method, since all of
 * them read the input and answer fields.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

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
import principle.suite.three.utils.PixelUtils;
import principle.suite.three.utils.Utils;

public class ComboListPhotos implements CheckInterface, View.OnClickListener {
    private Context context;
    private Answer answer;
    /**
     * List that validate hands to the Input; each successful validate appends the current answer
     * to this list, which lives as long as the object.
     */
    private ArrayList<Answer> answers;
    private Input input;
    Activity activity;
    /**
     * Starts false and is only ever set to true by setLock; when true, initViews disables every
     * built image and checkbox.
     */
    private boolean isLock;
    private LinearLayout container;
    /**
     * Checkbox and image fields for items one to six stay null when the Input has fewer images, so
     * every bulk operation below checks for null first.
     */
    private CheckBox check1;
    private CheckBox check2;
    private CheckBox check3;
    private CheckBox check4;
    private CheckBox check5;
    private CheckBox check6;
    private ImageView first;
    private ImageView scnd;
    private ImageView thrd;
    private ImageView forth;
    private ImageView fifith;
    private ImageView sixth;
    /**
     * Large image view in the layout; tapping it hides it and shows the item list again.
     */
    private PhotoView fullSize;

    private CommonViewHandler viewHandler;
    private boolean isFromUser = false;
    private Logger logger = LoggerFactory.getLogger(Alert.class);

    public ComboListPhotos(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean noError = false;
        // Fails only when the input is mandatory and no option is selected, where an empty answer
        // value means nothing is selected; a non-mandatory check always passes.
        if (input.isMandatory() && answer.getAnswerValue().equals("")) {
            // Zero is passed as the check id to the dialog helper.
            int checkId = 0;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.combo_value), context, checkId);
        } else {
            noError = true;
            // On success the answer goes into the kept list, and that list becomes the Input's
            // answer.
            answers.add(answer);
            input.setAnswer(answers);
        }
        return noError;
    }

    @Override
    public void execute(Input input, LinearLayout parentLayout) {
        this.input = input;
        // Reuses the first saved answer, so a reopened check starts with its earlier selection;
        // otherwise a fresh Answer starts with nothing selected.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }

        viewHandler.setAnswer(answer);

        // Must follow the answer assignment above, because setLock reads the answer value.
        setLock(input);
        parentLayout.addView(getView());

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Reads the Input's first answer, so the list must be non-empty, either saved earlier or
        // filled by validate. It stamps that answer with the current date, the literal "1", this
        // answer's note and the input's check id, build number and check type id before returning
        // the whole list.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void minimize() {
        return;
    }

    @Override
    public View getView() {
        final View view;
        // The context given to the constructor must be an Activity, or this cast throws.
        activity = ((Activity) context);

        final LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.combo_list_photos, null);

        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        // The container must be found before the initItem calls, because each of them adds its row
        // to it.
        container = view.findViewById(R.id.frame);
        fullSize = view.findViewById(R.id.image_large);
        fullSize.setOnClickListener(clickListener);


        // Each initItem call adds its row only when the Input has at least that many images. For
        // example, with three images rows one to three are built and the fields for rows four to
        // six stay null. Images after the sixth are never shown.
        initItem1(inflater, view);
        initItem2(inflater, view);
        initItem3(inflater, view);
        initItem4(inflater, view);
        initItem5(inflater, view);
        initItem6(inflater, view);

        // Runs after the rows are built so that restoring a selection can tick a checkbox that
        // already exists.
        initViews(input, view);
        return view;
    }

    private void initViews(Input input, View view) {


        try {
            viewHandler.iniViews(input, isLock);
            // With no saved selection, metadata holding an index picks a default option. For
            // example, "2" ticks the third row and, because the call marks it as user input, also
            // writes that image's id and value into the answer. A non-numeric or out-of-range
            // value throws, and the catch below logs it.
            if (answer.getAnswerValue().equals("")) {
                if (!input.getMetaData().equals("")) {

                    setChecked(Integer.parseInt(input.getMetaData()), true, true);
                }
            } else {
                // A saved selection is restored by matching values instead of using the metadata
                // default.
                setAnswer();
            }
            if (isLock) {
                view.setEnabled(false);
                enable(false);
            } else {
                view.setEnabled(true);
                enable(true);
            }

        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    /**
     * Applies the same enabled state to every row built so far; rows that were never created are
     * skipped.
     */
    private void enable(boolean enable) {
        if (first != null) {
            first.setEnabled(enable);
        }
        if (scnd != null) {
            scnd.setEnabled(enable);
        }
        if (thrd != null) {
            thrd.setEnabled(enable);
        }
        if (forth != null) {
            forth.setEnabled(enable);
        }
        if (fifith != null) {
            fifith.setEnabled(enable);
        }
        if (sixth != null) {
            sixth.setEnabled(enable);
        }

        if (check1 != null) {
            check1.setEnabled(enable);
        }
        if (check2 != null) {
            check2.setEnabled(enable);
        }
        if (check3 != null) {
            check3.setEnabled(enable);
        }
        if (check4 != null) {
            check4.setEnabled(enable);
        }
        if (check5 != null) {
            check5.setEnabled(enable);
        }
        if (check6 != null) {
            check6.setEnabled(enable);
        }


    }

    @Override
    public void setLock(Input input) {
        // Locks when the check is fixed and already answered, or when a signature has been
        // performed; neither case ever clears the lock.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns from the enlarged image to the list of options.
            container.setVisibility(View.VISIBLE);
            fullSize.setVisibility(View.GONE);
        }
    };


    @Override
    public void onClick(View v) {
        // The expand button's tag is the index of its row in the Input's check images. The zoom
        // dialog opens only if that image's file exists on disk.
        int position = (int) v.getTag();
        CheckImage ci = input.getCheckImages().get(position);
        File file = AppUtil.getCheckImageFile(ci.getImageId());
        if (file.exists()) {
            AppUtil.showPhotoZoomDialog(activity, file.getAbsolutePath());
        }
    }

    public void setAnswer() {
        // Finds the first image whose value equals the stored answer value and ticks that row. The
        // false flag leaves the answer unchanged, and a null value ticks nothing.
        String imageIdOfCheck = answer.getAnswerValue();
        if (imageIdOfCheck != null) {

            for (int i = 0; i < input.getCheckImages().size(); i++) {
                if (imageIdOfCheck.equals(input.getCheckImages().get(i).getValue())) {
                    setChecked(i, true, false);
                    break;
                }
            }
        }
    }

    private void initItem1(LayoutInflater inflater, View view) {
        // Returns without building anything when the image list is null or empty.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 1) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        first = (ImageView) item.findViewById(R.id.image);
        check1 = (CheckBox) item.findViewById(R.id.check);
        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(0).getValue());
        // The tag carries the row index, so the shared listener body can pass it to setChecked.
        check1.setTag(0);
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(0);
        expand.setOnClickListener(this);

        // The row is 150 units high with a 16-unit margin on each side, both converted through
        // PixelUtils.pxToDp.
        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        // The row's thumbnail is loaded after the row has been added to the container.
        loadImage(input.getCheckImages().get(0).getImageId(), first);
    }

    private void initItem2(LayoutInflater inflater, View view) {
        // Row two needs at least two images; initItem3 to initItem6 repeat this pattern with
        // thresholds three to six.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 2) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        scnd = (ImageView) item.findViewById(R.id.image);

        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(1).getValue());

        check2 = (CheckBox) item.findViewById(R.id.check);
        // Tags 0 to 5 on rows one to six match the cases in setChecked's switch.
        check2.setTag(1);
        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(1);
        expand.setOnClickListener(this);

        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        // The thumbnail comes from the file that matches this image's id.
        loadImage(input.getCheckImages().get(1).getImageId(), scnd);
    }

    private void initItem3(LayoutInflater inflater, View view) {
        // Requires a third image, which the row reads at index 2.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 3) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        thrd = (ImageView) item.findViewById(R.id.image);

        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(2).getValue());

        check3 = (CheckBox) item.findViewById(R.id.check);
        check3.setTag(2);
        check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(2);
        expand.setOnClickListener(this);

        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        // Fills the third row's image from the file of image index 2.
        loadImage(input.getCheckImages().get(2).getImageId(), thrd);
    }


    private void initItem4(LayoutInflater inflater, View view) {
        // Requires a fourth image, which the row reads at index 3.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 4) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        forth = (ImageView) item.findViewById(R.id.image);

        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(3).getValue());

        check4 = (CheckBox) item.findViewById(R.id.check);
        check4.setTag(3);
        check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(3);
        expand.setOnClickListener(this);

        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        loadImage(input.getCheckImages().get(3).getImageId(), forth);
    }


    private void initItem5(LayoutInflater inflater, View view) {
        // Requires a fifth image, which the row reads at index 4.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 5) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        fifith = (ImageView) item.findViewById(R.id.image);

        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(4).getValue());

        check5 = (CheckBox) item.findViewById(R.id.check);
        check5.setTag(4);
        check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(4);
        expand.setOnClickListener(this);

        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        loadImage(input.getCheckImages().get(4).getImageId(), fifith);
    }


    private void initItem6(LayoutInflater inflater, View view) {
        // Requires a sixth image, the highest index any row reads.
        if (input.getCheckImages() == null || input.getCheckImages().size() < 6) {
            return;
        }

        View item = inflater.inflate(R.layout.photo_combo_item, null);
        sixth = (ImageView) item.findViewById(R.id.image);

        TextView val = (TextView) item.findViewById(R.id.value);
        val.setText(input.getCheckImages().get(5).getValue());

        check6 = (CheckBox) item.findViewById(R.id.check);
        check6.setTag(5);
        check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos = (int) compoundButton.getTag();
                setChecked(pos, b, true);
            }
        });
        View expand = item.findViewById(R.id.expand);
        expand.setTag(5);
        expand.setOnClickListener(this);

        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.pxToDp(context, 150));
        parems.setMargins(PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16), PixelUtils.pxToDp(context, 16));
        container.addView(item, parems);

        // This is the last row built; no seventh image is displayed.
        loadImage(input.getCheckImages().get(5).getImageId(), sixth);
    }

    private void loadImage(String imageId, ImageView image) {
        // Resolves the image id to its local file through AppUtil; Glide's override sets the
        // decoded size to 480 by 800 instead of the file's full size.
        File file = AppUtil.getCheckImageFile(imageId);
        Glide
                .with(context)
                .load(file)
                .override(480, 800)
                .into(image);
    }

    /**
     * Unticks every built checkbox so that at most one box stays ticked after setChecked.
     */
    private void resetChecked() {
        if (check1 != null) {
            check1.setChecked(false);
        }
        if (check2 != null) {
            check2.setChecked(false);
        }
        if (check3 != null) {
            check3.setChecked(false);
        }
        if (check4 != null) {
            check4.setChecked(false);
        }
        if (check5 != null) {
            check5.setChecked(false);
        }
        if (check6 != null) {
            check6.setChecked(false);
        }
    }

    // Single selection: clears all boxes, then checks the one at pos and stores its value
    private void setChecked(int pos, boolean isChecked, boolean isFromUser) {
        // Clearing all boxes first is what keeps the selection to one row.
        resetChecked();

        // Unticking clears both the answer value and its image list, so the answer then reads as
        // unanswered in validate.
        if (!isChecked) {
            answer.setSystemImages(new ArrayList<String>());
            answer.setAnswerValue("");
            return;
        }

        // Only selections marked as user input, which includes the metadata default, overwrite the
        // answer with the image id and value. A restore from a saved answer keeps it as stored.
        if (isFromUser) {
            ArrayList<String> sysImgs = new ArrayList<>();
            sysImgs.add(input.getCheckImages().get(pos).getImageId());
            answer.setSystemImages(sysImgs);
            answer.setAnswerValue(input.getCheckImages().get(pos).getValue());
        }

        // pos must name a row that was built: an index above five ticks nothing, and an index for
        // a missing row reaches a null checkbox.
        switch (pos) {
            case 0:
                check1.setChecked(true);
                break;
            case 1:
                check2.setChecked(true);
                break;
            case 2:
                check3.setChecked(true);
                break;
            case 3:
                check4.setChecked(true);
                break;
            case 4:
                check5.setChecked(true);
                break;
            case 5:
                check6.setChecked(true);
                break;
        }
    }


}
