package principle.suite.three.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.models.Items;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.Constants;

/**
 * Lists scheduling entries as clickable cards, two per row, each leading to its screen.
 */
public class FragmentScheduling extends Fragment {
    private LinearLayout itemsLayout;
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int TYPE_SCHEDULE_TASK = 0;
    private static final int TYPE_START_SCHEDULE = 1;
    private static final int TYPE_MANAGE_SCHEDULE = 2;
    private ArrayList<Items> itemsList;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private View view;
    private Activity activity;

    public FragmentScheduling() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentScheduling.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentScheduling newInstance(String param1, String param2) {
        FragmentScheduling fragment = new FragmentScheduling();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_scheduling, container, false);
        itemsLayout = rootView.findViewById(R.id.itemsLayout);
        // Order matters: initViews iterates itemsList, which addTaskType must create first.
        addTaskType();
        initViews();
        return rootView;
    }

    /**
     * Builds the list once per fragment instance. A recreated view reuses the existing list, so no
     * duplicate items are added.
     */
    private void addTaskType() {
        if (itemsList != null) {
            return;
        }
        itemsList = new ArrayList<>();
        itemsList.add(new Items(TYPE_SCHEDULE_TASK, getString(R.string.scheduled_tasks), R.drawable.ic_scheduled_tasks));
        itemsList.add(new Items(TYPE_START_SCHEDULE, getString(R.string.start_schedules), R.drawable.ic_task_schedule));
        itemsList.add(new Items(TYPE_MANAGE_SCHEDULE, getString(R.string.manage_schedules), R.drawable.ic_manage_schedules));
    }

    private void initViews() {
        // Each inflated card holds two items, at index i * 2 and i * 2 + 1; with an odd count the
        // last card shows one item.
        for (int i = 0; i < (itemsList.size() + 1) / 2; i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the card's root layout params are not applied until
            // addView.
            View view = inflater.inflate(R.layout.card_new, null);
            ConstraintLayout cardLayout = view.findViewById(R.id.cardLayout);
            TextView itemName = view.findViewById(R.id.item_name);
            itemName.setText(itemsList.get(i * 2).getTitle());
            ImageView itemImage = view.findViewById(R.id.item_photo);
            itemImage.setBackgroundResource(itemsList.get(i * 2).getPhotoId());
            // The item id is stored as the tag and cast back to int on click; it must stay an
            // Integer.
            cardLayout.setTag(itemsList.get(i * 2).getId());
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation is allowed only when Constants.IS_REGISTERED is true at click
                    // time; otherwise a short toast is shown.
                    if (Constants.IS_REGISTERED) {
                        int type = (int) cardLayout.getTag();
                        if (TYPE_START_SCHEDULE == type) {
                            //go to start scheduling task
                            ActivityUtils.startScheduling(getActivity());
                        } else if (TYPE_MANAGE_SCHEDULE == type) {
                            ActivityUtils.startManageScheduling(getActivity());
                        } else {
                            ActivityUtils.startScheduleTask(getActivity());
                        }
                    } else {
                        Toast.makeText(activity, getActivity().getString(R.string.device_unreg), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The second slot is made visible only when the card has a second item.
            if (itemsList.size() > i * 2 + 1) {
                ConstraintLayout cardLayout2 = view.findViewById(R.id.cardLayout2);
                TextView itemName2 = view.findViewById(R.id.item_name2);
                itemName2.setText(itemsList.get(i * 2 + 1).getTitle());
                ImageView itemImage2 = view.findViewById(R.id.item_photo2);
                itemImage2.setBackgroundResource(itemsList.get(i * 2 + 1).getPhotoId());
                cardLayout2.setVisibility(View.VISIBLE);
                cardLayout2.setTag(itemsList.get(i * 2 + 1).getId());
                cardLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constants.IS_REGISTERED) {
                            int type = (int) cardLayout2.getTag();
                            if (TYPE_START_SCHEDULE == type) {
                                ActivityUtils.startScheduling(getActivity());
                            } else if (TYPE_MANAGE_SCHEDULE == type) {
                                ActivityUtils.startManageScheduling(getActivity());
                            } else {
                                ActivityUtils.startScheduleTask(getActivity());
                            }
                        } else {
                            Toast.makeText(activity, getActivity().getString(R.string.device_unreg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            itemsLayout.addView(view);
        }
    }
}
