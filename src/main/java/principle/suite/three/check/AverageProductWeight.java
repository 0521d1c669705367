/*
 * Collects a series of numeric entries, shows their running mean and stores both as answers.
 * Values typed into the text field go into the adapter through add(), and every add or remove
 * recomputes the mean in setResult, which writes it into the main answer and the result view.
 * Input metadata sets the entry limits, the number of decimals and whether negatives are allowed.
 * validate enforces the entry counts before processAnswers writes the mean and then each entry
 * back to the input. execute must run first, since it loads the stored answers and the lock state
 * that getView and initViews read.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import principle.suite.three.R;
import principle.suite.three.adapters.AverageAdapter;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.listners.NumberInputFilter;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class AverageProductWeight implements CheckInterface, View.OnClickListener {
    public static final String TAG_MIN = "{Product.AMin}";
    public static final String TAG_MAX = "{Product.AMax}";
    public static final String TAG_P_MAX = "{Product.Max}";
    public static final String TAG_P_MIN = "{Product.Min}";
    /**
     * Labels passed to setAnswer: TAG_MEAN on the mean answer in getAnswer, TAG_Value on each
     * single-entry answer in processAnswers.
     */
    private final String TAG_MEAN = "Mean";
    private final String TAG_Value = "Value";
    private Context context;
    private Activity activity;
    private Answer answer;
    private Input input;
    private ArrayList<Answer> answers;
    private boolean isLock;
    private CommonViewHandler viewHandler;
    private EditText text;
    private TextView result;
    private ImageView remove;
    private RecyclerView list;
    private AverageAdapter adapter;
    private View add;
    /**
     * Entry-count limits taken from metadata fields 1 and 0; -1 means the field was missing or not
     * an integer, which turns that limit off.
     */
    private int maxEntries = -1;
    private int minEntries = -1;
    /**
     * The US locale with grouping off (set in the constructor) gives a '.' separator and no
     * thousands separators, and setMetaData fixes both fraction-digit bounds, so with 2 digits
     * 1234.5 formats as "1234.50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    public AverageProductWeight(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        adapter = new AverageAdapter();
        numberFormat.setGroupingUsed(false);
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.average_value_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        text = view.findViewById(R.id.text);
        result = view.findViewById(R.id.result);

        remove = view.findViewById(R.id.remove);
        remove.setOnClickListener(this);

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        adapter.setItemListener(itemListener);

        add = view.findViewById(R.id.add);
        add.setOnClickListener(this);

        (view.findViewById(R.id.show_list)).setOnClickListener(this);

        initViews(input);
        return view;
    }

    /**
     * Selecting a row only reveals the remove button; remove() then deletes whatever position the
     * adapter holds as selected.
     */
    private AverageAdapter.OnItemClick itemListener = new AverageAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position) {
            Utils.print("avg position: " + position);
            remove.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void setLock(Input input) {
        // A fixed check locks only once it has a non-empty value, and a completed signature locks
        // any check; isLock is never reset to false here.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            //locked
            this.isLock = true;
        } else {
            if (input.isSignaturePerformed()) {
                //locked
                this.isLock = true;
            }
        }
    }

    public void setAnswer() {
        String val = answer.getAnswerValue();
        result.setText(val);

         // Starts at 1 because processAnswers stores the mean at index 0 and the single entries
         // after it, so only entries are reloaded into the list.
         for (int i = 1; i < answers.size(); i++) {
             adapter.add(answers.get(i).getAnswerValue());
         }
         adapter.notifyDataSetChanged();
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // Metadata is applied first so the limits, the input filter and the decimal places are
            // in place before any entry is added.
            setMetaData(input.getMetaData());
            setAnswer();

            if (isLock) {
                add.setClickable(false);
                text.setEnabled(false);
                remove.setEnabled(false);
            } else {
                text.setEnabled(true);
                add.setClickable(true);
                remove.setEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setMetaData(String metaData) {
        Utils.print("metadata:" + metaData);
        String digits = "";
        int fractionDigits = 2;
        boolean allows_negative = false;
        // Metadata is comma-separated as min entries, max entries, decimal places, and "1" in the
        // fourth field to allow negatives; "2,5,3,1" means 2 to 5 entries, 3 decimals, negatives
        // allowed.
        if (input.getMetaData() != null && !metaData.equalsIgnoreCase("")) {
            String[] metaDataArray = getMetaData(metaData);

            try {
                maxEntries = getMaxValue();
                minEntries = getMinValue();

                try {
                    // With only three fields, reading index 3 throws, and the catch leaves
                    // negatives disallowed.
                    if (metaDataArray.length > 2 && metaDataArray[3].equalsIgnoreCase("1")) {
                        allows_negative = true;
                    } else {
                        allows_negative = false;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    allows_negative = false;
                }


                digits = metaDataArray[2]; // Number of digits after decimal point is specified only
                text.setFilters(new InputFilter[]{new NumberInputFilter(false, metaDataArray[2])});

                // An empty third field means 2 decimals; a non-integer throws into the outer
                // catch, which also leaves 2.
                fractionDigits = metaDataArray[2].equals("") ? 2 : Integer.parseInt(metaDataArray[2]);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Runs in every case and replaces the filter set above, so with missing or empty metadata
        // the field gets an empty digits value, no negatives and 2 fraction digits.
        text.setFilters(new InputFilter[]{new NumberInputFilter(allows_negative,digits)});
        numberFormat.setMaximumFractionDigits(fractionDigits);
        numberFormat.setMinimumFractionDigits(fractionDigits);
    }

    private String[] getMetaData(String metaData) {
        String metaDataSplitted[] = metaData.split(",");
        return metaDataSplitted;
    }

    private int getMinValue() {
        String metaData[] = getMetaData(input.getMetaData());
        int value;
        try {
            value = Integer.parseInt(metaData[0]);//min value
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    private int getMaxValue() {
        String metaData[] = getMetaData(input.getMetaData());
        int value;
        try {
            value = Integer.parseInt(metaData[1]);//max value
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    private boolean hasMinValue() {
        boolean result = false;
        try {
            if (adapter.getItemCount() >= minEntries)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when the count equals the limit exactly, which works because add() admits one
     * entry at a time; with maxEntries 5, the sixth add is refused.
     */
    private boolean hasMaxValue() {
        boolean result = false;
        try {
            // a maximum of 0 or 1 is treated as 2, since an average needs at least two values
            if (adapter.getItemCount() == (maxEntries == 1 || maxEntries==0 ? 2 : maxEntries))
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean validate() {

        boolean result = true;
        // A single entry is always refused, since a mean needs two values; the message shows
        // minEntries, or 2 when it is lower or unset, so -1 displays 2.
        if (adapter.getItemCount() == 1) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_min_avg_value, minEntries >= 2 ? minEntries : 2), context, 0);
            return false;
        }

        // Without the mandatory flag or a minimum, any count, zero included, passes and is stored;
        // with no entries only the mean answer is stored.
        if (input.isMandatory() && minEntries != -1) {
            if (hasMinValue()) {
                processAnswers();
            } else {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_min_avg_value, minEntries >= 2 ? minEntries : 2), context, 0);
                return false;
            }
        } else {
            processAnswers();
        }

        return result;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        if (input.getAnswer().size() > 0) {
            // Keeps the input's own list rather than a copy, so processAnswers clearing and
            // refilling answers also changes the list the input holds before it is set again.
            answers = input.getAnswer();
            answer = input.getAnswer().get(0);
        } else {
            answers = new ArrayList<>();
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Needs the input to hold at least one answer, as after processAnswers; index 0 is the
        // mean, stamped here with the current date, "1" and TAG_MEAN.
        Answer answer1 = input.getAnswer().get(0);
        answer1.setAnswer(AppUtil.getCurrentDate(), "1", TAG_MEAN, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void minimize() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.average_value_check:
                Utils.hideKeyboard(context, view);
                break;
            case R.id.add:
                try {
                    add();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.remove:
                remove();
                break;
            case R.id.show_list:
                // Toggles between the mean and the entry list; going back to the mean also hides
                // the remove button.
                if (result.getVisibility() == View.VISIBLE) {
                    result.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    list.setVisibility(View.GONE);
                    result.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void add() throws Exception {
        String value = text.getText().toString();
        if (!value.trim().equals("") && !value.trim().equals(".")) {
            if (maxEntries == -1 || !hasMaxValue()) {
                if (adapter.getItemCount() == 0) {
                    // The first entry seeds the answer with its formatted value; setResult right
                    // after replaces it with the mean, which for one entry is the same number.
                    answer.setAnswerValue(numberFormat.format(AppUtil.convertStringToDouble(value)));
                }

                // The raw typed text is what the list keeps; rounding to the set decimals happens
                // only in the mean and in processAnswers.
                adapter.add(value);

                setResult();

                text.getText().clear();

            } else {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                        context.getString(R.string.error_max_avg_value, maxEntries), context, 0);

                text.getText().clear();
            }

        } else {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_answer), context, 0);

        }
    }

    /**
     * Entries that fail conversion add nothing to the sum but still count in the divisor; for 10
     * and 12.5 the sum 22.5 divided by 2 gives 11.25.
     */
    private double calcAverage() {
        double avg = 0;
        double sum = 0;
        for (String average : adapter.getData()) {
            try {
                sum += AppUtil.convertStringToDouble(average);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            avg = sum / AppUtil.convertStringToDouble(String.valueOf(adapter.getItemCount()));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return avg;
    }

    private void setResult() {
        // An empty list gives an empty mean instead of a division by zero; the adapter refresh
        // here also redraws the list after add and remove.
        String mean = adapter.getItemCount() == 0 ? "" : numberFormat.format(calcAverage());
        answer.setAnswerValue(mean);
        result.setText(mean);
        adapter.notifyDataSetChanged();
    }

    public void remove() {
        // Relies on a row having been selected, which is what makes the remove button visible
        // through itemListener.
        adapter.getData().remove(adapter.getSelectedPosition());
        adapter.setSelectedPosition(-1);
        remove.setVisibility(View.INVISIBLE);
        setResult();
    }

    private void processAnswers() {
        // Rebuilds the list with the mean answer at index 0, followed by one answer per entry
        // marked "2" with TAG_Value and an empty note; setAnswer reads this layout back from index
        // 1.
        answers.clear();
        int count = adapter.getItemCount();
        answers.add(answer);
        for (int i = 0; i < count; i++) {
            Answer answer = new Answer();
            try {
                // Each entry is reformatted to the metadata's decimals, so "3" with 2 digits is
                // stored as "3.00".
                answer.setAnswerValue(numberFormat.format(AppUtil.convertStringToDouble(adapter.getData().get(i))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            answer.setAnswer(AppUtil.getCurrentDate(), "2", TAG_Value, "", input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
            answers.add(answer);
        }

        input.setAnswer(answers);
    }

}
