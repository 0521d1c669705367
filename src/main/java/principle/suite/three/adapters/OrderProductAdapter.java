/*
 * Shows the products of an order, one row each with code, name, quantity, picker note and the
 * names of its dispensers. Items are added with clear, add and addAll; only `addAll` triggers a
 * redraw. This adapter has no filter and nothing reassigns `searchData`, so it always refers to
 * the same list as `data`. Rows have no click handling, though each row view is tagged with its
 * position.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.order.Dispenser;
import principle.suite.three.input.parsing.order.Product;

/**
 * Order details adapter
 */
public class OrderProductAdapter extends BaseAdapter<OrderProductAdapter.ViewHolder> {

    private List<Product> data = new ArrayList<>();
    /**
     * Nothing here reassigns this field, so it always refers to the same list object as `data`.
     */
    private List<Product> searchData = data;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.code.setText(searchData.get(position).getCode());
        holder.name.setText(searchData.get(position).getName());
        // The picked amount is shown only when it is non-null and non-empty. For example, required
        // "10" and picked "4" display "10/4", while required "10" and picked "" display "10".
        if(searchData.get(position).getQuantityPicked() != null && !searchData.get(position).getQuantityPicked().equalsIgnoreCase("")) {
            holder.quantity.setText(searchData.get(position).getQuantityRequired() + "/" + searchData.get(position).getQuantityPicked());
        } else {
            holder.quantity.setText(searchData.get(position).getQuantityRequired());
        }
        holder.note.setText(searchData.get(position).getPickerNote());
        ArrayList<Dispenser> dispenserList = searchData.get(position).getDispenserList();
        // When there are no dispensers the text is cleared, so a reused holder does not show
        // the previous row's dispensers.
        if (dispenserList != null && dispenserList.size() > 0) {
            // The names are joined with a comma between each pair and none after the last, e.g.
            // dispensers A, B and C give "A,B,C".
            String list = "";
            for (int i = 0; i < dispenserList.size(); i++) {
                list += dispenserList.get(i).getName();
                if (i < dispenserList.size() - 1) {
                    list += ",";
                }
            }
            holder.dispenser.setText(list);
        } else {
            holder.dispenser.setText("");
        }
    }

    public void clear() {
        data.clear();
    }

    public void add(Product product) {
        data.add(product);
    }

    /**
     * With `isClear` true the old products are dropped first; otherwise the new ones are appended
     * after them.
     */
    public void addAll(List<Product> input, boolean isClear) {
        if (isClear) {
            data.clear();
        }
        data.addAll(input);
        notifyDataSetChanged();
    }

    public List<Product> getData() {
        return searchData;
    }

    @Override
    public int getItemCount() {
        // The count is also passed to `checkEmptyView` on every call.
        int count = searchData.size();
        checkEmptyView(count);
        return count;
    }

    // View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView code;
        private TextView name;
        private TextView quantity;
        private TextView note;
        private TextView dispenser;

        public ViewHolder(View v) {
            super(v);
            code = v.findViewById(R.id.code);
            name = v.findViewById(R.id.name);
            quantity = v.findViewById(R.id.quantity);
            note = v.findViewById(R.id.pickernote);
            dispenser = v.findViewById(R.id.dispenser);
        }
    }
}
