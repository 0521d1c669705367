/*
 * Shows one product component's name with a text field where its weight is entered, and saves what
 * is typed as the check's answer. execute takes the 1-based component index from the input and
 * reuses or creates the answer. getView inflates the layout and fills the name and any earlier
 * value, disabling the field when locked. validate rejects an empty mandatory entry, otherwise
 * writing "name (value)" and the raw value into the answer.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ProductComponentWeight implements CheckInterface, View.OnClickListener {

	public static final String PRIMARY = "1";
	public static final String SUBSIDIARY = "2";
	public static final String TAG_P_TARGET = "{Component.Target}";
	public static final String TAG_P_MAX = "{Component.Max}";
	public static final String TAG_P_MIN = "{Component.Min}";
	public static final String TAG_PRODUCT_MAX = "{Component.ProdMax}";
	public static final String TAG_PRODUCT_MIN = "{Component.ProdMin}";
	public static final String TRIGGER_TYPE_TOTAL = "1";
	public static final String TRIGGER_TYPE_COMPONENT = "2";
	private Context context;
	private Activity activity;
	private Answer answer;
	private ArrayList<Answer> answers;
	private EditText text;
	private Input input;
	private TextView component_name;
	private CommonViewHandler viewHandler;
	private NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
	private boolean isLock;
	private int productComponentIndex;

	public ProductComponentWeight(Context context) {
		this.context = context;
		answers = new ArrayList<Answer>();
		viewHandler = new CommonViewHandler();
		nf.setGroupingUsed(false);
	}

	@Override
	public View getView() {
		activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.component_average_value_layout, null);
		view.setOnClickListener(this);
		Utils.hideKeyboard(activity, view);
		viewHandler.onGetView(view);
		text = (EditText) view.findViewById(R.id.text);
		component_name = (TextView) view.findViewById(R.id.component_name);
		initViews(input);
		return view;
	}

	@Override
	public void setLock(Input input) {
		if (input.isFixed() && !answer.getAnswerValue().equals("")) {
			isLock = true;
		} else {
			if (input.isSignaturePerformed()) {
				isLock = true;
			}
		}
	}

	public void setAnswer() {
		// Restores the raw value saved earlier, not the "name (value)" display text.
		String componentInputValue = answer.getComponentInputValue();
		text.setText(componentInputValue);

	}

	public void initViews(Input input) {
		try {
			viewHandler.iniViews(input, isLock);
			// The name comes from the updated product matrix, so the label follows whatever
			// AppUtil currently holds.
			String productComponentName = getProductComponentName(AppUtil
					.getUpdatedProductPSI());
			component_name.setText(productComponentName);
			setAnswer();
			if (isLock) {
				text.setEnabled(false);
			} else {
				text.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: productComponentIndex 0 reads productComponentActiveIndexes[0], say 2, and returns
	 * description 2. Any failure, such as a null product or an index out of range, gives an empty
	 * name.
	 */
	private String getProductComponentName(Product productDto) {
		String productComponentName = "";
		try {
			int index = AppUtil.productComponentActiveIndexes
					.get(productComponentIndex).intValue();
			productComponentName = (String) productDto.getComponents()
					.getDescriptionArray().get(index);
		} catch (Exception e) {
			productComponentName = "";
		}
		return productComponentName;
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		if (input.isMandatory() && text.getText().toString().trim().length() == 0) {
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
					context.getString(R.string.comp_check_validate_msg), context, 0);
		} else {
			flag = true;
			processAnswers();
		}
		return flag;
	}

	@Override
	public void execute(Input input, LinearLayout linearLayout) {
		// The input's index is 1-based; the stored index is 0-based, to match
		// productComponentActiveIndexes.
		productComponentIndex = input.getProductComponentIndex() - 1;
		this.input = input;
		if (input.getAnswer().size() > 0) {
			// Here the input's own list is reused, so processAnswers clears and refills that same
			// list.
			this.answers = input.getAnswer();
			answer = input.getAnswer().get(0);
		} else {
			this.answers = new ArrayList<Answer>();
			answer = new Answer();
		}
		viewHandler.setAnswer(answer);
		setLock(input);
		View view = getView();
		linearLayout.addView(view);
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		String timeStamp = AppUtil.getCurrentDate();
		// Assumes the input holds at least one answer; "2" is the answer type passed with the note
		// and check ids.
		input.getAnswer()
				.get(0)
				.setAnswer(timeStamp, "2", "", answer.getNote(),
						 input.getCheckId(),
						input.getBuildNo(), input.getCheckTypeId());
		return input.getAnswer();
	}

	@Override
	public void onClick(View v) {
		// Only a click on average_value_check does anything, and that just hides the keyboard.
		switch (v.getId()) {

		case R.id.average_value_check:
			Utils.hideKeyboard(context, v);
			break;
		}

	}

	private void processAnswers() {
		answers.clear();
		// Example: component "Sugar" and input "12.5" give the answer value "Sugar (12.5)" and the
		// component value "12.5".
		answer.setAnswerValue(component_name.getText().toString() + " ("
				+ text.getText().toString() + ")");
		answer.setComponentInputValue(text.getText().toString());
		answers.add(answer);
		input.setAnswer(answers);
	}

	@Override
	public void minimize() {
	}

}
