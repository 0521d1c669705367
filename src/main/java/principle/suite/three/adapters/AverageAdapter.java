/*
 * Shows a list of strings where one row at a time can be selected. A click stores the row's
 * position, passes it to the optional listener and redraws every row. Each rebind paints the
 * selected row blue_dark and the others transparent, so the highlight follows selectedPosition.
 */
package principle.suite.three.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;

public class AverageAdapter extends BaseAdapter<AverageAdapter.ViewHolder> {

    private List<String> data = new ArrayList<>();
    /**
     * -1 means nothing is selected. Any value outside 0..size-1 highlights no row.
     */
    private int selectedPosition = -1;
    private OnItemClick itemListener;

    public AverageAdapter(){}

    @NonNull
    @Override
    public AverageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.textview_as_item, viewGroup, false);
        AverageAdapter.ViewHolder viewHolder =
                new AverageAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AverageAdapter.ViewHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int position) {

        // Tags the row with its bound position. Nothing in this class reads the tag.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full refresh after the listener call is what repaints the previously
                // selected row as transparent.
                selectedPosition = position;
                if(itemListener != null) {
                    itemListener.onItemClick(selectedPosition);
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.title.setText(data.get(position));
        viewHolder.itemView.setBackgroundResource(selectedPosition == position ?
                R.color.blue_dark : android.R.color.transparent);
    }

    /**
     * clear and add change the list without notifying RecyclerView. Only addAll triggers a redraw.
     */
    public void clear() {
        data.clear();
    }

    public void add(String type) {
        data.add(type);
    }

    public void addAll(List<String> list, boolean isRefresh) {
        if(isRefresh) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Changes the selection without redrawing, so the highlight updates on the next notify or
     * rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.item);
        }
    }

    public void setItemListener(OnItemClick itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClick {
        void onItemClick(int pos);
    }
}
