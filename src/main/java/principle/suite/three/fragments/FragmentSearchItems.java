/*
 * Shows the four item types as a two-per-row card grid and opens SearchMainItemActivity for a
 * tapped card. onCreateView fills itemsList and builds every card. onViewCreated then drops the
 * entries that MainMenuItemsUtil.isValidMenuItem rejects and builds the grid again, so only valid
 * types stay on screen. Click listeners resolve a card's tag, which is the item id, against
 * itemsList at tap time. They open nothing unless the device is registered and the queued-session
 * count in ReaderWriter is below the stored-session limit.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.activity.SearchMainItemActivity;
import principle.suite.three.models.Items;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.MainMenuItemsUtil;

public class FragmentSearchItems extends Fragment {
    private View view;

    private LinearLayout itemsLayout;

    /**
     * Item types shown as cards; filled once by addTaskType, then shrunk in place by
     * updateUIAndList.
     */
    private ArrayList<Items> itemsList;

    /**
     * Host activity taken in onCreateView; used for inflation, intents, transitions and toasts.
     */
    private Activity activity;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate when one is present.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Fully qualified name of this class.
     */
    public static final String TAG = FragmentSearchItems.class.getName();

    public FragmentSearchItems() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentSearch.
     */
    public static FragmentSearch newInstance(String param1, String param2) {
        FragmentSearch fragment = new FragmentSearch();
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
        // Must be set before initViews, which inflates its rows through this activity.
        activity = getActivity();

        view = inflater.inflate(R.layout.fragment_search_item, container, false);
        itemsLayout = (LinearLayout) view.findViewById(R.id.itemsLayout);

        // Builds the unfiltered grid; onViewCreated filters the list and rebuilds the grid right
        // after.
        addTaskType();
        initViews();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned, so the list and the container already exist; the
        // second initViews clears the first grid before adding the filtered rows.
        updateUIAndList(view);
        initViews();
    }

    /**
     * Hides the card tagged with each invalid item's id; it never makes a card visible again and
     * leaves itemsList unchanged.
     */
    private void updateUI(View view) {
        for (Items item : itemsList) {
            View viewGroup = (View) view.findViewWithTag(item.getId());
            if (!MainMenuItemsUtil.isValidMenuItem(item.getId(), getActivity())) {
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only fills a null list, so a later onCreateView on the same instance keeps the list that
     * updateUIAndList has already filtered.
     */
    private void addTaskType() {
        if (itemsList == null) {
            itemsList = new ArrayList<>();
            itemsList.add(new Items(0, getString(R.string.fixed_item), R.drawable.ic_fixed_items));
            itemsList.add(new Items(1, getString(R.string.finished_product), R.drawable.ic_finished_products));
            itemsList.add(new Items(2, getString(R.string.internal_product), R.drawable.ic_internal_products));
            itemsList.add(new Items(3, getString(R.string.location), R.drawable.ic_sub_locations));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the container, then adds one card_new row per pair of items: the first card from
     * index 2i and the second from index 2i+1 when that item exists.
     */
    private void initViews() {

            try {
                itemsLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rounds the row count up: 3 remaining items give 1 + 1 = 2 rows, the second holding
            // one card.
            int noOfRows = itemsList.size() / 2;

            if (itemsList.size() % 2 == 1) {
                noOfRows = noOfRows + 1;
            }

            // each row holds two cards
            for (int i = 0; i < noOfRows; i++) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int n = 2 * i;
                View v = vi.inflate(R.layout.card_new, null);
ConstraintLayout cardLayout = (ConstraintLayout) v.findViewById(R.id.cardLayout);
                // add param for image and text
                TextView txtv1 = (TextView) v.findViewById(R.id.item_name);
                txtv1.setText(itemsList.get(n).getTitle());
                ImageView title_icon = (ImageView) v.findViewById(R.id.item_photo);
                title_icon.setBackgroundResource(itemsList.get(n).getPhotoId());

                // Tagged with the item id rather than the index, because removals shift positions
                // and the click handler looks items up by id.
                cardLayout.setTag(itemsList.get(n).getId());

                cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Constants.IS_REGISTERED) {
                            // Queued sessions at or above the limit block opening; for example, a
                            // limit of 5 with 5 queued sessions shows the alert.
                            if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() <=
                                    ReaderWriter.getTotalQueueSize()) {
                                AppUtil.popUpStoredSessionAlertDialog(getContext());
                            } else {
                                AppUtil.setOrderAndNonOrderparams(0);
                                int cardId = (Integer) cardLayout.getTag();
                                Items tobeOpenItem = null;
                                // Linear search by id over the list as it stands at tap time.
                                for (Items item : itemsList) {
                                    if (item.getId() == cardId) {
                                        tobeOpenItem = item;
                                        break;
                                    }
                                }

                                Intent intent = new Intent(activity, SearchMainItemActivity.class);

                                // The "id" extra is derived from the item's title through
                                // MainMenuItemsUtil.getIdByTitle.
                                intent.putExtra("id", MainMenuItemsUtil.getIdByTitle(tobeOpenItem.getTitle(), getActivity()));
                                intent.putExtra("title", tobeOpenItem.getTitle());
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
                            }
                        } else {
                            Toast.makeText(activity, getActivity().getString(R.string.device_unreg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The second card appears only when this row has a second item.
                if (itemsList.size() > (n + 1)) {
                    ConstraintLayout cardLayout2nd = (ConstraintLayout) v.findViewById(R.id.cardLayout2);
                    cardLayout2nd.setVisibility(View.VISIBLE);
                    // add param for image and text
                    TextView txtv2 = (TextView) v.findViewById(R.id.item_name2);
                    txtv2.setText(itemsList.get(n + 1).getTitle());
                    ImageView title_icon2 = (ImageView) v.findViewById(R.id.item_photo2);
                    title_icon2.setBackgroundResource(itemsList.get(n + 1).getPhotoId());

                    cardLayout2nd.setTag(itemsList.get(n + 1).getId());

                    // Same registration and session-limit checks and the same id lookup as the
                    // first card, using this card's own tag.
                    cardLayout2nd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Constants.IS_REGISTERED) {
                                if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() <=
                                        ReaderWriter.getTotalQueueSize()) {
                                    AppUtil.popUpStoredSessionAlertDialog(getContext());
                                } else {
                                    AppUtil.setOrderAndNonOrderparams(0);
                                    int cardId = (Integer) cardLayout2nd.getTag();
                                    Items tobeOpenItem = null;
                                    for (Items item : itemsList) {
                                        if (item.getId() == cardId) {
                                            tobeOpenItem = item;
                                            break;
                                        }
                                    }

                                    Intent intent = new Intent(activity, SearchMainItemActivity.class);

                                    intent.putExtra("id", MainMenuItemsUtil.getIdByTitle(tobeOpenItem.getTitle(), getActivity()));
                                    intent.putExtra("title", tobeOpenItem.getTitle());
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
                                }
                            } else {
                                Toast.makeText(activity, getActivity().getString(R.string.device_unreg), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                itemsLayout.addView(v);
            }

    }

    /**
     * Removes rejected items from the end backwards, so each removal leaves the indices still to
     * be visited unchanged; for example, removing index 2 of four items does not move items 0 and
     * 1.
     */
    private void updateUIAndList(View view) {
        for (int i = itemsList.size() - 1; i >= 0; i--) {
            if (!MainMenuItemsUtil.isValidMenuItem(itemsList.get(i).getId(), getActivity())) {
                itemsList.remove(i);
            }
        }
    }
}
