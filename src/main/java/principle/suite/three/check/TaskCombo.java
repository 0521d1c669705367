/*
 * Presents a dropdown of choices for a check and records the chosen one. execute adopts the
 * Input's stored answers, sets the lock and builds the view. initViews fills the spinner from the
 * system matrix entry whose id matches the Input's metadata, restores a saved selection by its
 * tag, and enables or disables the spinner. The item listener keeps the chosen description in
 * selectedEntity and its id in selectedId. validate writes the description into the answer, and
 * getAnswer stamps the Input's first entry with selectedId.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Choice;
import principle.suite.three.input.parsing.system_matrix.TaskCombos;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class TaskCombo implements CheckInterface, View.OnClickListener {

	private Context mContext;
    Activity activity;

    private ArrayAdapter<String> entityAdapter;
    private Spinner entitySpinner;

    private String selectedEntity;
    private String selectedId;
    private Answer answer;
    private Input input;
    /**
     * Spinner labels; index 0 is the placeholder, so label i+1 belongs to idData entry i.
     */
    private List<String> data;
    /**
     * Choice ids, parallel to data but without the placeholder.
     */
    private List<String> idData;


    Logger logger = LoggerFactory.getLogger(Alert.class);

    private boolean isLock;

    private ArrayList<Answer> answers;

    private CommonViewHandler viewHandler;

    public TaskCombo(Context context) {
		mContext = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
	}

	@Override
    public boolean validate() {

        // An empty selection fails only for a mandatory check, which also shows an alert.
        if (selectedEntity == null&& input.isMandatory()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.barcode_entity_select), mContext, 0);
            return false;
        } else {

            // With no new pick, the previously loaded answer value is kept.
            if (selectedEntity != null) {
                answer.setAnswerValue(selectedEntity);
            }
            // The list is rebuilt to hold exactly this one answer before it is stored on the
            // Input.
            answers.clear();
            answers.add(answer);
            input.setAnswer(answers);

            return true;
        }
    }

	@Override
	public void execute(Input input, LinearLayout parentView) {
        this.input = input;
        if (input.getAnswer().size() > 0) {
            answers = input.getAnswer();
            answer = input.getAnswer().get(0);
        } else {
            answers = new ArrayList<>();
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        View viewInExecute = getView();
        parentView.addView(viewInExecute);
    }

	@Override
	public ArrayList<Answer> getAnswer() {
        // Stamps the first stored entry with the current date, the selected choice id and the
        // check ids. The Input must hold at least one answer, and the id is null while the
        // placeholder is selected.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", selectedId,answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

		return input.getAnswer();
	}

	@Override
	public View getView() {
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_combo_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
		// Reference to layout widgets
        entitySpinner = (Spinner) view.findViewById(R.id.entitySpinner);
        initViews(input);

        return view;
	}

	private void initViews(Input input) {

        try {
            viewHandler.iniViews(input, isLock);

            // Cleared before the spinner is rebuilt so an earlier pick isn't carried over; the
            // listener sets it again when an item is selected.
            selectedEntity = null;

            initializeEntitySpinner(input.getMetaData());

            // With no saved value (null or the literal text "null"), the method returns before
            // restoring a selection and before the spinner's enabled state is set.
            if ((answer.getAnswerValue() == null)||(answer.getAnswerValue().equals("null")))
                return;

            setLock(input);
            setAnswer();

            if (isLock) {
                entitySpinner.setEnabled(false);
                entitySpinner.setClickable(false);
            } else {
                entitySpinner.setEnabled(true);
                entitySpinner.setClickable(true);
            }


        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }

	}

    private void initializeEntitySpinner(String metaData) {

        data = new ArrayList<String>();
        idData = new ArrayList<>();
        try {
            data.add(mContext.getString(R.string.please_select));

            // Only the first combo whose id matches metaData, ignoring case, contributes choices;
            // with no match, the spinner holds just the placeholder.
            List<TaskCombos> taskCombos = AppUtil.systemMatrix.getTaskCombos();

            for (int i = 0; i < taskCombos.size(); i++) {

                if (metaData.equalsIgnoreCase(taskCombos.get(i).getId())){
                    List<Choice> choices = taskCombos.get(i).getChoices();
                    for (int j = 0; j < choices.size(); j++){
                        idData.add(choices.get(j).getId());
                        data.add(choices.get(j).getDesc());
                    }
                    break;
                }

            }

        } catch (Exception e) {
            // A failure while reading the matrix keeps whatever entries were added before it.
            e.printStackTrace();
        }

        // Spinner click listener
        entitySpinner.setOnItemSelectedListener(entityListener);

        // An adapter is built only on the first call and reused afterwards.
        if (entityAdapter == null) {
            // Creating adapter for spinner
            entityAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_items_tc, android.R.id.text1, data) {

                @Override
                public View getView(int position, View convertView,
									ViewGroup parent) {
                    // Both overrides set each row's text explicitly from the item at that
                    // position.
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setText(getItem(position));
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView,
											ViewGroup parent) {

                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setText(getItem(position));
                    return v;
                }

            };
        }
        // attaching data adapter to spinner
        entitySpinner.setAdapter(entityAdapter);

    }

    private AdapterView.OnItemSelectedListener entityListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is the placeholder and means no selection. Position n maps to idData
            // entry n-1, so picking position 2 selects idData.get(1).
            selectedEntity = position == 0 ? null : (String) entityAdapter.getItem(position);

            if (position != 0) {
                selectedId = idData.get(position-1);
            } else {
                selectedId = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void minimize() {

    }

    @Override
    public void setLock(Input input) {

        // Locks a fixed check that already has stored answers, or any check after a signature; the
        // flag is never reset here.
        if (input.isFixed() && answers.size() > 0) {

            isLock = true;

        } else if (input.isSignaturePerformed()) {

            isLock = true;

        }

    }

    private void setAnswer() {
        try {

            if (answers.size() > 0) {

                // data holds an extra "please select" entry at index 0
                for (int i = 0; i < idData.size(); i++ ) {
                    // Matches the stored answer's tag against the choice ids, ignoring case, and
                    // selects the row one past that index to skip the placeholder.
                    if (idData.get(i).equalsIgnoreCase(answers.get(0).getTag())) {
                        entitySpinner.setSelection(i+1);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            logger.error("Entity Selection", "setAnswer() Exception: " + e.getMessage());
        }

    }

    @Override
    public void onClick(View v) {


        // Only a click on the view with id barcode_scan_check hides the keyboard.
        switch (v.getId()) {
            case R.id.barcode_scan_check:

                Utils.hideKeyboard(mContext, v);
                break;
        }
    }
}
