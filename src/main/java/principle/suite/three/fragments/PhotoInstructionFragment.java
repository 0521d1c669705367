/*
 * Shows one check image with an editable note, for a CheckImage passed in through the arguments.
 * newInstance parcels the CheckImage into the bundle and onCreate reads it back, so the fragment
 * is expected to be created through newInstance before its view is built. A single tap on the
 * photo or on the note button goes through one GestureDetector. It toggles the note between
 * visible and gone and swaps the button's icon. Glide loads the photo from the file AppUtil
 * resolves for the image's id.
 */
package principle.suite.three.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.utils.AppUtil;

public class PhotoInstructionFragment extends Fragment implements View.OnClickListener {
    /**
     * The bundle key used by both newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";

    private CheckImage mCheckImage;
    private ImageButton small_note;
    private ImageView photo_iv;
    private EditText photo_edit_text;

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * arguments bundle. That is why the CheckImage travels in arguments and not as a constructor
     * parameter.
     */
    public PhotoInstructionFragment() {
        // Required empty public constructor
    }

    public static PhotoInstructionFragment newInstance(CheckImage checkImage) {
        PhotoInstructionFragment photoInstructionFragment = new PhotoInstructionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, checkImage);
        photoInstructionFragment.setArguments(args);
        return photoInstructionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments bundle, mCheckImage stays null.
            mCheckImage = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.photo_instruction_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        small_note = (ImageButton) view.findViewById(R.id.imageButton);
        photo_iv = (ImageView) view.findViewById(R.id.image_view);
        photo_edit_text = view.findViewById(R.id.photo_edit_text);
        // The note field starts with the value already stored on the CheckImage.
        photo_edit_text.setText(mCheckImage.getValue());

        // A single detector is shared by both views, so a tap on either one runs the same toggle
        // in GestureListener.
        final GestureDetector gdt = new GestureDetector(getContext(), new GestureListener());
        photo_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                // Returning true claims the whole touch sequence, so the detector receives both
                // the down and the up event it needs to recognise a tap.
                return true;
            }
        });

        small_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });

        photo_iv.setOnClickListener(this);


        // Glide loads the file asynchronously and ties the request to the activity's lifecycle.
        Glide.with(getActivity()).load(AppUtil.getCheckImageFile(mCheckImage.getImageId())).into(photo_iv);
    }

    @Override
    public void onClick(View view) {
        // Only the mainLayout id is handled. Any other view id falls through with no effect.
        switch (view.getId()) {
            case R.id.mainLayout:
                photo_edit_text.setVisibility(View.INVISIBLE);
                photo_iv.setVisibility(View.VISIBLE);
                small_note.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.align);
                break;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("Touch up", "Touch up");
            // GONE, rather than INVISIBLE, also frees the note's space in the layout. The button
            // icon switches between align while the note is hidden and back_icon while it is
            // shown.
            if (photo_edit_text.getVisibility()== View.VISIBLE) {
                photo_edit_text.setVisibility(View.GONE);
                small_note.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.align);

            } else {
                photo_edit_text.setVisibility(View.VISIBLE);
                small_note.setBackgroundResource(R.drawable.back_icon);
            }


            // SimpleOnGestureListener returns false here. The touch listeners ignore this value
            // and always return true themselves.
            return super.onSingleTapUp(e);
        }
    }
}
