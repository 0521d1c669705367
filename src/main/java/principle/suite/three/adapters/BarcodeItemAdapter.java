/*
 * Lists search results in one of two modes, chosen by constructor. In item mode, taskTypes holds
 * FixedItem, Product and SubLocation objects, and each row's icon and name come from its runtime
 * type. In task mode, tasks holds BarCodeSearchItem entries shown with a group or schedule icon.
 * Each row uses site_item, with its icon forced to a 24dp square.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.models.BarCodeSearchItem;

public class BarcodeItemAdapter extends RecyclerView.Adapter<BarcodeItemAdapter.ViewHolder> {

    private ArrayList<BarCodeSearchItem> tasks;
    private ArrayList<Object> taskTypes;
    private boolean isItem;

    public BarcodeItemAdapter(){
    }

    /**
     * Item mode. Leaves tasks null, so the row count comes from taskTypes.
     */
    public BarcodeItemAdapter(ArrayList<Object> taskTypes, boolean isItem){
        this.taskTypes = taskTypes;
        this.isItem = isItem;
        tasks = null;
    }

    /**
     * Task mode. Leaves taskTypes null, so the row count comes from tasks.
     */
    public BarcodeItemAdapter(int showLocations, ArrayList<BarCodeSearchItem> tasks, boolean isItem){
        this.tasks = tasks;
        this.isItem = isItem;
        taskTypes = null;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView taskIcon;
        public RelativeLayout taskBackground;

        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.textView5);
            taskIcon = v.findViewById(R.id.icon);
            taskBackground = v.findViewById(R.id.item);
        }
    }

    @Override
    public BarcodeItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_item, viewGroup, false);
        View mImgProfile_unit = v.findViewById(R.id.icon);
        float density = v.getContext().getResources().getDisplayMetrics().density;

        // Icon is sized to 24dp square
        ViewGroup.LayoutParams params = mImgProfile_unit.getLayoutParams();
        // Converts 24dp to pixels. For example, density 2.0 gives 48px for both width and height.
        params.height = params.width = (int) (density * 24.0F);
        mImgProfile_unit.setLayoutParams(params);

        ViewHolder vh =
                new BarcodeItemAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final BarcodeItemAdapter.ViewHolder holder, final int position) {

        if(isItem) {
            // Each element is matched by type. An object of any other type sets nothing, so that
            // row keeps what the recycled holder last showed.
            if (taskTypes.get(position) instanceof FixedItem) {
                FixedItem item = (FixedItem) taskTypes.get(position);
                holder.taskIcon.setBackgroundResource(R.drawable.fixed_item);
                holder.titleTextView.setText(item.getFixedItemName());
            } else if (taskTypes.get(position) instanceof Product) {
                Product product = (Product) taskTypes.get(position);
                holder.taskIcon.setBackgroundResource(R.drawable.product);
                holder.titleTextView.setText(product.getProductName());
            } else if (taskTypes.get(position) instanceof SubLocation) {
                SubLocation location = (SubLocation) taskTypes.get(position);
                holder.taskIcon.setBackgroundResource(R.drawable.location);
                holder.titleTextView.setText(location.getSubLocationName());
            }
        }
        else{
            isItem = false;
            // Group entries get the task-group icon and all others get the schedule icon. The name
            // always comes from getTaskName.
            if(tasks.get(position).isGroup()){
                holder.taskIcon.setBackgroundResource(R.drawable.ic_taskgroup);
            }else{
                holder.taskIcon.setBackgroundResource(R.drawable.ic_task_schedule);
            }
            holder.titleTextView.setText(tasks.get(position).getTaskName());
        }
    }


    @Override
    public int getItemCount() {

        // taskTypes takes precedence. The no-argument constructor leaves both lists null, which
        // gives zero rows.
        if( taskTypes != null)
            return taskTypes.size();
        else if (tasks != null)
            return tasks.size();
        else
            return 0;
    }

    public boolean isItem() {
        return isItem;
    }
}
