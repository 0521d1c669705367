/*
 * Shows a grid of menu cards, two per row, and opens another screen when a card is tapped.
 * updateSearchScreenUI reads the "order_app" flag from the "applied_principles" preferences. When
 * the flag is set, it loads two order-type items and lays them out with initOrderViews. Otherwise
 * it loads four item types, lays them out with initViews, and 30 ms later removes the entries
 * MainMenuItemsUtil rejects and lays the grid out again. The itemsList field is shared by the
 * layout builders and the click listeners, so a card's tag is resolved against whichever list is
 * current when the card is tapped.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import principle.suite.three.activity.DefaultMainItemsActivity;
import principle.suite.three.activity.OrderManagementActivity;
import principle.suite.three.activity.SearchMainItemActivity;
import principle.suite.three.models.Items;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.MainMenuItemsUtil;

public class FragmentSearch extends Fragment {
    /**
     * Root view inflated in onCreateView; the delayed rebuild in updateSearchScreenUI passes it to
     * updateUIAndList.
     */
    private View view;

    /**
     * Container that receives one row view per pair of items; updateSearchScreenUI does nothing
     * while it is still null, which is the case before onCreateView has run.
     */
    private LinearLayout itemsLayout;

    /**
     * Current menu entries. The list is set to null before each reload, because addTaskType and
     * addOrderType only fill a null list. Click listeners read it at tap time, not at build time.
     */
    private ArrayList<Items> itemsList;

    /**
     * Host activity captured in onCreateView; it is used for inflation, intents, transitions and
     * toasts.
     */
    private Activity activity;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate when one is present.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Opened in onCreateView; its "order_app" boolean, defaulting to false, picks which card set
     * is shown.
     */
    private SharedPreferences pref;

    public FragmentSearch() {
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
        // Puts both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, where
        // onCreate reads them back.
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
        // Arguments are absent when the fragment is built through the empty constructor alone, and
        // then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured first because the preference lookup and every later card build go through this
        // reference.
        activity = getActivity();

        view = inflater.inflate(R.layout.fragment_search_item, container, false);
        itemsLayout = (LinearLayout) view.findViewById(R.id.itemsLayout);

        // Must be assigned before updateSearchScreenUI runs, since that method reads the order
        // flag from it.
        pref = activity.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);

        updateSearchScreenUI();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Finds each item's card by its integer tag, which is the item id set by the builders, and
     * hides or shows it according to MainMenuItemsUtil.isValidMenuItem, without changing
     * itemsList.
     */
    private void updateUI(View view) {
        for (Items item : itemsList) {
            View viewGroup = (View) view.findViewWithTag(item.getId());
            if (!MainMenuItemsUtil.isValidMenuItem(item.getId(), getActivity())) {
                viewGroup.setVisibility(View.GONE);
            } else {
                viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the items MainMenuItemsUtil rejects, walking from the last index down so that a
     * removal never shifts an element still to be checked. For example, with four items, removing
     * index 3 leaves indices 0 to 2 where they were.
     */
    private void updateUIAndList(View view) {
        for (int i = itemsList.size() - 1; i >= 0; i--) {
            if (!MainMenuItemsUtil.isValidMenuItem(itemsList.get(i).getId(), getActivity())) {
                itemsList.remove(i);
            }
        }
    }

    /**
     * Fills the four item types, ids 0 to 3, only when the list is null, so a caller must null the
     * list to reload it.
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

    /**
     * Order-mode list with two entries whose ids 0 and 1 sit at matching positions; initOrderViews
     * relies on this when it uses a card's id as a list index.
     */
    private void addOrderType() {
        if (itemsList == null) {
            itemsList = new ArrayList<>();
            itemsList.add(new Items(0, getString(R.string.order_type), R.drawable.ic_fixed_items));
            itemsList.add(new Items(1, getString(R.string.default_type), R.drawable.ic_finished_products));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the card grid from itemsList. It clears the container, then inflates one card_new
     * row per pair, filling the first card from index 2i and, when that item exists, the second
     * card from index 2i+1.
     */
    private void initViews() {

            try {
                itemsLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row count is the item count rounded up: 4 items give 2 rows, and 3 items give 1
            // + 1 = 2 rows, the last one holding a single card.
            int noOfRows = itemsList.size() / 2;

            if (itemsList.size() % 2 == 1) {
                noOfRows = noOfRows + 1;
            }

            // each row holds two cards
            for (int i = 0; i < noOfRows; i++) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // List index of this row's first item.
                int n = 2 * i;
                View v = vi.inflate(R.layout.card_new, null);
ConstraintLayout cardLayout = (ConstraintLayout) v.findViewById(R.id.cardLayout);
                // add param for image and text
                TextView txtv1 = (TextView) v.findViewById(R.id.item_name);
                txtv1.setText(itemsList.get(n).getTitle());
                ImageView title_icon = (ImageView) v.findViewById(R.id.item_photo);
                title_icon.setBackgroundResource(itemsList.get(n).getPhotoId());

                // The tag stores the item id rather than the list index, because filtering can
                // remove entries and make positions differ from ids; the click handler searches by
                // id.
                cardLayout.setTag(itemsList.get(n).getId());

                cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Constants.IS_REGISTERED) {
                            // Opening is refused with an alert once the queued sessions in
                            // ReaderWriter reach the device's stored-session limit; with a limit
                            // of 5, five queued sessions already block it.
                            if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() <=
                                    ReaderWriter.getTotalQueueSize()) {
                                AppUtil.popUpStoredSessionAlertDialog(getContext());
                            } else {
                                // Passes 0 to AppUtil.setOrderAndNonOrderparams; only the
                                // order-type card in initOrderViews passes 1.
                                AppUtil.setOrderAndNonOrderparams(0);
                                int cardId = (Integer) cardLayout.getTag();
                                Items tobeOpenItem = null;
                                // Resolves the tapped id against the current list, so a card built
                                // before the delayed filtering still maps to its item if that item
                                // survived.
                                for (Items item : itemsList) {
                                    if (item.getId() == cardId) {
                                        tobeOpenItem = item;
                                        break;
                                    }
                                }

                                Intent intent = new Intent(activity, SearchMainItemActivity.class);

                                // The "id" extra comes from MainMenuItemsUtil.getIdByTitle, looked
                                // up by the item's title rather than by its list id.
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

                // The second card is made visible only when this row has a second item; otherwise
                // it keeps the visibility set in the layout.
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
                    // first card, reading this card's own tag.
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

                // The row is added only after both cards are filled and wired.
                itemsLayout.addView(v);
            }

    }

    /**
     * Builds the order-mode grid without clearing the container itself, so it depends on
     * updateSearchScreenUI having removed the old rows first.
     */
    private void initOrderViews() {

        // The item count is divided without rounding up; the two order items give one row holding
        // both cards.
        int noOfRows = itemsList.size() / 2;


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

            cardLayout.setTag(itemsList.get(n).getId());

            // Unlike the cards built by initViews, this handler makes no stored-session check
            // before opening.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Constants.IS_REGISTERED) {
                        int cardId = (Integer) cardLayout.getTag();
                        // The tag id is used directly as a list index. This holds because
                        // addOrderType puts ids 0 and 1 at positions 0 and 1, and order mode never
                        // filters the list.
                        Items tobeOpenItem = itemsList.get(cardId);
                        Intent intent;
                        // A case-insensitive match on the order_type string opens
                        // OrderManagementActivity and passes 1; any other title opens
                        // DefaultMainItemsActivity and passes 0.
                        if (tobeOpenItem.getTitle().equalsIgnoreCase(getString(R.string.order_type))) {
                            intent = new Intent(activity, OrderManagementActivity.class);
                            AppUtil.setOrderAndNonOrderparams(1);
                        } else {
                            intent = new Intent(activity, DefaultMainItemsActivity.class);
                            AppUtil.setOrderAndNonOrderparams(0);
                        }
                        intent.putExtra("id", MainMenuItemsUtil.getIdByTitle(tobeOpenItem.getTitle(), getActivity()));
                        intent.putExtra("title", tobeOpenItem.getTitle());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
                    } else {
                        Toast.makeText(activity, getActivity().getString(R.string.device_unreg), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (itemsList.size() > (n + 1)) {
                ConstraintLayout cardLayout2nd = (ConstraintLayout) v.findViewById(R.id.cardLayout2);
                cardLayout2nd.setVisibility(View.VISIBLE);
                // add param for image and text
                TextView txtv2 = (TextView) v.findViewById(R.id.item_name2);
                txtv2.setText(itemsList.get(n + 1).getTitle());
                ImageView title_icon2 = (ImageView) v.findViewById(R.id.item_photo2);
                title_icon2.setBackgroundResource(itemsList.get(n + 1).getPhotoId());

                cardLayout2nd.setTag(itemsList.get(n + 1).getId());

                // Mirrors the first card's handler, indexing itemsList by this card's own tag.
                cardLayout2nd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constants.IS_REGISTERED) {
                            int cardId = (Integer) cardLayout2nd.getTag();
                            Items tobeOpenItem = itemsList.get(cardId);
                            Intent intent;
                            if (tobeOpenItem.getTitle().equalsIgnoreCase(getString(R.string.order_type))) {
                                intent = new Intent(activity, OrderManagementActivity.class);
                                AppUtil.setOrderAndNonOrderparams(1);
                            } else {
                                intent = new Intent(activity, DefaultMainItemsActivity.class);
                                AppUtil.setOrderAndNonOrderparams(0);
                            }
                            intent.putExtra("id", MainMenuItemsUtil.getIdByTitle(tobeOpenItem.getTitle(), getActivity()));
                            intent.putExtra("title", tobeOpenItem.getTitle());
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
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
     * Public entry point that rebuilds the whole menu for the current order_app flag; it does
     * nothing until onCreateView has found itemsLayout.
     */
    public void updateSearchScreenUI(){
        if(itemsLayout != null){
            // With the settings' order mode on, the menu offers the order and default types.
            if (pref.getBoolean("order_app", false)) {
                // Nulling the list afterwards is what lets addOrderType refill it.
                itemsLayout.removeAllViews();
                itemsList = null;
                addOrderType();
                initOrderViews();
                return;
            }
                // In task mode, the first build shows all four item types before any filtering.
                itemsLayout.removeAllViews();
                itemsList = null;
                addTaskType();
                initViews();
                // drop items that are not valid menu entries and rebuild the cards
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the thread that created the Handler, 30 ms after the first
                        // build; it shrinks the list and replaces the four-card grid with the
                        // filtered one.
                        updateUIAndList(view);
                        initViews();
                    }
                }, 30);
        }

    }

}
