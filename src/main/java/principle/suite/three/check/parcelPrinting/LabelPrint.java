/*
 * Presents a label-printing step of a check form and records whether the user ticked "printed".
 * execute must run first: it stores the input, picks or creates the answer, computes the lock and
 * only then builds the view, because getView and initViews read those fields. The print button
 * opens a printer connection dialog fed with the input's metadata text and the associated-printer
 * choice. validate turns the checkbox into "Y" or "N" on the answer and hands it to the input, and
 * getAnswer stamps the input's first answer. The Bluetooth timeout is cancelled while the view is
 * built and re-armed by minimize and validate.
 */
package principle.suite.three.check.parcelPrinting;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;
import principle.suite.three.utils.printer.PrinterConnectionDialog;

public class LabelPrint implements CheckInterface {
    /**
     * Values written as the answer value; setAnswer only ticks the checkbox on CHECKED.
     */
    public static final String CHECKED = "Y", NOT_CHECKED = "N";
    private Context context;
    private TextView reading, printId;
    private Button print;
    private Input input;
    private Answer answer;
    /**
     * Starts false and is only ever set to true in setLock, so once locked it stays locked for
     * this instance.
     */
    private boolean isLock;
    /**
     * Filled in validate and passed to input.setAnswer as the input's answer list.
     */
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    private ProgressDialog progressDialog;
    private Activity activity;
    private CheckBox print_checkbox, associatedPtr_checkbox;
    /**
     * Lets the click handler find an already shown dialog so a second tap does not open another
     * one.
     */
    private static final String DIALOG_PRINTER_CONNECT_TAG = "printer_connect";

    public LabelPrint(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();
    }

    @Override
    public void minimize() {
        // Re-arms the Bluetooth timeout that getView cancelled while this screen was in use.
        AppUtil.handleBluetoothTimeout((Activity)context);
    }

    @Override
    public View getView() {
        // Requires the constructor's context to be an Activity, since fragments and activity
        // results go through it.
        activity = (Activity)context;
        View view = LayoutInflater.from(context).inflate(R.layout.label_print_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        reading = (TextView) view.findViewById(R.id.instructions);
        print = (Button) view.findViewById(R.id.print);
        printId = (TextView) view.findViewById(R.id.printer_id);
        print_checkbox = (CheckBox) view.findViewById(R.id.print_checkBox);
        associatedPtr_checkbox = (CheckBox) view.findViewById(R.id.asso_print_checkBox);
        reading.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout associatedPtr_ll = (LinearLayout) view.findViewById(R.id.asso_ptr_ll);
        // Tapping anywhere in the row flips the associated-printer checkbox, so the row acts as
        // its touch target.
        associatedPtr_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                associatedPtr_checkbox.setChecked(!associatedPtr_checkbox.isChecked());

            }
        });
        // The stored printer id is shown only when the preference is non-empty; otherwise the
        // label is hidden.
        if (!Utils.getStringFromPref(context, "LABEL_PRINTER_ID").isEmpty()) {
            printId.setText(Utils.getStringFromPref(context, "LABEL_PRINTER_ID"));
            printId.setVisibility(View.VISIBLE);
        } else {
            printId.setVisibility(View.GONE);
        }
        //Below code - show printer connect screen
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // A new dialog is created only when none with this tag exists; any exception
                    // here is printed and the tap does nothing.
                    PrinterConnectionDialog printerConnectionDialog = (PrinterConnectionDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_PRINTER_CONNECT_TAG);
                    if (printerConnectionDialog == null) {
                        printerConnectionDialog = new PrinterConnectionDialog();
                        printerConnectionDialog.setContext(context);
                        // The checkbox state is read at tap time, so toggling it before pressing
                        // print changes what the dialog receives.
                        printerConnectionDialog.setPrintTextAndSetting(input.getMetaData(), associatedPtr_checkbox.isChecked());
                        printerConnectionDialog.show(fragmentTransaction, DIALOG_PRINTER_CONNECT_TAG);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Uses the input stored by execute, so getView is only meaningful after execute.
        initViews(input);

        // Suspends the timeout while the screen is shown; minimize and validate start it again.
        AppUtil.cancelBluetoothTimeout();
        enableBT(view);
        return view;
    }

    public void enableBT(View v) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Asks the user to turn Bluetooth on with request code 1; on a device without
            // Bluetooth getDefaultAdapter returns null and the exception is caught.
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, 1);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setLock(Input input) {
        // Locks when a fixed input already has a non-empty answer, or once a signature was
        // performed; otherwise isLock keeps its previous value.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        // Any other value, such as "N" or empty, leaves the checkbox as inflated.
        if (answer.getAnswerValue().equals(CHECKED)) {
            print_checkbox.setChecked(true);
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            //read meta-data
            if (input.getMetaData() != null) {
                reading.setText(input.getMetaData());
            }

            // Both branches restore the saved answer; the lock only decides whether the checkbox
            // and print button are usable.
            if (isLock) {
                setAnswer();
                print_checkbox.setEnabled(false);
                print.setEnabled(false);
            } else {
                setAnswer();
                print_checkbox.setEnabled(true);
                print.setEnabled(true);
            }

        } catch (Exception e) {
            // Any failure while setting up views is logged and the partly set view is still
            // returned.
            Log.e("YesNo", "Exception: " + e.getMessage());
        }

    }

    @Override
    public boolean validate() {
        boolean value = true;
        // A mandatory step passes only when the box is ticked; otherwise a message is shown,
        // nothing is stored and false is returned.
        if (input.isMandatory()) {
            if (!print_checkbox.isChecked()) {
                value = false;
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.label_print_msg), context, 0);
            } else {
                value = true;
                answer.setAnswerValue(print_checkbox.isChecked() ? CHECKED : NOT_CHECKED);
                answers.add(answer);
                input.setAnswer(answers);
            }
        } else {
            value = true;
            // Optional step: always stored, as "Y" when ticked and "N" when not.
            answer.setAnswerValue(print_checkbox.isChecked() ? CHECKED : NOT_CHECKED);
            answers.add(answer);
            input.setAnswer(answers);
        }
        // Runs whether validation passed or failed.
        AppUtil.handleBluetoothTimeout((Activity)context);
        return value;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        // Reuses the first saved answer so an earlier "Y" is shown again; otherwise starts from a
        // fresh Answer.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            this.answer = input.getAnswer().get(0);
        } else {
            this.answer = new Answer();
        }
        this.viewHandler.setAnswer(answer);
        // Must run before getView, because initViews reads isLock to enable or disable the
        // controls.
        setLock(input);
        linearLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Expects the input to hold at least one answer, as stored by validate, and stamps the
        // current date, "1", the note and the check ids onto it.
        this.input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    /**
     * true shows a spinner the user cannot dismiss; false closes it only if one is showing.
     */
    public void dialogStatus(boolean create) {
        if (create) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.label_wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
