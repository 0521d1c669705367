/*
 * Shows one mixed list of ActiveSchedule and ScheduleList entries through the shared
 * active_schedule_item layout, binding each row by runtime type. ScheduleList rows show their text
 * with a fixed availability label and hide the product and linked-entity views. ActiveSchedule
 * rows make those views visible again. Clicks of either kind pass the position in the mixed list
 * to an EntitySchedulingListener. addSLData replaces the whole list, while addData removes and
 * appends only ActiveSchedule entries.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.interfaces.EntitySchedulingListener;
import principle.suite.three.models.ActiveSchedule;
import principle.suite.three.utils.AppUtil;

public class EntityScheduleAdapter extends BaseAdapter<EntityScheduleAdapter.ViewHolder> {

    private EntitySchedulingListener onItemClick;
    /**
     * Holds both entry types in display order. getData exposes this live list.
     */
    private ArrayList<Object> data = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder, which always runs before any bind, so
     * ScheduleList rows can read string resources.
     */
    private Context context;

    public EntityScheduleAdapter() {
    }

    @Override
    public EntityScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            context = viewGroup.getContext();
        }catch (Exception e){
            e.printStackTrace();
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.active_schedule_item, viewGroup, false);
        EntityScheduleAdapter.ViewHolder vh =
                new EntityScheduleAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final EntityScheduleAdapter.ViewHolder holder, final int position) {
        if(data.get(position) instanceof ActiveSchedule) {
            ActiveSchedule activeSchedule = (ActiveSchedule) data.get(position);
            holder.description.setText(activeSchedule.getDesc());
            holder.productName.setText(activeSchedule.getProductName());
            String state = activeSchedule.getState();
            // "Suspended" in any case is shown in colorPrimary and other states in black. The
            // colour is reset on each bind because holders are recycled.
            if (state.equalsIgnoreCase("Suspended"))
                holder.state.setTextColor(holder.itemView.getContext().
                        getResources().getColor(R.color.colorPrimary));
            else
                holder.state.setTextColor(holder.itemView.getContext().
                        getResources().getColor(android.R.color.black));
            holder.state.setText(state);
            // Makes state and productName visible again in case a recycled ScheduleList row changed them.
            holder.state.setVisibility(View.VISIBLE);
            holder.productName.setVisibility(View.VISIBLE);

            String linkedEntity = AppUtil.getLinkedEntityName(activeSchedule);
            holder.linkedEntity.setText(linkedEntity);
            // Only switched to visible for a non-empty name. An empty name leaves the visibility
            // from the holder's previous row.
            if (!linkedEntity.equalsIgnoreCase(""))
                holder.linkedEntity.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        // position indexes the mixed list, so the listener has to check the
                        // entry's type through getData.
                        onItemClick.onItemClick(position);
                    }
                }
            });
        }else if(data.get(position) instanceof ScheduleList){

            ScheduleList sl = (ScheduleList) data.get(position);

            holder.description.setText(sl.getScheduleText());
            holder.state.setText(context.getString(R.string.entity_adpt_avail));
            holder.state.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so hidden views keep their space and ScheduleList rows
            // match the height of schedule rows.
            holder.productName.setVisibility(View.INVISIBLE);
            holder.linkedEntity.setVisibility(View.INVISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(position);
                    }
                }
            });
        }
    }

    public void addSLData(ArrayList<ScheduleList> slList, boolean isRefresh){
        if(isRefresh)
            data.clear();
        // Replaces data with a shallow copy of slList, so any ActiveSchedule entries are dropped
        // whatever isRefresh is. No redraw is triggered here.
        data = (ArrayList<Object>) slList.clone();
    }

    public void addData(ArrayList<ActiveSchedule> list, boolean remove) {

        if(remove) {
            // Walks backward so that removals do not shift indices not yet visited. For example,
            // [A, S, A] becomes [S], with the ScheduleList entry kept.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i) instanceof ActiveSchedule)
                    data.remove(i);
            }
        }
        // Appends a shallow copy of the new schedules after the remaining entries. Neither add
        // method notifies RecyclerView.
        data.addAll((ArrayList<Object>)list.clone());
    }

    public void setOnItemClick(EntitySchedulingListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {

        int count = data.size();
        // Every count query also shows or hides the empty view.
        checkEmptyView(count);
        return count;
    }

    public ArrayList<Object> getData() {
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
}
