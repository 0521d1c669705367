/*
 * Shows a searchable list of products, each row holding the product icon and name, and reports row
 * taps by position. Products are collected into data through add, addAll and clear. The rows shown
 * come from searchData, which starts as the very same list and is swapped out by the Filter's
 * results. Each bound row stores its position as the view tag, and one shared click listener reads
 * that tag back to call the registered OnItemClick.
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

public class ProductAdapter extends BaseAdapter<ProductAdapter.ViewHolder> implements Filterable {

    private List<Product> data = new ArrayList<>();
    /**
     * Starts as the same list object as data, so items added before any filtering show up
     * directly. After a non-empty query it points to a separate filtered list, and an empty query
     * points it back at data.
     */
    private List<Product> searchData = data;

    private OnItemClick itemListener;

    /**
     * Shared by all rows; the position comes from the tag set in onBindViewHolder. A missing or
     * non-Integer tag ends in the caught exception, which is only printed.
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

    public ProductAdapter() {

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_item, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is set again on every bind because recycled row views move between positions.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
        holder.icon.setImageResource(R.drawable.product);
        holder.title.setText(searchData.get(position).getProductName());
    }

    /**
     * Only data is changed and no notify is sent; addAll with clear set to true is the path that
     * also refreshes the list.
     */
    public void clear() {
        data.clear();
    }

    public void add(Product item) {
        data.add(item);
    }

    public void addAll(List<Product> items, boolean clear) {
        if (clear) {
            clear();
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the displayed list, so positions from OnItemClick index into this list, not into the
     * full data.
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

            // Runs off the UI thread under Filter. Example: with names "Bolt" and "Nut" and query
            // "OL", both sides are lowercased, and "bolt" contains "ol", so the result is just
            // Bolt with count 1.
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
            // publishResults runs on the UI thread, so swapping the list and notifying here keeps
            // RecyclerView in step.
            searchData = (List<Product>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
