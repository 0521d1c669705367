/*
 * getView inflates the picker, fills one adapter list from AppUtil.systemMatrix according to type,
 * and turns a row tap into the picked entity's id. AppUtil.systemMatrix must be loaded before
 * getView runs. Each call to getView builds a fresh view and adapter.
 */
package principle.suite.three.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.R;
import principle.suite.three.adapters.LinkedEntityAdapter;
import principle.suite.three.utils.AppUtil;

/**
 * Picker for the second entity a schedule links to: lists the system matrix's products (type 0),
 * sub-locations (1) or fixed items (2) and reports the picked one's id. The caller adds the view
 * to its parent and removes it in onLinkedEntitySelect; cancel removes it here.
 */
public class LinkedEntityView {

    public interface OnLinkedEntityListener {
        void onLinkedEntitySelect(int type, String id);
    }

    /**
     * Any Context works, since it is only used to inflate and to lay out the list.
     */
    private final Context activity;
    private final int type;

    public LinkedEntityView(Context activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public View getView(final ViewGroup parent, final OnLinkedEntityListener listener) {
        // Inflated without attaching, so the view joins parent only when the caller adds it.
        final View view = LayoutInflater.from(activity).inflate(R.layout.linked_entity_view, parent, false);
        TextView title = view.findViewById(R.id.linked_title);
        RecyclerView list = view.findViewById(R.id.linked_list);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        final LinkedEntityAdapter adapter = new LinkedEntityAdapter();
        // Any type other than 0 or 1 falls to fixed items, here and in the click handler alike.
        if (type == 0) {
            adapter.setDataProduct(AppUtil.systemMatrix.getProducts());
            title.setText(R.string.linked_product);
        } else if (type == 1) {
            adapter.setDataSubLocation(AppUtil.systemMatrix.getSubLocations());
            title.setText(R.string.linked_sub_location);
        } else {
            adapter.setDataFixed(AppUtil.systemMatrix.getFixedItems());
            title.setText(R.string.linked_fixed_item);
        }
        // The position indexes the same list that the matching branch above filled.
        adapter.setOnItemClick(position -> {
            String id;
            if (type == 0) id = adapter.getDataProduct().get(position).getId();
            else if (type == 1) id = adapter.getDataSubLocation().get(position).getId();
            else id = adapter.getDataFixed().get(position).getId();
            // The picker stays on screen after this call; removing it is left to the listener.
            listener.onLinkedEntitySelect(type, id);
        });
        list.setAdapter(adapter);
        // Cancel removes the view and hides the parent without calling the listener.
        view.findViewById(R.id.linked_cancel).setOnClickListener(v -> {
            parent.removeView(view);
            // The parent stays hidden after cancel until something makes it visible again.
            parent.setVisibility(View.GONE);
        });
        return view;
    }
}
