/*
 * Shows a list of task summaries passed in the arguments and lets the user view a summary's image
 * full size. The host's task layout is hidden from onCreate until onDestroy, but only when the
 * host is a StartTaskActivity. Tapping a summary loads its image URL with Glide into an overlay;
 * tapping the overlay hides it, and the close button goes back.
 */
package principle.suite.three.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.adapters.SummaryAdapter;
import principle.suite.three.models.TaskSummary;

public class TaskSummaryFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = TaskSummaryFragment.class.getName();

    private RecyclerView list;
    private List<TaskSummary> data;
    private SummaryAdapter adapter;
    private String uID;
    private View imgContainer;
    private ImageView fullView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        showTaskLayout(false);
        // The arguments must be set with keys data12 and id12; getArguments() is used without a
        // null check, and a missing id falls back to an empty string.
        data = getArguments().getParcelableArrayList("data12");
        uID = getArguments().getString("id12", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_summary, container, false);
    }

    private void showTaskLayout(final boolean show) {
        if (getActivity() instanceof StartTaskActivity) {
            ((StartTaskActivity) getActivity()).showTaskLayout(show);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fullView = view.findViewById(R.id.full_image);
        imgContainer = view.findViewById(R.id.img_container);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.close).setOnClickListener(this);
        adapter = new SummaryAdapter(data, uID);
        adapter.setClick(onSummaryItemClick);
        list.setAdapter(adapter);

        fullView.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Only the full image and the close button get this listener, so any other id here is the
        // close button, which goes back.
        if (v.getId() == R.id.full_image) {
            imgContainer.setVisibility(View.GONE);
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Receives the tapped summary's image URL; Glide loads it into fullView, and the overlay stays
     * shown until the image is tapped.
     */
    private SummaryAdapter.OnSummaryItemClick onSummaryItemClick = url -> {
        Glide.with(TaskSummaryFragment.this.getContext()).load(url).into(fullView);
        imgContainer.setVisibility(View.VISIBLE);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        showTaskLayout(true);
    }
}
