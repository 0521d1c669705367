/*
 * Shows sub-locations in a searchable list, each row with the sub-location name and, as a
 * subtitle, the name of its location. `data` holds every sub-location added, and `searchData` is
 * what the rows show. `searchData` starts as the same list object as `data`, and the filter either
 * swaps in a new list of matches or points back at `data`. Rows store their position as a view
 * tag, so one shared listener can report the tapped row.
 */
package principle.suite.three.adapters;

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
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.utils.LocationUtils;

/**
 * Location adapter
 */
public class LocationAdapter extends BaseAdapter<LocationAdapter.ViewHolder> implements Filterable {

    /**
     * The full list, changed only by the clear, add and addAll methods.
     */
    private List<SubLocation> data = new ArrayList<>();
    /**
     * Starts as the same object as `data`, so items added to `data` show until a non-empty query
     * makes the filter replace this with a separate list.
     */
    private List<SubLocation> searchData = data;
    private OnItemClick itemListener;

    //Listener
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (itemListener != null) {
                    // The tag holds the position set during binding, which is an index into the
                    // filtered `searchData`. Any exception from the cast or the listener is
                    // printed and not rethrown.
                    itemListener.onItemClick((int) v.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublocation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position is stored on the row view because the single shared listener has no other
        // way to know which row was clicked.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
        holder.icon.setImageResource(R.drawable.location);
        holder.title.setText(searchData.get(position).getSubLocationName());
        // The subtitle is looked up from the sub-location's location id on every bind.
        holder.sub_title.setText(LocationUtils.retrieveLocationName(searchData.get(position).getLocationId()));
    }

    /**
     * This does not notify the RecyclerView; only `addAll` triggers a redraw.
     */
    public void clear() {
        data.clear();
    }

    public void add(SubLocation location) {
        data.add(location);
    }

    /**
     * With `isClear` false the new sub-locations are appended after the existing ones.
     */
    public void addAll(List<SubLocation> input, boolean isClear) {
        if (isClear) {
            data.clear();
        }
        data.addAll(input);
        notifyDataSetChanged();
    }

    /**
     * Returns the visible list, so a position reported by the click listener can be used on it
     * directly.
     */
    public List<SubLocation> getData() {
        return searchData;
    }

    @Override
    public int getItemCount() {
        // This is the filtered size while a query is active, and the count is also passed to
        // `checkEmptyView` on every call.
        int count = searchData.size();
        checkEmptyView(count);
        return count;
    }

    // View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView title;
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
            // An empty query returns `data` itself, restoring the shared list.
            if (charSequence.toString().isEmpty()) {
                results.values = data;
                results.count = count;
            } else {
                List<SubLocation> filterList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // The match is a case-insensitive substring test on the sub-location name,
                    // e.g. "ware" matches "North Warehouse".
                    if (data.get(i).getSubLocationName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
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
            // `performFiltering` always puts a `List<SubLocation>` into `values`, so this cast
            // holds.
            searchData = (List<SubLocation>) filterResults.values;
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
         * `position` indexes the visible list from `getData`, not the full one.
         */
        void onItemClick(int position);
    }
}
