/*
 * Shows fixed items in a searchable list, each row with the item name and a subtitle built from
 * its sub-location. `data` holds every item added, and `searchData` is what the rows actually
 * show. `searchData` starts as the same list object as `data`, and the filter either replaces it
 * with a new matching list or points it back at `data`. Each row view carries its position as a
 * tag, so one shared click listener can report which row was tapped. `getItemCount` also passes
 * the visible count to `checkEmptyView` each time it runs.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.utils.FixItemUtils;

/**
 * Fixed items adapter
 */
public class FixItemAdapter extends BaseAdapter<FixItemAdapter.ViewHolder> implements Filterable {

    /**
     * The full, unfiltered list; only the add, clear and addAll methods change it.
     */
    private List<FixedItem> data = new ArrayList<>();
    /**
     * Starts as the same object as `data`, so additions to `data` appear in the rows until a
     * non-empty query makes the filter swap in a separate result list.
     */
    private List<FixedItem> searchData = data;
    private OnItemClick itemListener;
    private Context context;

    //Listener
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (itemListener != null) {
                    // The tag is the position stored in `onBindViewHolder`, so the value is an
                    // index into `searchData` (the filtered rows). Any exception from the cast or
                    // from the listener is printed and not rethrown.
                    itemListener.onItemClick((int) v.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept so `onBindViewHolder` can read a string resource; it is set whenever
        // a holder is created.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fixeditem_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
        holder.icon.setImageResource(R.drawable.fixed_item);
        holder.title.setText(searchData.get(position).getFixedItemName());
        // The subtitle is the sub-location name, then a string resource, then the location, both
        // looked up by the item's sub-location id.
        holder.sub_title.setText(FixItemUtils.getFixedItemSubLocationName(searchData.get(position).getSubLocationId()) + context.getString(R.string.starttask_act_in) + FixItemUtils.getFixedItemSubLocationLocation(searchData.get(position).getSubLocationId()));
    }

    /**
     * Unlike `addAll`, this does not notify the RecyclerView, so rows already on screen stay as
     * they are until something triggers a refresh.
     */
    public void clear() {
        data.clear();
    }

    public void add(FixedItem item) {
        data.add(item);
    }

    /**
     * With `isClear` true the old items are dropped before the new ones are appended; with false
     * the new ones go after the existing items. Either way the whole list is redrawn.
     */
    public void addAll(List<FixedItem> input, boolean isClear) {
        if (isClear) {
            data.clear();
        }
        data.addAll(input);
        notifyDataSetChanged();
    }

    /**
     * Returns the visible list, so a position reported by the click listener indexes straight into
     * it.
     */
    public List<FixedItem> getData() {
        return searchData;
    }

    @Override
    public int getItemCount() {
        // The count comes from `searchData`, so while a query is active it is the number of
        // matches, not the number of items held.
        int count = searchData.size();
        checkEmptyView(count);
        return count;
    }

    // View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView title;
        private TextView subs_title;
        private TextView sub_title;

        public ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.name);
            sub_title= v.findViewById(R.id.sub_name);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Creating a filter to filter through the list
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            int count = data.size();
            // An empty query returns `data` itself, which restores the aliasing between
            // `searchData` and `data`.
            if (charSequence.toString().isEmpty()) {
                results.values = data;
                results.count = count;
            } else {
                List<FixedItem> filterList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // The match is a case-insensitive substring test on the name, e.g. the query
                    // "pu" matches "Pump" and "Input".
                    if (data.get(i).getFixedItemName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filterList.add(data.get(i));
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // `performFiltering` always puts a `List<FixedItem>` into `values`, which makes this
            // cast hold.
            searchData = (List<FixedItem>) filterResults.values;
            //Update data
            notifyDataSetChanged();
        }
    };

    //Listener event
    public void setItemListener(OnItemClick listener) {
        this.itemListener = listener;
    }

    //Item click event
    public interface OnItemClick {
        /**
         * `position` is an index into the visible list returned by `getData`, not into the full
         * list.
         */
        void onItemClick(int position);
    }
}
