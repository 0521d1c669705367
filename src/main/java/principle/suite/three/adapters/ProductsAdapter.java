/*
 * Lists products with an icon chosen by product type, the name and a second spec icon. It reports
 * which position was tapped and whether the tap hit the spec icon. Data is built in data through
 * add, addAll and clear, while rows are drawn from searchData, which starts as the same list and
 * is replaced by the Filter's published results. Positions travel as view tags set in
 * onBindViewHolder and are read back by two shared listeners: a row tap sends false and a spec
 * icon tap sends true to OnItemClick.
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

public class ProductsAdapter extends BaseAdapter<ProductsAdapter.ViewHolder> implements Filterable {

    private List<Product> data = new ArrayList<>();
    /**
     * Same list object as data until a filter publishes. A non-empty query points it at a new
     * filtered list, and an empty query points it back at data.
     */
    private List<Product> searchData = data;

    private OnItemClick itemListener;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (itemListener != null) {
                    itemListener.onItemClick((Integer) view.getTag(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as listener but attached to prodSpecIcon, so OnItemClick gets isSpecClick true. It
     * reads the tag set on the icon itself, not the row's.
     */
    private View.OnClickListener listener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (itemListener != null) {
                    itemListener.onItemClick((Integer) view.getTag(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ProductsAdapter() {

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_item, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any failure while binding, such as a null product type id, is caught and printed, and
        // the row is left partly filled.
        try {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(listener);

            // Type ids "1" and "2" pick the two icons, ignoring case. For other ids no image is
            // set here, so the icon keeps whatever a recycled view last showed.
            if(searchData.get(position).getProductTypeId().equalsIgnoreCase("1")){
                holder.icon.setImageResource(R.drawable.ic_finished_products);
            }else if(searchData.get(position).getProductTypeId().equalsIgnoreCase("2")){
                holder.icon.setImageResource(R.drawable.ic_internal_products);
            }
            holder.title.setText(searchData.get(position).getProductName());
            // Set visible on each bind. The icon gets its own position tag so its clicks can be
            // told apart from row clicks.
            holder.prodSpecIcon.setVisibility(View.VISIBLE);
            holder.prodSpecIcon.setTag(position);
            holder.prodSpecIcon.setOnClickListener(listener1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void clear() {
        data.clear();
    }

    public void add(Product item) {
        data.add(item);
    }

    /**
     * With clear set, the list is emptied before the items are added; without it they are
     * appended. The notify makes the list redraw, but searchData reflects these items only while
     * it still points at data.
     */
    public void addAll(List<Product> items, boolean clear) {
        if (clear) {
            clear();
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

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
        /**
         * pos indexes the displayed searchData, and isSpecClick tells a spec icon tap (true) from
         * a row tap (false).
         */
        void onItemClick(int pos, boolean isSpecClick);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon, prodSpecIcon;

        private TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.name);
            prodSpecIcon = itemView.findViewById(R.id.tick_item_image);
        }
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Example: with products "Steel Rod" and "Pipe" and query "rod", "steel rod" contains
            // "rod", giving one match with count 1. An empty query returns data itself, not a
            // copy.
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
            // Called on the UI thread after performFiltering. The cast holds because both branches
            // store a List<Product>.
            searchData = (List<Product>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
