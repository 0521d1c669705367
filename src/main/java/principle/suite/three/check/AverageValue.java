/*
 * A check input that collects a list of numbers, shows their mean and stores the mean along with
 * each value as answers. execute must run first: it picks the input's saved answers or fresh ones,
 * sets the lock state, then inflates the view; getView wires the listeners and calls initViews,
 * which applies the metadata limits and restores saved values into the adapter. Adding or removing
 * a value updates the adapter and recomputes the mean through setResult. validate checks the entry
 * counts, then processAnswers rebuilds the answer list. The instance stays registered on EventBus
 * from construction until minimize or a successful validate, so OCR text can fill the entry field.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.adapters.AverageAdapter;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.listners.NumberInputFilter;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class AverageValue implements CheckInterface, View.OnClickListener {

    /**
     * The mean answer is tagged with trigger type "1" and each individual value with "2" (see
     * getAnswer and processAnswers).
     */
    public static final String TRIGGER_TYPE_AVERAGE = "1";
    public static final String TRIGGER_TYPE_INDIVIDUAL = "2";

    private final String TAG_MEAN = "Mean";
    private final String TAG_Value = "Value";
    private CommonViewHandler viewHandler;
    private AverageAdapter adapter;
    private ArrayList<Answer> answers;
    private Answer answer;
    private Context context;
    private EditText text;
    private TextView result;
    private View add;
    private ImageView remove, logoOCR;
    private RecyclerView list;
    private Input input;
    private Activity activity;
    private boolean isLock;
    /**
     * -1 means no limit is configured; the values come from metadata positions 0 (min) and 1
     * (max).
     */
    private int maxEntries = -1, minEntries = -1;
    /**
     * The US locale gives a dot as the decimal separator, and the constructor turns grouping off,
     * so with two fraction digits 1234.5 formats as "1234.50", not "1,234.50".
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    public AverageValue(Context context) {
        this.context = context;
        this.answers = new ArrayList<Answer>();
        this.viewHandler = new CommonViewHandler();
        this.adapter = new AverageAdapter();
        numberFormat.setGroupingUsed(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {


        // The context must be an Activity or this cast throws; the activity is needed later to
        // start the OCR camera.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.average_value_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        text = (EditText) view.findViewById(R.id.text);
        result = (TextView) view.findViewById(R.id.result);
        remove = (ImageView) view.findViewById(R.id.remove);
        remove.setOnClickListener(this);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        adapter.setItemListener(itemListener);
        add = view.findViewById(R.id.add);
        add.setOnClickListener(this);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        view.findViewById(R.id.show_list).setOnClickListener(this);
        // initViews reads the input field that only execute sets, so getView is meant to be called
        // from execute.
        initViews(input);
        return view;
    }

    @Override
    public void setLock(Input input) {
        // Locks when the input is fixed and already holds a non-empty value, or when a signature
        // has been performed. Neither branch resets isLock to false, and answer must already be
        // set, as execute does.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            this.isLock = true;
        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }

    }


    /**
     * Index 0 of answers is the stored mean, so the loop starts at 1 and puts only the saved
     * individual values back into the adapter.
     */
    public void setAnswer() {
        String value = answer.getAnswerValue();
        result.setText(value);
        for (int i = 1; i < answers.size(); i++) {
            adapter.add(answers.get(i).getAnswerValue());
        }
        adapter.notifyDataSetChanged();
    }


    public void initViews(Input input) {
        try {
            // Everything sits in one try, so an exception in the metadata or answer restore skips
            // the enabling and disabling of the controls below.
            viewHandler.iniViews(input, this.isLock);
            setMetaData(input.getMetaData());
            setAnswer();
            if (this.isLock) {
                add.setClickable(false);
                text.setEnabled(false);
                remove.setEnabled(false);
            } else {
                text.setEnabled(true);
                add.setClickable(true);
                remove.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The metadata is comma-separated: [0] minimum entries, [1] maximum entries, [2] decimal
     * places and [3] "1" to allow decimals. For example "2,5,3,1" gives min 2, max 5, three
     * fraction digits and decimals allowed. A missing index throws inside the try, so every later
     * field keeps its default.
     */
    private void setMetaData(String metadata) {

        boolean decimal = false;
        String decimalAllow = "";
        int decimalLimit = 2;
        if (input.getMetaData() != null && !metadata.equalsIgnoreCase("")) {
            String[] meta = getMetaData(metadata);
            try {
                maxEntries = getMaxValue();
                minEntries = getMinValue();
                decimal = meta[3].equalsIgnoreCase("1");
                decimalAllow = meta[2];
                // An empty position 2 falls back to two fraction digits, and a non-numeric one
                // throws here with decimalAllow already assigned.
                decimalLimit = meta[2].equals("") ? 2 : Integer.parseInt(meta[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        InputFilter decimalFilter = new NumberInputFilter(decimal, decimalAllow);
        text.setFilters(new InputFilter[]{decimalFilter});
        // Setting the minimum and maximum fraction digits to the same value forces a fixed count,
        // so with a limit of 2 the value 3 shows as "3.00".
        numberFormat.setMaximumFractionDigits(decimalLimit);
        numberFormat.setMinimumFractionDigits(decimalLimit);
    }

    private String[] getMetaData(String metaData) {
        return metaData.split(",");
    }

    /**
     * A missing index or a non-integer text leaves -1, meaning no minimum.
     */
    private int getMinValue() {
        String metaData = input.getMetaData();
        String[] meta = getMetaData(metaData);
        int min = -1;

        try {
            min = Integer.parseInt(meta[0]);
        } catch (Exception e) {
            // no minimum configured
        }
        return min;
    }

    /**
     * A missing index or a non-integer text leaves -1, meaning no maximum.
     */
    private int getMaxValue() {
        String metaData = input.getMetaData();
        String[] meta = getMetaData(metaData);
        int max = -1;

        try {
            max = Integer.parseInt(meta[1]);
        } catch (Exception e) {
            // no maximum configured
        }
        return max;
    }

    /**
     * Despite the variable name, this returns true when the minimum is met. Minimums below 2 are
     * raised to 2, so with minEntries 3 and two values it returns false.
     */
    private boolean hasMinValue() {
        boolean fail = false;
        try {
            int count = adapter.getItemCount();
            int min = minEntries < 2 ? 2 : minEntries;
            fail = count >= min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fail;
    }

    /**
     * Returns true once the count equals the cap, and a cap of 0 or 1 becomes 2. Because add
     * checks this before each insert, with a max of 5 the sixth value is refused.
     */
    private boolean hasMaxValue() {
        boolean fail = false;
        try {
            int count = adapter.getItemCount();
            int max = maxEntries == 1 || maxEntries == 0 ? 2 : maxEntries;
            fail = count == max;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fail;
    }


    @Override
    public boolean validate() {
        if (input.isMandatory() && adapter.getItemCount() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_min_avg_value, minEntries < 2 ? 2 : minEntries), context, 0);
        } else if (adapter.getItemCount() == 1) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_min_avg_value, minEntries < 2 ? 2 : minEntries), context, 0);
        } else if (input.isMandatory() && minEntries != -1 && !hasMinValue()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_min_avg_value, minEntries < 2 ? 2 : minEntries), context, 0);
        } else {
            processAnswers();
            EventBus.getDefault().unregister(this);
            return true;
        }
        return false;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        // The input's own answer list is reused, with its first entry as the mean answer;
        // otherwise both are created fresh.
        if (input.getAnswer().size() > 0) {
            answers = input.getAnswer();
            answer = input.getAnswer().get(0);
        } else {
            answers = new ArrayList<Answer>();
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the input's first answer with the mean tag and trigger type. get(0) throws if the
        // input has no answers, for example on a fresh input before validate has filled them.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), TRIGGER_TYPE_AVERAGE, TAG_MEAN,
                answer.getNote(), input.getCheckId(),
                input.getBuildNo(),input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remove:
                remove();
                break;
            case R.id.add:
                try {
                    add();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.average_value_check:
                Utils.hideKeyboard(context, view);
                break;
            case R.id.show_list:
                // Toggles between the mean and the list of values, and hides the remove button
                // when returning to the mean.
                if (result.getVisibility() == View.VISIBLE) {
                    result.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    list.setVisibility(View.GONE);
                    result.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.logo_ocr:
                // Sets the shared OCR flag so that onEvent accepts recognised text only for this
                // widget.
                AppUtil.ocrRunningEvent = AVERAGEVALUE;
                ActivityUtils.startCameraForOCR(activity);
                break;
        }
    }

    /**
     * Rejects an empty entry or a lone dot. At the cap it shows the max error and clears the
     * field. Otherwise the raw text goes into the adapter, and formatting happens later in
     * setResult and processAnswers. Setting the first value as the answer is then overwritten by
     * the mean in setResult.
     */
    private void add() throws Exception {
        String amount = text.getText().toString();
        if (amount.equals("") || amount.trim().equals(".")) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_answer),
                    context, 0);
            return;
        } else if (maxEntries != -1 && hasMaxValue()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_max_avg_value, maxEntries), context, 0);
            text.getText().clear();
        } else {
            if (adapter.getItemCount() == 0) {
                answer.setAnswerValue(numberFormat.format(AppUtil.convertStringToDouble(amount)));
            }
            adapter.add(amount);
            setResult();
            text.getText().clear();

        }

    }

    /**
     * An entry that fails to parse is left out of the total but still counted in the divisor. For
     * example "2" and "4" give 6 / 2 = 3.0.
     */
    private double calcAverage() {
        double total = 0.0;
        for (String amount : adapter.getData()) {
            try {
                total += AppUtil.convertStringToDouble(amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        double result = 0.0;
        try {
            result = total / AppUtil.convertStringToDouble(String.valueOf(adapter.getItemCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setResult() {
        // With no items left there is no mean, so the answer is emptied rather than set to NaN.
        String mean = adapter.getItemCount() == 0 ? "" : numberFormat.format(calcAverage());
        answer.setAnswerValue(mean);
        result.setText(mean);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the row the adapter marks as selected, clears the selection to -1 and hides the
     * button, then recomputes the mean.
     */
    public void remove() {
        adapter.getData().remove(adapter.getSelectedPosition());
        adapter.setSelectedPosition(-1);
        remove.setVisibility(View.INVISIBLE);
        setResult();

    }

    /**
     * Rebuilds the list with the mean answer at index 0 followed by one formatted answer per
     * entry. answers may be the input's own list, so clearing it also empties that list until
     * setAnswer runs.
     */
    private void processAnswers() {
        answers.clear();
        int count = adapter.getItemCount();
        answers.add(answer);
        for (int i = 0; i < count; i++) {
            Answer a = new Answer();
            try {
                a.setAnswerValue(numberFormat.format(AppUtil.convertStringToDouble(adapter.getData().get(i))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            a.setAnswer(AppUtil.getCurrentDate(), TRIGGER_TYPE_INDIVIDUAL, TAG_Value,
                    "", input.getCheckId(), input.getBuildNo(),input.getCheckTypeId());
            answers.add(a);
        }
        input.setAnswer(answers);
    }

    /**
     * Tapping a row shows the remove button only when the input is not locked.
     */
    private AverageAdapter.OnItemClick itemListener = new AverageAdapter.OnItemClick() {
        @Override
        public void onItemClick(int id) {
            Utils.print("avg position: " + id);
            if (!isLock) {
                remove.setVisibility(View.VISIBLE);
            }
        }
    };

    private static final String AVERAGEVALUE = "AVERAGEVALUE_EVENT";

    /**
     * Receives every posted object but acts only on strings that AppUtil.matchEventText rejects,
     * and only while the OCR flag names this widget. The null check on text covers events that
     * arrive before the view is inflated.
     */
    @Subscribe
    public void onEvent(Object object) {
        if (object instanceof String) {
            String data = (String) object;
            if (!AppUtil.matchEventText(data.trim())) {
                if (AppUtil.ocrRunningEvent.equalsIgnoreCase(AVERAGEVALUE)) {
                    try {
                        if (text != null) {
                            text.setText(data.trim());
                            text.setSelection(data.trim().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
