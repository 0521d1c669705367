/*
 * Manages the header shared by check widgets: the name line, lock and done icons, and help and
 * note panels that swap with the main layout. onGetView binds the views and registers this handler
 * for their clicks, setAnswer supplies the Answer whose note is shown, and iniViews then fills
 * content from the input; iniViews reads that answer, so setAnswer must come first. Clicks switch
 * which panel is visible, and the done icon writes the edited note back into the same Answer
 * object, where the owning widget reads it.
 */
package principle.suite.three.check;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.EditTextUtils;
import principle.suite.three.utils.Utils;

public class CommonViewHandler implements View.OnClickListener {

    private ImageView backIcon, helpIcon, noteIcon, closeIcon, doneIcon, lockIcon;
    private RelativeLayout mainLayout, helpLayout, noteLayout;
    private TextView checkName, noteTextView;
    private EditText helpTextView, noteEditView;
    private Answer answer ;
    private LinearLayout comboOutLayout;
    private Input input;

    public void onGetView(View view) {

        // The root view is registered too, so taps outside any control reach the default branch
        // and hide the keyboard.
        view.setOnClickListener(this);
        checkName = (TextView) view.findViewById(R.id.checkNameTextView);
        helpTextView = (EditText) view.findViewById(R.id.helpTextView);
        EditTextUtils.disable(helpTextView);
        lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
        helpIcon = (ImageView) view.findViewById(R.id.helpIcon);
        backIcon = (ImageView) view.findViewById(R.id.backIcon);
        noteIcon = (ImageView) view.findViewById(R.id.noteIcon);
        noteEditView = (EditText) view.findViewById(R.id.noteEditView);
        noteTextView = (TextView) view.findViewById(R.id.noteTextView);
        closeIcon = (ImageView) view.findViewById(R.id.closeIcon);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        noteLayout = (RelativeLayout) view.findViewById(R.id.noteLayout);
        helpLayout = (RelativeLayout) view.findViewById(R.id.helpLayout);
        doneIcon = (ImageView) view.findViewById(R.id.doneIcon);
        // Always starts on the main panel with help and note hidden.
        mainLayout.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);

        helpIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        noteIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);
        checkName.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

    }

    public void iniViews(Input _input, boolean isLock) throws Exception {
        input = _input;
        // Empty help text hides the help icon entirely.
        if (!_input.getHelpText().equals("")) {
            helpIcon.setVisibility(View.VISIBLE);
            helpTextView.setText(_input.getHelpText());
        } else {
            helpIcon.setVisibility(View.GONE);
        }
        // With an empty note the note views keep their layout state; otherwise a locked check
        // shows the note as read-only text and an open one as an editable field.
        if (!answer.getNote().equals("")) {
            if (isLock) {
                noteTextView.setText(answer.getNote());
                noteTextView.setVisibility(View.VISIBLE);
                noteEditView.setVisibility(View.GONE);
                noteEditView.setEnabled(false);
            } else {
                noteEditView.setText(answer.getNote());
                noteTextView.setVisibility(View.GONE);
                noteEditView.setVisibility(View.VISIBLE);
                noteEditView.setEnabled(true);
            }
        }
        // The name is coloured by Utils.isCheck on the current position and shown as "position -
        // name".
        checkName.setTextColor(ActivityCompat.getColor(checkName.getContext(), Utils.isCheck(input.getCurrentPosition())?R.color.blue_dark:R.color.red));
        checkName.setText(input.getCurrentPosition() + " -  " + _input.getCheckName());

        // Locking swaps the done icon for the lock icon; INVISIBLE keeps the done icon's space in
        // the layout.
        if (isLock) {
            lockIcon.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.INVISIBLE);
            noteEditView.setEnabled(false);
        } else {
            lockIcon.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            noteEditView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkNameTextView: {
                Utils.print("checkNameTextView click: called");
                AppUtil.displayPopupWindow(checkName, input.getCheckName());
                break;
            }
            case R.id.helpIcon: {
                mainLayout.setVisibility(View.GONE);
                helpLayout.setVisibility(View.VISIBLE);

                break;
            }
            case R.id.backIcon: {
                helpLayout.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.noteIcon: {
                // The note panel uses INVISIBLE on the other panels, so they keep their space,
                // while help and back use GONE.
                mainLayout.setVisibility(View.INVISIBLE);
                helpLayout.setVisibility(View.INVISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.closeIcon: {
                helpLayout.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                // Closing discards edits by reloading the note already saved on the answer.
                noteEditView.setText(answer.getNote());
                Utils.hideKeyboard(v.getContext(), v);
                break;
            }
            case R.id.doneIcon: {
                helpLayout.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                // Commits the note onto the shared Answer, which ComboMultipleAddOther later reads
                // in validate.
                answer.setNote(noteEditView.getText().toString());
                Utils.hideKeyboard(v.getContext(), v);
                break;
            }
            default:
                // Covers the root, the three layouts and the combo outer container, all of which
                // only hide the keyboard.
                Utils.hideKeyboard(v.getContext(), v);
                break;
        }
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public void setComboOutLayout(View view) {
        // The outer container is routed here too, so tapping it reaches the default branch and
        // hides the keyboard.
        comboOutLayout =(LinearLayout)view.findViewById(R.id.combo_outer_container);
        comboOutLayout.setOnClickListener(this);
    }
}
