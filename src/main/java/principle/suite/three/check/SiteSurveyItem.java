/*
 * Shows one site-survey item as a count field and stores what the user types as the answer for
 * that item. execute reads the first saved answer and a comma-separated metadata string, fixes the
 * lock state, then builds the view. getView fills the field from the saved answer, or else from
 * the previous count. validate checks the typed count and writes it back into the Input.
 * getAnswer, which reads the Input's first answer, must come after a validate that returned true.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 *
 * Site-Level item check.
 *
 */
public class SiteSurveyItem implements CheckInterface, View.OnClickListener{

	private EditText text;
	private String itemDesc;
	private TextView itemName;
	private CommonViewHandler viewHandler;
	private LinearLayout middleLL;
	private LinearLayout textLL;
	/**
	 * Answers list handed to the Input on each successful validate; every call appends the same
	 * answer object.
	 */
	private ArrayList<Answer> answers;
	private Answer answer;
	private Context context;
	private Input input;
	private Activity activity;
	private boolean isLock;
	private String tAnswerValue;
	/**
	 * Set when the metadata lacks the id, description or count limit. The item then shows the text
	 * row instead of the count field and saves "No Items".
	 */
	private boolean noItemsFound;
	private String itemCountLimit;
	private String itemId;
	private String itemPreviousCount;

	public SiteSurveyItem(Context context) {
		this.context = context;
		answers = new ArrayList<Answer>();
		viewHandler = new CommonViewHandler();
		noItemsFound = false;
		tAnswerValue = "";
		itemId = "";
		itemDesc = "";
	}

	@Override
	public void execute(Input input, LinearLayout checkLayout) {
		this.input=input;
		
		// Only the first saved answer is used; with none, an empty Answer is edited instead.
		if(null!=input.getAnswer()&&input.getAnswer().size()>0){
			answer = input.getAnswer().get(0);

		}else{
			answer = new Answer();

		}
		// Metadata: id, description, ?, count limit, previous count
		String [] metaData = new String[0];
		// Index 2 is skipped. For "A1,Widget,x,10,4" this gives id "A1", description "Widget",
		// limit "10" and previous count "4". With fewer than four parts the lookup throws and the
		// item switches to "No Items" mode, though fields read before the throw keep their values.
		try {

			metaData = input.getMetaData().split(",");
			itemId = metaData[0];
			itemDesc = metaData[1];
			itemCountLimit = metaData[3];

		} catch (Exception e) {
			noItemsFound = true;
			e.printStackTrace();
		}

		try {

			// Read on its own so a four-part string still works; "A1,Widget,x,10" leaves the
			// previous count as "".
			itemPreviousCount = metaData[4];

		} catch (Exception e) {
			itemPreviousCount = "";
			e.printStackTrace();
		}

		// The answer must be set before setLock, which reads its value.
		viewHandler.setAnswer(answer);
		setLock(input);
		View view = getView();
		checkLayout.addView(view);
	}

	@Override
	public void setLock(Input input) {
		//Lock the input if the task is fixed with an answer or the Signature Check was performed.
		if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
			isLock = true;
		} else if (input.isSignaturePerformed()) {
			isLock = true;
		}

	}

	@Override
	public View getView() {
		activity = (Activity)context;
		//Assign the layout to the view
		View view= LayoutInflater.from(context).inflate( R.layout.site_survey_item, null);
		view.setOnClickListener(this);
		Utils.hideKeyboard(activity, view);
		viewHandler.onGetView(view);
		middleLL = (LinearLayout)view.findViewById(R.id.middleLayout);
		textLL = (LinearLayout)view.findViewById(R.id.text_llayout);
		text = (EditText) view.findViewById(R.id.text);
		// initViews runs before the previous count is applied, so a saved answer takes priority
		// over the previous count.
		initViews(input);

		itemName = (TextView) view.findViewById(R.id.item_name);
		itemName.setText(itemDesc);

		if (noItemsFound) {
			middleLL.setVisibility(View.GONE);
			textLL.setVisibility(View.VISIBLE);
			itemName.setText("");
			tAnswerValue = "No Items";

		} else {
			middleLL.setVisibility(View.VISIBLE);
			textLL.setVisibility(View.GONE);
			itemName.setText(itemDesc);
		}

		// The previous count is only a default, used when the field is still empty after
		// initViews.
		if (text.getText().toString().length() > 0) {

		} else {
			text.setText(itemPreviousCount);
		}

		return view;
	}

	public void setAnswer() {
		String value = answer.getAnswerValue();
		text.setText(value);
		// Puts the cursor after the last character.
		text.setSelection(value.length());
	}

	public void initViews(Input input) {
		try{
			viewHandler.iniViews(input, isLock);

			if(!(answer.getAnswerValue().equals(""))){

				text.setText( answer.getAnswerValue());
				text.setSelection(answer.getAnswerValue().length());
			}

			// Both branches load the saved answer into the field, replacing any text there; only
			// the enabled state differs.
			if(isLock){
				setAnswer();
				text.setEnabled(false);
			}else{
				setAnswer();
				text.setEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean validate() {
		boolean isValidated = false;
		// Unless in "No Items" mode or the field is empty, anything that does not parse as an int is
		// rejected here, before the later checks. That includes "3.5" and values beyond int range. The
		// field is cleared as well.
		try {

			// "-5" and "+5" pass this parse and go on to the later checks. "3.5" and "abc" stop
			// here.
			if (!noItemsFound && !text.getText().toString().trim().isEmpty())
				Integer.parseInt(text.getText().toString().trim());

		} catch(Exception e) {
			text.setText("");
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.survey_count_hi_limit_error), context, 0);
			return false;
		}

		if (!noItemsFound) {
			// With the parse above, a lone "." or any decimal value is already rejected before
			// these checks. Example with limit "10": "12" fails the limit test, "-3" fails the
			// negative test, "7" is stored.
			if (input.isMandatory() && (text.getText().toString().trim().isEmpty() || text.getText().toString().trim().equals("."))) {
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_answer), context, 0);

			} else if (text.getText().toString().trim().contains(".")) {
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.integer_error), context, 0);

			} else if (text.getText().toString().trim().contains("-")) {
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.negative_valuer_error), context, 0);

			} else if (!text.getText().toString().trim().isEmpty() && Integer.parseInt(text.getText().toString().trim()) > Integer.parseInt(itemCountLimit)) {
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.survey_count_limit_error) + " " + itemCountLimit, context, 0);

			} else {
				//Getting the changed or added answer's and update it to Answers object.
				isValidated = true;
				if (noItemsFound) {
					answer.setAnswerValue(tAnswerValue);

				} else {
					answer.setAnswerValue(text.getText().toString().trim());
				}

				answers.add(answer);
				input.setAnswer(answers);

			}

		} else {
			// In "No Items" mode no check is made and "No Items" is stored.
			isValidated = true;
			if (noItemsFound) {
				answer.setAnswerValue(tAnswerValue);

			} else {
				answer.setAnswerValue(text.getText().toString().trim());
			}

			answers.add(answer);
			input.setAnswer(answers);

		}

		return isValidated;
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		//Setting the answer, values & other values
		input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", itemId, answer.getNote(),  input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
		input.getAnswer().get(0).setToken(itemDesc);
		return input.getAnswer();

	}

	@Override
	public void minimize() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The root view is the click listener, so the keyboard is hidden only when the clicked
		// view carries this id.
		case R.id.currency_check:
			Utils.hideKeyboard(context, view);
			break;

		default:
			break;
		}
	}

}
