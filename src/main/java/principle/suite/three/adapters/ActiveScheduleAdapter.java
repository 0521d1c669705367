/*
 * Shows active schedules as rows (description, product name, coloured state, linked entity) and
 * filters them by description text. All items live in searchData, while data is the list actually
 * shown. The two are the same list until the Filter publishes a result, which then points data at
 * a filtered copy. addData writes only to searchData, and row clicks report positions within data.
 * The empty view from BaseAdapter is updated each time the item count is queried.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.models.ActiveSchedule;
import principle.suite.three.utils.AppUtil;

public class ActiveScheduleAdapter extends BaseAdapter<ActiveScheduleAdapter.ViewHolder> implements Filterable {

    /**
     * Full, unfiltered list. addData appends to it and the filter scans it.
     */
    private ArrayList<ActiveSchedule> searchData = new ArrayList<>();
    /**
     * Starts as the same object as searchData, so rows reflect addData straight away. After a
     * non-empty query it points to a separate filtered list, and later addData calls only reach it
     * on the next filter run.
     */
    private ArrayList<ActiveSchedule> data = searchData;
    private ProductAdapter.OnItemClick onItemClick;

    public ActiveScheduleAdapter() {
    }

    @Override
    public ActiveScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.active_schedule_item, viewGroup, false);
        ActiveScheduleAdapter.ViewHolder vh =
                new ActiveScheduleAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ActiveScheduleAdapter.ViewHolder holder, final int position) {

        holder.description.setText(data.get(position).getDesc());
        holder.productName.setText(data.get(position).getProductName());
        String state = data.get(position).getState();
        // Any letter case of "Suspended" gets colorPrimary and every other state gets black. The
        // colour is set on every bind because holders are recycled.
        if(state.equalsIgnoreCase("Suspended"))
            holder.state.setTextColor(holder.itemView.getContext().
                    getResources().getColor(R.color.colorPrimary));
        else
            holder.state.setTextColor(holder.itemView.getContext().
                    getResources().getColor(android.R.color.black));
        holder.state.setText(state);

        String linkedEntity = AppUtil.getLinkedEntityName(data.get(position));
        holder.linkedEntity.setText(linkedEntity);
        // The linked entity view is only switched to visible when the name is non-empty. An empty
        // name leaves its visibility as it was.
        if(!linkedEntity.equalsIgnoreCase(""))
            holder.linkedEntity.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClick != null) {
                    // position indexes data, which may be filtered, so a listener must resolve it
                    // through getData rather than the full list.
                    onItemClick.onItemClick(position);
                }
            }
        });
    }

    public void addData(ArrayList<ActiveSchedule> list, boolean remove) {

        if (remove)
            searchData.clear();
        searchData.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClick(ProductAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {

        int count = data.size();
        // Each count query also toggles the empty view, so a filter that matches nothing shows it.
        checkEmptyView(count);
        return count;
    }

    /**
     * Returns the live displayed list, filtered whenever a query is in effect.
     */
    public ArrayList<ActiveSchedule> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView productName;
        public TextView state;
        public TextView linkedEntity;

        public ViewHolder(View v) {
            super(v);
            description = v.findViewById(R.id.desc);
            productName = v.findViewById(R.id.product_name);
            state = v.findViewById(R.id.state);
            linkedEntity = v.findViewById(R.id.linked_entity);
        }
    }

    /**
     * Filter runs performFiltering off the UI thread and then publishResults on it, which is where
     * data is swapped.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();
            int count = searchData.size();

            // An empty query publishes searchData itself, which makes data share the full list
            // again.
            if(charSequence.toString().isEmpty())
            {
                results.values = searchData;
                results.count = count;
            }else{
                ArrayList<ActiveSchedule> tmpFilterList = new ArrayList<>();
                for(int i = 0; i<count;i++)
                {
                    // Case-insensitive substring match on the description only. For example,
                    // "pump" keeps "Main PUMP check" but drops an item whose product name alone
                    // contains it.
                    if(searchData.get(i).getDesc().toLowerCase().
                            contains(charSequence.toString().toLowerCase()))
                    {
                        tmpFilterList.add(searchData.get(i));
                    }
                }
                results.values = tmpFilterList;
                results.count = tmpFilterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps the displayed list and redraws. Positions handed out before this call may no
            // longer match.
            data = (ArrayList<ActiveSchedule>) filterResults.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
