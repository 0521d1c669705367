/*
 * Shows up to six fixed buttons labelled from the input's metadata and records the one the user
 * picks as a single answer. execute binds the Input, takes the first stored answer or a new one,
 * decides the lock and attaches the view from getView. getView labels and reveals one button per
 * value and preselects either the stored answer or a marked default. It then calls initViews,
 * which enables or disables all six buttons together. onClick stores the pressed button's text,
 * moves the highlight and triggers auto-advance; validate pushes the answer into the input, and
 * getAnswer stamps it with the date and identifiers.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * this class handles the Combo List Buttons checkType functionality
 * 
 */
public class ComboListButtons implements CheckInterface, View.OnClickListener {

	private Context context;
	/**
	 * Button labels in order, taken from the metadata with its first item removed; only the first
	 * six get a button.
	 */
	List<String> btnValues;
	Activity activity;
	Logger logger = LoggerFactory.getLogger(Alert.class);
	private Input input;
	private boolean isLock;
	/**
	 * The single selected answer, shared by getView, onClick, validate and getAnswer; an empty
	 * value means nothing is chosen yet.
	 */
	private Answer answer;
	private ArrayList<Answer> answers;
	private CommonViewHandler viewHandler;
	private Button first, scnd, thrd, forth, fifith, sixth;
	private LinearLayout row1;
	/**
	 * Only made visible once a fourth value exists.
	 */
	private View row2;

	/**
	 * This constructor initializes context.
	 * 
	 * @param context
	 *            This is the hosting activity context.
	 */
	public ComboListButtons(Context context) {
		this.context = context;
		// Collects what validate appends before the list is set on the input.
		answers = new ArrayList<Answer>();
		viewHandler = new CommonViewHandler();		
	}

	@Override
	public boolean validate() {
		boolean isComboValidate = true;
		// An empty value on a mandatory input shows the dialog and leaves the input unchanged;
		// otherwise the current answer is appended to answers and the list is stored.
		if (input.isMandatory() && answer.getAnswerValue().equals("")) {
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
					context.getString(R.string.combo_value), context, 0);
			isComboValidate = false;
		} else {
			answers.add(answer);
			input.setAnswer(answers);
		}

		return isComboValidate;
	}

	@Override
	public void execute(Input input, LinearLayout linearLayout) {
		this.input = input;
		if (input.getAnswer().size() > 0) {
			answer = input.getAnswer().get(0);
		} else {
			answer = new Answer();
		}
		viewHandler.setAnswer(answer);
		setLock(input);
		linearLayout.addView(getView());
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		// Only the first stored answer is stamped, so input must already hold an answer, either
		// from validate or from what execute restored.
		input.getAnswer()
				.get(0)
				.setAnswer(AppUtil.getCurrentDate(), (1 + ""), "Opt", answer.getNote(), input.getCheckId(), input.getBuildNo(),input.getCheckTypeId());
		return input.getAnswer();
	}

	@Override
	public View getView() {
		// The context must be an Activity, both for this cast and for hiding the keyboard.
		activity = (Activity) context;
		View customView = LayoutInflater.from(context).inflate(
				R.layout.combo_list_buttons, null);
		Utils.hideKeyboard(activity, customView);
		viewHandler.onGetView(customView);
		first = (Button) customView.findViewById(R.id.frst_btn);
		first.setOnClickListener(this);
		scnd = (Button) customView.findViewById(R.id.scnd_btn);
		scnd.setOnClickListener(this);
		thrd = (Button) customView.findViewById(R.id.thrd_btn);
		thrd.setOnClickListener(this);
		forth = (Button) customView.findViewById(R.id.forth_btn);
		forth.setOnClickListener(this);
		fifith = (Button) customView.findViewById(R.id.fifith_btn);
		fifith.setOnClickListener(this);
		sixth = (Button) customView.findViewById(R.id.sixth_btn);
		sixth.setOnClickListener(this);
		row1 = (LinearLayout) customView.findViewById(R.id.row1);
		row2 = (View) customView.findViewById(R.id.row2);

		// Example: metadata x,Yes,No,Maybe drops the first item and leaves three values, so
		// buttons one to three are revealed and labelled while the rest keep the visibility set by
		// the layout.
		String[] data = input.getMetaData().split(",");
		btnValues = new ArrayList<String>(Arrays.asList(data));
		btnValues.remove(0);
		for (int i = 0; i < btnValues.size(); i++) {
			if (i == 0) {
				first.setVisibility(View.VISIBLE);
				// With no answer yet, a value for which Utils.containAsterik is true becomes the
				// preselected answer and its button is highlighted; with an answer, the button
				// whose Utils.replaceAsterik text equals it is highlighted. The same rule repeats
				// for each index below.
				if (answer.getAnswerValue().equals("")) {					
					if(Utils.containAsterik(btnValues.get(i))){
					setHighLight(R.id.frst_btn);	
					answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));
					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {
					setHighLight(R.id.frst_btn);					
				}
				// Labels pass through Utils.replaceAsterik, so onClick and setAnswer compare
				// against that text rather than the raw metadata value.
				first.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
			if (i == 1) {
				scnd.setVisibility(View.VISIBLE);
				if (answer.getAnswerValue().equals("")) {
					if(Utils.containAsterik(btnValues.get(i))){
					setHighLight(R.id.scnd_btn);	
					answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));
					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {					
						setHighLight(R.id.scnd_btn);				
				}
				scnd.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
			if (i == 2) {
				thrd.setVisibility(View.VISIBLE);
				if (answer.getAnswerValue().equals("")) {
					if(Utils.containAsterik(btnValues.get(i))){
					setHighLight(R.id.thrd_btn);
					answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));
					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {
						setHighLight(R.id.thrd_btn);				
				}
				thrd.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
			if (i == 3) {
				// if forth button appear so distribute the space so that height
				// of all the buttons will be fit to the layout height
				// 1. set the row1 height as 0
				// 2. set the row1 weight to 1
				setRow1Params();
				// The second row appears only from the fourth value on; values past the sixth get
				// no button at all.
				row2.setVisibility(View.VISIBLE);
				forth.setVisibility(View.VISIBLE);
				if (answer.getAnswerValue().equals("")) {
					if(Utils.containAsterik(btnValues.get(i))){
					setHighLight(R.id.forth_btn);
					answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));
					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {
						setHighLight(R.id.forth_btn);					
				}
				forth.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
			if (i == 4) {
				fifith.setVisibility(View.VISIBLE);
				if (answer.getAnswerValue().equals("")) {
					if(Utils.containAsterik(btnValues.get(i))){
						setHighLight(R.id.fifith_btn);
						answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));

					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {					
						setHighLight(R.id.fifith_btn);
					}			
				fifith.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
			if (i == 5) {
				sixth.setVisibility(View.VISIBLE);
				if (answer.getAnswerValue().equals("")) {					
					if(Utils.containAsterik(btnValues.get(i))){
						setHighLight(R.id.sixth_btn);
						answer.setAnswerValue(Utils.replaceAsterik(btnValues.get(i)));
					}
				} else if (answer.getAnswerValue().equals(Utils.replaceAsterik(btnValues.get(i)))) {					
						setHighLight(R.id.sixth_btn);					
				}
				sixth.setText(Utils.replaceAsterik(btnValues.get(i)));
			}
		}
		// Runs after every label is set, so the lock applies to the final buttons.
		initViews(input);
		return customView;
	}

	/**
	 * this method initializes the common views and enables or
	 * disables the buttons according to the lock state
 	 * @param input
	 */
	private void initViews(Input input) {
		try {
			// All six buttons follow the lock, including any left hidden; exceptions are logged
			// and getView still returns the built view.
			viewHandler.iniViews(input, isLock);
			if (isLock) {
				first.setEnabled(false);
				scnd.setEnabled(false);
				thrd.setEnabled(false);
				forth.setEnabled(false);
				fifith.setEnabled(false);
				sixth.setEnabled(false);
			} else {
				first.setEnabled(true);
				scnd.setEnabled(true);
				thrd.setEnabled(true);
				forth.setEnabled(true);
				fifith.setEnabled(true);
				sixth.setEnabled(true);
			}
		} catch (Exception e) {
			Log.e("YesNo", "Exception: " + e.getMessage());
		}
	}

	private void setRow1Params() {
		// The cast requires row1 to carry LinearLayout parameters; zero height with weight 1 makes
		// it share the height with the other row instead of keeping its own.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row1
				.getLayoutParams();
		params.height = 0;
		params.weight = 1.0f;
		row1.setLayoutParams(params);

	}

	@Override
	public void setLock(Input input) {
		// A fixed input locks only once it has a value, while a performed signature locks in any
		// case; isLock is never cleared here.
		if (input.isFixed() && !answer.getAnswerValue().equals("")) {
			isLock = true;
		} else if (input.isSignaturePerformed()) {
			isLock = true;
		}
	}

	@Override
	public void onClick(View view) {
		// A view id outside the six buttons leaves the answer untouched but still reaches the
		// auto-advance call.
		switch (view.getId()) {
		case R.id.frst_btn:
			answer.setAnswerValue(first.getText().toString());
			setHighLight(R.id.frst_btn);
			break;
		case R.id.scnd_btn:
			answer.setAnswerValue(scnd.getText().toString());
			setHighLight(R.id.scnd_btn);
			break;
		case R.id.thrd_btn:
			answer.setAnswerValue(thrd.getText().toString());
			setHighLight(R.id.thrd_btn);
			break;
		case R.id.forth_btn:
			answer.setAnswerValue(forth.getText().toString());
			setHighLight(R.id.forth_btn);
			break;
		case R.id.fifith_btn:
			answer.setAnswerValue(fifith.getText().toString());
			setHighLight(R.id.fifith_btn);
			break;
		case R.id.sixth_btn:
			answer.setAnswerValue(sixth.getText().toString());
			setHighLight(R.id.sixth_btn);
			break;

		default:
			break;
		}
		
		// Runs after the answer is stored and highlighted, so the advance sees the new selection.
		AppUtil.proceedWithAutoAdvance();
	}

	/**
	 * this method highlights the button matching the answer
	 */
	public void setAnswer() {
		String answerText = answer.getAnswerValue();
		// Buttons are checked in order and only the first whose text equals the answer exactly is
		// highlighted; a null or unmatched answer leaves every background unchanged.
		if (answerText != null) {
			if (answerText.equals(first.getText().toString())) {
				setHighLight(R.id.frst_btn);
			} else if (answerText.equals(scnd.getText().toString())) {
				setHighLight(R.id.scnd_btn);
			} else if (answerText.equals(thrd.getText().toString())) {
				setHighLight(R.id.thrd_btn);
			} else if (answerText.equals(forth.getText().toString())) {
				setHighLight(R.id.forth_btn);
			} else if (answerText.equals(fifith.getText().toString())) {
				setHighLight(R.id.fifith_btn);
			} else if (answerText.equals(sixth.getText().toString())) {
				setHighLight(R.id.sixth_btn);
			}
		}
	}

	@Override
	public void minimize() {

	}

	/**
	 * Exactly one button receives the heighlight drawable and the other five get un_heighlight; an
	 * id matching none of them changes nothing.
	 */
	public void setHighLight(int id) {
		if (id == R.id.frst_btn) {
			first.setBackgroundResource(R.drawable.heighlight);
			scnd.setBackgroundResource(R.drawable.un_heighlight);
			thrd.setBackgroundResource(R.drawable.un_heighlight);
			forth.setBackgroundResource(R.drawable.un_heighlight);
			fifith.setBackgroundResource(R.drawable.un_heighlight);
			sixth.setBackgroundResource(R.drawable.un_heighlight);
		}
		if (id == R.id.scnd_btn) {
			first.setBackgroundResource(R.drawable.un_heighlight);
			scnd.setBackgroundResource(R.drawable.heighlight);
			thrd.setBackgroundResource(R.drawable.un_heighlight);
			forth.setBackgroundResource(R.drawable.un_heighlight);
			fifith.setBackgroundResource(R.drawable.un_heighlight);
			sixth.setBackgroundResource(R.drawable.un_heighlight);
		}
		if (id == R.id.thrd_btn) {
			first.setBackgroundResource(R.drawable.un_heighlight);
			scnd.setBackgroundResource(R.drawable.un_heighlight);
			thrd.setBackgroundResource(R.drawable.heighlight);
			forth.setBackgroundResource(R.drawable.un_heighlight);
			fifith.setBackgroundResource(R.drawable.un_heighlight);
			sixth.setBackgroundResource(R.drawable.un_heighlight);
		}
		if (id == R.id.forth_btn) {
			first.setBackgroundResource(R.drawable.un_heighlight);
			scnd.setBackgroundResource(R.drawable.un_heighlight);
			thrd.setBackgroundResource(R.drawable.un_heighlight);
			forth.setBackgroundResource(R.drawable.heighlight);
			fifith.setBackgroundResource(R.drawable.un_heighlight);
			sixth.setBackgroundResource(R.drawable.un_heighlight);

		}
		if (id == R.id.fifith_btn) {
			first.setBackgroundResource(R.drawable.un_heighlight);
			scnd.setBackgroundResource(R.drawable.un_heighlight);
			thrd.setBackgroundResource(R.drawable.un_heighlight);
			forth.setBackgroundResource(R.drawable.un_heighlight);
			fifith.setBackgroundResource(R.drawable.heighlight);
			sixth.setBackgroundResource(R.drawable.un_heighlight);
		}
		if (id == R.id.sixth_btn) {
			first.setBackgroundResource(R.drawable.un_heighlight);
			scnd.setBackgroundResource(R.drawable.un_heighlight);
			thrd.setBackgroundResource(R.drawable.un_heighlight);
			forth.setBackgroundResource(R.drawable.un_heighlight);
			fifith.setBackgroundResource(R.drawable.un_heighlight);
			sixth.setBackgroundResource(R.drawable.heighlight);
		}

	}

}
