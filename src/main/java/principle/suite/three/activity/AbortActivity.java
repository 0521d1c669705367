package principle.suite.three.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;

/**
 * Activity to get abort reason from user.
 */
public class AbortActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Logs onCreate, click and result steps for this screen.
   */
  static final Logger logger = LoggerFactory.getLogger(AbortActivity.class);

  public static final String TASK_TEMPLATE_NAME = "task_template_name";
  public static final String ABORT_REASON = "abort_reason";
  public static final String TASK_CAPTION = "task_caption";
  /**
   * Static reference set in onCreate, so it points at the most recently created instance.
   */
  public static Activity activity;
  public static final String TASK_TYPE_LOCATION = "tt_location";

  private ImageView closeIcon, doneIcon;
  private EditText abortEditView;
  private TextView taskTitle;
  private StartTaskActivity startTaskActivityObj;
  private Context context;

  /**
   * Initializes the activity components and sets up the UI.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    logger.info("In AbortActivity-->onCreate method");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_abort);
    activity = this;
    context = this;
    // Created with new rather than started by the system, so it is not a running activity and has
    // no lifecycle.
    startTaskActivityObj = new StartTaskActivity();
    taskTitle = this.findViewById(R.id.taskTitle);
    abortEditView = this.findViewById(R.id.abortEditView);
    closeIcon = this.findViewById(R.id.closeIcon);
    doneIcon = this.findViewById(R.id.doneIcon);
    this.closeIcon.setOnClickListener(this);
    this.doneIcon.setOnClickListener(this);

    logger.debug("**********************************************************************************");
    logger.debug("********************************* Abort Activity ********************************");
    logger.debug("**********************************************************************************");

    Intent intent = getIntent();
    String taskNameStr = intent.getStringExtra(TASK_TEMPLATE_NAME);
    String taskCaptionStr = intent.getStringExtra(TASK_CAPTION);

    // The toolbar is set only when a template name is passed; otherwise the layout default stays.
    if (taskNameStr != null) {
      logger.debug("Setting task name: " + taskNameStr);
      setupToolbar(taskNameStr);
    }

    // An empty caption is ignored, leaving the layout's title text unchanged.
    if (taskCaptionStr != null && !taskCaptionStr.isEmpty()) {
      logger.debug("Setting task caption: " + taskCaptionStr);
      taskTitle.setText(taskCaptionStr);
    }

    logger.info("End AbortActivity-->onCreate method");
  }

  /**
   * Handles the click events for the close and done icons.
   * If the close icon or done icon is clicked, it logs the action and handles accordingly.
   */
  @Override
  public void onClick(View view) {
    logger.info("In AbortActivity-->onClick method");
    // Any other view id falls through with no action.
    switch (view.getId()) {
      case R.id.closeIcon:
        logger.info("Close icon clicked and setting empty test");
        // Closing finishes the screen without calling setResult, so the caller gets no result and
        // no ABORT_REASON.
        abortEditView.setText("");
        this.finish();
        break;
      case R.id.doneIcon:
        logger.info("Done icon clicked");
        this.done();
        break;
    }
    logger.info("End AbortActivity-->onClick method");
  }

  /**
   * Validates the abort reason entered by the user.
   * If the abort reason is empty, displays a Toast message.
   * Otherwise, disables the close and done icons, then finishes the activity with the result.
   */
  public void done() {
    logger.info("In AbortActivity-->done method");
    try {
      // Only an empty reason is rejected. A reason of spaces only has length above zero and is
      // accepted.
      if (abortEditView.getText().toString().length() <= 0) {
        Toast.makeText(context, context.getString(R.string.abort_act_reason), Toast.LENGTH_LONG).show();
      } else {
        // Both icons are disabled before finishing, so a second tap cannot send the result twice.
        this.closeIcon.setEnabled(false);
        this.doneIcon.setEnabled(false);
        finishWithResult();
      }
    } catch (Exception e) {
      logger.error("An error occurred in the done activity method: " + e.getMessage(), e);
      Log.e("AbortActivity", "Exception: " + e.getMessage());
    }
    logger.info("End AbortActivity-->done method");
  }

  /**
   * Finishes the activity and returns the abort reason to the previous activity.
   */
  private void finishWithResult() {
    logger.info("In AbortActivity-->finishWithResult method");
    Intent result = new Intent();
    logger.debug("Setting abort reason: " + abortEditView.getText().toString());
    // The reason text is returned as entered, not trimmed, under the ABORT_REASON key.
    result.putExtra(ABORT_REASON, abortEditView.getText().toString());
    // The result must be set before finish so the caller receives RESULT_OK with the reason.
    setResult(Activity.RESULT_OK, result);
    finish();
    logger.info("End AbortActivity-->finishWithResult method");
  }
}
