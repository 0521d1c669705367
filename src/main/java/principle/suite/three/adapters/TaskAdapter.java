/*
 * Lists TaskList entries as site_item rows, each with a title, an icon forced to 24dp and a tick
 * icon. Rows whose build number is "0" get group styling: the multi-task icon, the group colour
 * and a bold title. All other rows get single-task styling with a normal title. The tick is shown
 * when AppUtil.addTick returns true for the task's id.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.utils.AppUtil;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private ArrayList<TaskList> m_ObjTaskList;
    private Context context;
    private LayoutInflater mInflator;
    private int id=0 ;

    public TaskAdapter(Context context, int id, ArrayList<TaskList> s) {
        this.context = context;
        mInflator = LayoutInflater.from(context);
        this.m_ObjTaskList = s;
        this.id=id;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = mInflator.inflate(R.layout.site_item, null);
                View v = view.findViewById(R.id.icon);
        float dip = 24;
        Resources r = context.getResources();
        // Converts 24dp to pixels for the display density; at density 2.0 this gives 48.0, and the
        // int casts below truncate any fraction.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                r.getDisplayMetrics()
        );
        ViewGroup.LayoutParams layoutParams=v.getLayoutParams();
        layoutParams.height= (int) px;
        layoutParams.width= (int) px;
        v.setLayoutParams(layoutParams);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if(m_ObjTaskList.size() > 0) {
            TaskList taskList = m_ObjTaskList.get(position);
            holder.title.setText(taskList.getTaskName());
        }
        // Both branches set the typeface explicitly so a recycled row that was bold for a group
        // task returns to normal for a single task.
        if(m_ObjTaskList.get(position).getBuildNo().equals("0")) {
            holder.icon.setBackgroundResource(R.drawable.multi_task);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.group_suspend));
            holder.title.setTypeface(Typeface.create( holder.title.getTypeface(), Typeface.BOLD));
        }else {
            holder.icon.setBackgroundResource(R.drawable.single_task);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.title.setTypeface(Typeface.create( holder.title.getTypeface(), Typeface.NORMAL));
        }
        // The tick's visibility is set both ways so recycled rows do not keep a stale tick. If
        // addTick throws, the exception is printed and the tick keeps its previous state.
        try {
            if (m_ObjTaskList.size() > position) {
                if (AppUtil.addTick(m_ObjTaskList.get(position).getId())) {
                    holder.tickIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.tickIcon.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return m_ObjTaskList.size();
    }

    /**
     * Looks up the row's icon, title, background layout and tick icon once per holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;
        private final RelativeLayout layout;
        private final ImageView tickIcon;


        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title =  itemView.findViewById(R.id.textView5);
            layout = itemView.findViewById(R.id.item);
            tickIcon = itemView.findViewById(R.id.tick_item_image);
        }
    }


}
