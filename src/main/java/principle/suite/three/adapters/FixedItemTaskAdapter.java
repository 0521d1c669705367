/*
 * Shows a fixed list of fixed items where one row can be selected at a time. `currentPosition`
 * records the selected row. Binding gives that row the selector background and every other row a
 * transparent one. A click stores the row's position, reports it through a
 * `ProductAdapter.OnItemClick` listener if one is set, and redraws every row so the highlight
 * moves. The list is passed in through the constructor and held by reference, and `getData`
 * returns that same list.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.FixedItem;

public class FixedItemTaskAdapter extends RecyclerView.Adapter<FixedItemTaskAdapter.ViewHolder> {
    private ProductAdapter.OnItemClick onItemClick;
    private ArrayList<FixedItem> data;
    /**
     * -1 means no row is selected, so on first display no row matches it and all are transparent.
     */
    private int currentPosition = -1;

    public FixedItemTaskAdapter(ArrayList<FixedItem> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fixed_item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The transparent case is set explicitly because a recycled holder may still carry the
        // highlight from the row it showed before.
        holder.itemView.setBackgroundResource(position == currentPosition ? R.drawable.selector_row : android.R.color.transparent);
        holder.name.setText(data.get(position).getFixedItemName());
        holder.photo.setBackgroundResource(R.drawable.fixed_item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `position` is the value captured when this row was bound.
                currentPosition = position;
                if (onItemClick != null) {
                    onItemClick.onItemClick(position);
                }
                // A full refresh is needed because the previously selected row must also be
                // rebound to lose its highlight.
                notifyDataSetChanged();
            }
        });
    }

    //Item listener
    public void setOnItemClick(ProductAdapter.OnItemClick listener) {
        this.onItemClick = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public ArrayList<FixedItem> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView photo;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.item_name);
            photo = v.findViewById(R.id.item_photo);
        }
    }
}
