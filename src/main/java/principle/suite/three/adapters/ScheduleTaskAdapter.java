/*
 * Lists scheduled tasks with name, product, due time and an optional linked entity, and reports
 * taps by position through ProductAdapter's OnItemClick. The Context is taken from the parent in
 * onCreateViewHolder, so it is set before any bind uses it for strings. Data is replaced as a
 * whole through addData. The item count is passed to BaseAdapter's checkEmptyView on each count
 * query.
 */
package principle.suite.three.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.DateUtils;

public class ScheduleTaskAdapter extends BaseAdapter<ScheduleTaskAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ScheduleTask> data = new ArrayList<>();
    private ProductAdapter.OnItemClick onItemClick;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_schedule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {

            // Null entries are skipped, leaving whatever a recycled holder showed. Any other
            // failure during binding is caught and printed.
            if (data.get(position) != null) {
                holder.description.setText(data.get(position).getTaskName());
                holder.productName.setText(data.get(position).getProductName());

                int state = data.get(position).getState();
                // State 2 draws the due line in red. Every other state uses black, which also
                // resets a recycled row.
                if (state == 2) {
                    holder.state.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.red));
                } else {
                    holder.state.setTextColor(holder.itemView.getContext().getResources().getColor(android.R.color.black));
                }

                // A date formatting failure is caught here so the linked entity and the click
                // listener below still get set.
                try {
                    holder.state.setText(context.getString(R.string.sch_adpt_due) + DateUtils.formatDate(data.get(position).getStartTime()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String linkedEntityValue = AppUtil.getLinkedEntityName(data.get(position));
                holder.linkedEntity.setText(linkedEntityValue);
                // The view is only ever made visible here; when the name is empty, the view keeps
                // its current visibility.
                if (!linkedEntityValue.equalsIgnoreCase("")) {
                    holder.linkedEntity.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClick != null) {
                            onItemClick.onItemClick(position);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With clear set, the old list is emptied before the reference moves to the given list. If the
     * caller passes the list from getData, it therefore ends up empty. No notify is sent, so the
     * caller must refresh the view.
     */
    public void addData(ArrayList<ScheduleTask> data, boolean clear) {
        if (clear) {
            this.data.clear();
        }
        this.data = data;
    }

    public void setOnItemClick(ProductAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        int size = data.size();
        checkEmptyView(size);
        return size;
    }

    public ArrayList<ScheduleTask> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView description, productName, state, linkedEntity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.desc);
            productName = itemView.findViewById(R.id.product_name);
            state = itemView.findViewById(R.id.state);
            linkedEntity = itemView.findViewById(R.id.linked_entity);
        }
    }
}
