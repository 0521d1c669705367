/*
 * Lists schedule entries by their text and reports taps by position through ProductAdapter's
 * OnItemClick interface. The list passed to the constructor is kept by reference, so changes the
 * caller makes to it show up in the rows after a notify.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;

public class ScheduleItemAdapter extends RecyclerView.Adapter<ScheduleItemAdapter.ViewHolder> {

    private ProductAdapter.OnItemClick onItemClick;
    private ArrayList<ScheduleList> data;

    public ScheduleItemAdapter(ArrayList<ScheduleList> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.description.setText(data.get(position).getScheduleText());
        // A new listener is made on each bind and captures that bind's position. Taps do nothing
        // until setOnItemClick has been called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(position);
                }
            }
        });
    }

    public void setOnItemClick(ProductAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the same list the adapter displays, so a clicked position can index it directly.
     */
    public ArrayList<ScheduleList> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView description;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.desc);

        }
    }
}
