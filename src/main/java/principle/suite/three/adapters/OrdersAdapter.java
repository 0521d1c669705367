/*
 * Shows orders in a list, each row with its order number and pick reference. `data` holds the
 * orders, and `searchData` (the same list, since nothing reassigns it) feeds the rows and the
 * count. Each row stores its position as a tag, and one shared click listener passes that position
 * to an optional `OnItemClick` listener. Items are added with clear, add and addAll; only `addAll`
 * redraws the list.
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
import principle.suite.three.input.parsing.order.Order;

/**
 * Orders adapter
 */
public class OrdersAdapter extends BaseAdapter<OrdersAdapter.ViewHolder> {

    private List<Order> data = new ArrayList<>();
    /**
     * Nothing in this class reassigns this field, so it stays the same list object as `data`.
     */
    private List<Order> searchData = data;
    private OnItemClick itemListener;

    //Listener
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (itemListener != null) {
                    // The tag is the position set in `onBindViewHolder`. Any exception from the
                    // cast or the listener is printed and not rethrown.
                    itemListener.onItemClick((int) v.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is what lets the single shared listener identify the row that was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
        holder.orderCode.setText(searchData.get(position).getOrderNo());
        holder.orderPickRef.setText(searchData.get(position).getPickRef());
    }

    /**
     * This does not notify the RecyclerView; callers see the change only after a later redraw such
     * as one from `addAll`.
     */
    public void clear() {
        data.clear();
    }

    public void add(Order order) {
        data.add(order);
    }

    /**
     * With `isClear` false the new orders are appended after the existing ones before the list is
     * redrawn.
     */
    public void addAll(List<Order> input, boolean isClear) {
        if (isClear) {
            data.clear();
        }
        data.addAll(input);
        notifyDataSetChanged();
    }

    public List<Order> getData() {
        return searchData;
    }

    @Override
    public int getItemCount() {
        // The count is also passed to `checkEmptyView` each time RecyclerView asks for it.
        int count = searchData.size();
        checkEmptyView(count);
        return count;
    }

    // View Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView orderCode;
        private TextView orderPickRef;
        public ViewHolder(View v) {
            super(v);
            orderCode = v.findViewById(R.id.order_code);
            orderPickRef = v.findViewById(R.id.order_pickref);
        }
    }

    //Listener event
    public void setItemListener(OnItemClick listener) {
        this.itemListener = listener;
    }

    //Item click event
    public interface OnItemClick {
        /**
         * `position` indexes the list returned by `getData`.
         */
        void onItemClick(int position);
    }
}
