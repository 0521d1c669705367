/*
 * Shows one checkbox for each comma-separated option in the input's metadata, lets the user tick
 * several, and turns the ticked ones into a list of answers on the input. execute binds the Input,
 * restores any saved answers, decides the lock and attaches the view built by getView. getView
 * creates the checkboxes and then calls initViews, which ticks the saved answers and locks the
 * boxes when needed. While the user ticks boxes, onCheckedChanged keeps the stringAnswer array in
 * step with each box by its id. validate later reads the boxes again and rebuilds the answers, and
 * getAnswer stamps each stored answer before returning them.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ComboAllowMultipleAnswers implements CheckInterface,
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	List<String> stringList;
	Activity activity;
	private Input input;
	private boolean isLock;
	private Answer answer;
	/**
	 * One slot per option, indexed by checkbox id; a slot holds the option text when that box is
	 * ticked and null otherwise.
	 */
	private String[] stringAnswer;
	private String note;
	private CommonViewHandler viewHandler;
	private ArrayList<Answer> answers;
	CheckBox chk_box;
	/**
	 * Checkboxes in creation order; position and id coincide because getView gives the i-th box id
	 * i.
	 */
	private ArrayList<CheckBox> chkbox_arr = new ArrayList<CheckBox>();
	String[] mData;
	private EditText other_edittext;
	
	int k = 0;


	public ComboAllowMultipleAnswers(Context mContext) {
		context = mContext;
		answers = new ArrayList<Answer>();
		viewHandler = new CommonViewHandler();
	}

	@Override
	public boolean validate() {
		boolean isComboValidate = true;
		// A mandatory input with no filled slot fails, shows the dialog and writes nothing to the
		// input.
		if ((input.isMandatory() && checkArrayValues() == 0)) {
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
					context.getString(R.string.combo_value), context, 0);
			isComboValidate = false;
		} else {
			note = answer.getNote();
			answers.clear();
			// getting the values of checked checkboxes
			stringAnswer = new String[stringList.size()];
			for (int i = 0; i < chkbox_arr.size(); i++) {
				if (chkbox_arr.get(i).isChecked())
					stringAnswer[chkbox_arr.get(i).getId()] = chkbox_arr.get(i)
							.getText().toString();
				else
					stringAnswer[chkbox_arr.get(i).getId()] = null;
			}
			// getting the checkboxes values for answer in answer class
			for (int j = 0; j < stringAnswer.length; j++) {
				if (stringAnswer[j] != null && !stringAnswer[j].equals("")) {
					answer = new Answer();
					answer.setAnswerValue(stringAnswer[j]);
					answer.setPositionOfCheckBoxCombo(j);
					answers.add(answer);
				}
			}

			input.setAnswer(answers);
		}

		return isComboValidate;
	}

	private int checkArrayValues() {
		for (int i = 0; i < stringAnswer.length; i++) {
			if (stringAnswer[i] != null) {
				k++;
			}
		}
		return k;
	}

	@Override
	public void execute(Input input, LinearLayout linearLayout) {
		this.input = input;
		// Reuses the stored list so earlier answers survive; its first entry supplies the note and
		// the common-view state.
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
		
		// Every stored answer gets the same date, note and identifiers; input must already hold at
		// least answers.size() entries.
		for(int i= 0 ; i < answers.size() ;i++){
			input.getAnswer()
					.get(i)
					.setAnswer(AppUtil.getCurrentDate(),
							(1 + ""), "Opt", note, input.getCheckId(), input.getBuildNo(),input.getCheckTypeId());
		}
		
		return input.getAnswer();
	}

	@Override
	public View getView() {
		// The context must be an Activity, both for this cast and for hiding the keyboard.
		activity = (Activity) context;
		String[] data = input.getMetaData().split(",");

		stringList = new ArrayList<String>(Arrays.asList(data));
		// The first comma-separated item is dropped and only the rest become checkboxes, so
		// metadata a,Red,Blue gives two boxes.
		stringList.remove(0);
		stringAnswer = new String[stringList.size()];
		View customView = LayoutInflater.from(context).inflate(
				R.layout.combo_allow_multiple_answers, null);
		Utils.hideKeyboard(activity, customView);
		viewHandler.onGetView(customView);
		LinearLayout ll = (LinearLayout) customView
				.findViewById(R.id.combo_container_multiple_answers);
		for (int i = 0; i < stringList.size(); i++) {
			chk_box = new CheckBox(context);
			// The id is the option index, which onCheckedChanged and validate use to address
			// stringAnswer.
			chk_box.setId(i);
			chk_box.setButtonDrawable(ActivityCompat.getDrawable(context, R.drawable.checkbox_selector));
			ll.addView(chk_box);
			chk_box.setText(stringList.get(i));
			chkbox_arr.add(chk_box);
		}
		// Listeners are attached before initViews, so ticking saved answers in setAnswer also runs
		// onCheckedChanged.
		for (int i = 0; i < chkbox_arr.size(); i++) {
			chkbox_arr.get(i).setOnCheckedChangeListener(this);
		}
		other_edittext = (EditText) customView.findViewById(R.id.other_edittext);

		initViews();
		return customView;
	}

	private void setCheckBoxPositions() {
		if(answers.size() > 0){
			for (int i = 0; i < answers.size(); i++) {
				stringAnswer[answers.get(i).getPositionOfCheckBoxCombo()] = 
						answers.get(i).getAnswerValue();
			}	
		}
		
	}

	public void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * this method initializes the common views, checks the boxes
	 * of the stored answers and locks the check boxes if needed
	 */
	public void initViews() {
		// Any exception while restoring the state is logged, and getView still returns the view.
		try {
			viewHandler.iniViews(input, isLock);
			if (isLock) {
				setAnswer();
				lockCheckBox();
			} else {
				setAnswer();
			}
		} catch (Exception e) {
			Log.e("YesNo", "Exception: " + e.getMessage());
		}
	}

	/**
	 * this method locked the checkboxes
	 */
	private void lockCheckBox() {
		for (int i = 0; i < chkbox_arr.size(); i++) {
			chkbox_arr.get(i).setClickable(false);
		}
	}

	/**
	 * this method checks the check boxes according to the answers
	 */
	public void setAnswer() {
		int checkBoxPos = 0;
		if(answers.size() > 0){
			for(int i = 0 ; i< answers.size(); i++){
				// Saved answers are matched to boxes by text, ignoring case, not by their stored
				// position; every box whose text matches is ticked.
				if (answers.get(i).getAnswerValue() != null && !answers.get(i).getAnswerValue().equals("")) {
					checkBoxPos = answers.get(i).getPositionOfCheckBoxCombo();
					for (int j = 0; j < chkbox_arr.size(); j++) {
						if (chkbox_arr
								.get(j)
								.getText()
								.toString()
								.equalsIgnoreCase(
										answers.get(i).getAnswerValue())) {
							chkbox_arr.get(j).setChecked(true);
							stringAnswer[j] = chkbox_arr.get(j).getText().toString();
						}
					}
				}
			}
		}
		

	}

	@Override
	public void setLock(Input input) {
		// isLock is only ever set to true here, so a later call never unlocks this instance.
		if (input.isFixed() && answers.size() > 0) {
			isLock = true;
		} else if (input.isSignaturePerformed()) {
			isLock = true;
		}
	}

	@Override
	public void minimize() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i("", "onCheckedChanged: ");
		if(isChecked){
			int pos = buttonView.getId();
			stringAnswer[pos] = buttonView.getText().toString();
		}else{
			// Unticking clears the slot, so the mandatory check and validate skip this option.
			int pos = buttonView.getId();
			stringAnswer[pos] = null;
		}
		
		
	}

	}
