/*
 * Displays products that match a search query, each row with a fixed product icon and the name,
 * and reports row taps by position. Products are loaded into data through add, addAll and clear.
 * Rows come only from searchData, which starts as its own empty list, so nothing is shown until
 * getFilter().filter publishes results. Each bind stores the position as the row's tag, and the
 * single shared click listener passes it to OnItemClick.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;

public class SearchProductAdapter extends BaseAdapter<SearchProductAdapter.ViewHolder> implements Filterable {

    private List<Product> data = new ArrayList<>();
    /**
     * Separate from data, so addAll alone shows no rows. An empty query publishes data itself, and
     * after that, later additions appear directly.
     */
    private List<Product> searchData = new ArrayList<>();

    private OnItemClick itemListener;

    /**
     * Reads the position tag from the tapped row. Failures, such as a missing tag, are caught and
     * printed.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (itemListener != null) {
                    itemListener.onItemClick((Integer) view.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SearchProductAdapter() {

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
        holder.icon.setImageResource(R.drawable.product);
        holder.title.setText(searchData.get(position).getProductName());
    }

    public void clear() {
        data.clear();
    }

    public void add(Product item) {
        data.add(item);
    }

    /**
     * Sends a notify, but the displayed rows change only if searchData currently points at data.
     */
    public void addAll(List<Product> items, boolean clear) {
        if (clear) {
            clear();
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Positions passed to OnItemClick index into this displayed list.
     */
    public List<Product> getData() {
        return searchData;
    }

    @Override
    public int getItemCount() {
        int size = searchData.size();
        checkEmptyView(size);
        return size;
    }

    public void setItemListener(OnItemClick itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        private TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.name);
        }
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Example: with names "Hammer" and "Drill" and query "AM", "hammer" contains "am",
            // giving one result. Matching is a lowercase substring test, so the query can sit
            // anywhere in the name.
            int i = data.size();
            if (constraint.toString().isEmpty()) {
                results.values = data;
                results.count = i;
            }
            else {
                List<Product> filterList = new ArrayList<>();
                for (int j = 0; j < i; j++) {
                    if (data.get(j).getProductName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(data.get(j));
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, and the result list is used directly, not copied.
            searchData = (List<Product>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
