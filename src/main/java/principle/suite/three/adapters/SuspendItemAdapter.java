/*
 * Shows the suspended task sessions held in the shared AppUtil.suspendedItems as cards. Both the
 * item count and each bind read that global list, so it must be filled before the RecyclerView
 * lays out, and any change to it needs an adapter notification. Each card shows the task and item
 * names and is styled as a group or single task depending on whether groupId is empty. Single
 * sessions can list up to five answers, limited by a device setting read from
 * AppUtil.systemMatrix. A location line is chosen by task type, and an alarm icon blinks when the
 * session's resume time has passed.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.FixItemUtils;
import principle.suite.three.utils.LocationUtils;

public class SuspendItemAdapter extends RecyclerView.Adapter<SuspendItemAdapter.MyViewHolder>  {

    private Context mContext;
    private LayoutInflater mInflator;
    /**
     * Rewritten on every bind from the device setting and then reduced to the session's answer
     * count, so it carries no meaning between rows.
     */
    int numberOfAnswersToShow;

    public SuspendItemAdapter(Context context){
        mContext= context;
        mInflator = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the card root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view= mInflator.inflate(R.layout.suspend_card, null);
        MyViewHolder holder= new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row position indexes straight into the global session list.
        TaskSession ts= AppUtil.suspendedItems.getTaskSessions().get(position);
        String taskType = ts.getTaskType();
        holder.title.setText(ts.getTaskName());
        holder.type_name.setText(ts.getItemTitle());
        numberOfAnswersToShow = AppUtil.systemMatrix.getDeviceSettings().getNumberOfSuspendedAnswersToShow();
        // Answers appear only for single (ungrouped) sessions that have answer values and a
        // positive setting; at most the five answer slots are filled.
        if (ts.getGroupId().equals("") && ts.getAnswerValue() != null && numberOfAnswersToShow > 0) {
            // The setting is reduced to the number of answers the session has: a setting of 3 with
            // 2 answers shows 2, and a setting of 3 with 7 answers shows 3.
            if(ts.getAnswerValue().size() < numberOfAnswersToShow)
                numberOfAnswersToShow = ts.getAnswerValue().size();

            // Recycled cards may still show a previous session's answers, so all five slots and
            // the divider are hidden first.
            for(int i=0 ; i < holder.answersTV.length;i++)
            {
                holder.answersTV[i].setVisibility(View.GONE);
                holder.answersCiccleImg[i].setVisibility(View.GONE);
                holder.dividerLL.setVisibility(View.GONE);
            }
            // This is zero only when the session's answer list is empty; the reduction then leaves
            // every slot hidden.
            if(numberOfAnswersToShow >0) {
                // The loop also stops at the array length, so at most five answers appear even
                // when the setting is larger.
                for (int i = 0; i < numberOfAnswersToShow && i < holder.answersTV.length; i++) {
                    holder.answersTV[i].setVisibility(View.VISIBLE);
                    holder.answersCiccleImg[i].setVisibility(View.VISIBLE);
                    holder.answersTV[i].setText(ts.getAnswerValue().get(i));
                    holder.dividerLL.setVisibility(View.VISIBLE);
                }
            }

            holder.cardRL.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.suspendIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.single_task));
            holder.locationIcon.setBackground(ContextCompat.getDrawable(mContext,R.drawable.suspend_location_icon));
        }
        else if (!ts.getGroupId().equalsIgnoreCase("")){ // group task
            holder.cardRL.setBackgroundColor(mContext.getResources().getColor(R.color.group_suspend));
            holder.suspendIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.multi_task));
            holder.locationIcon.setBackground(ContextCompat.getDrawable(mContext,R.drawable.suspended_location_icon_1));

            for(int i=0 ; i < holder.answersTV.length;i++)
            {
                holder.answersTV[i].setVisibility(View.GONE);
                holder.answersCiccleImg[i].setVisibility(View.GONE);
                holder.dividerLL.setVisibility(View.GONE);
            }
        }
        else { // single task without answers to show
            holder.cardRL.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.suspendIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.single_task));
            holder.locationIcon.setBackground(ContextCompat.getDrawable(mContext,R.drawable.suspend_location_icon));

            for(int i=0 ; i < holder.answersTV.length;i++)
            {
                holder.answersTV[i].setVisibility(View.GONE);
                holder.answersCiccleImg[i].setVisibility(View.GONE);
                holder.dividerLL.setVisibility(View.GONE);
            }
        }


        // When taskType is null or has a value not tested below, the location views keep the
        // visibility the recycled card already had.
        if(taskType != null){
            if(taskType.equals("1")){
                holder.location_name.setVisibility(View.GONE);
                holder.locationIcon.setVisibility(View.GONE);
            }
            else if(taskType.equals("0") || taskType.equals("5")){ // fixed item
                holder.location_name.setVisibility(View.VISIBLE);
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.location_name.setText(FixItemUtils.getFixedItemSubLocationName(AppUtil.systemMatrix.getFixedItems().get(Integer.parseInt(ts.getTaskTypeId())).getSubLocationId())
                        + mContext.getString(R.string.starttask_act_in) + FixItemUtils.getFixedItemSubLocationLocation(AppUtil.systemMatrix.getFixedItems().get(Integer.parseInt(ts.getTaskTypeId())).getSubLocationId()));
            }
            else if(taskType.equals("2")){ //subLocation
                holder.location_name.setVisibility(View.VISIBLE);
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.location_name.setText(LocationUtils.retrieveLocationName(AppUtil.systemMatrix.getSubLocations().get(Integer.parseInt(ts.getTaskTypeId())).getLocationId()));
            }
        }

        // The alarm icon starts hidden on every bind and is shown only by the Alarm or Timer
        // branch.
        holder.alarmIcon.setVisibility(View.GONE);
        if(ts.getState().equalsIgnoreCase("Indefinitely") ) {
            if(!ts.getGroupId().equalsIgnoreCase("")) {
                holder.suspendIcon.setBackgroundResource(R.drawable.multi_task);
            }else {
                holder.suspendIcon.setBackgroundResource(R.drawable.single_task);
            }
            holder.alarmIcon.setVisibility(View.GONE);
        }
        else if ((ts.getState().equalsIgnoreCase("Alarm") || ts.getState().equalsIgnoreCase("Timer"))  && ts.getResume() != null && !ts.getResume().equals("") ){
            if(ts.isTimeOut() || AppUtil.isTimeOut(ts.getResume())){
                holder.alarmIcon.setVisibility(View.VISIBLE);
                holder.alarmIcon.setBackgroundResource(R.drawable.ic_time_out_alarm);
                blink(holder.alarmIcon);
            }
            else {
                holder.alarmIcon.setVisibility(View.VISIBLE);
                holder.alarmIcon.setBackgroundResource(R.drawable.ic_alarm);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the same global list as onBindViewHolder, so the count and the indexes stay in
        // step.
        return AppUtil.suspendedItems.getTaskSessions().size();
    }

    /**
     * Holds five answer text views and five circle images in parallel arrays, so index i addresses
     * the i-th answer line; their length sets the five-answer limit.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView suspendIcon, alarmIcon;
        private TextView location_name, type_name;
        public TextView title;
        private TextView[] answersTV = new TextView[5];
        private ImageView[] answersCiccleImg = new ImageView[5];
        public ImageView locationIcon;
        public LinearLayout dividerLL;
        public RelativeLayout cardRL;

        public MyViewHolder(View itemView) {
            super(itemView);
            suspendIcon = (ImageView) itemView.findViewById(R.id.item_photo);
            alarmIcon = (ImageView) itemView.findViewById(R.id.item_alarm);
            title = (TextView) itemView.findViewById(R.id.item_name);

            type_name = (TextView) itemView.findViewById(R.id.type_name);
            location_name = (TextView) itemView.findViewById(R.id.type_location);
            locationIcon= itemView.findViewById(R.id.location_icon_iv);
            dividerLL=itemView.findViewById(R.id.divider);
            cardRL= itemView.findViewById(R.id.cardLayout);

            // Hidden at creation as well as on each bind.
            alarmIcon.setVisibility(View.GONE);

            answersTV[0] = (TextView) itemView.findViewById(R.id.first_answer);
            answersTV[1] = (TextView) itemView.findViewById(R.id.second_answer);
            answersTV[2] = (TextView) itemView.findViewById(R.id.third_answer);
            answersTV[3] = (TextView) itemView.findViewById(R.id.fourth_answer);
            answersTV[4] = (TextView) itemView.findViewById(R.id.fifth_answer);

            answersCiccleImg[0] = (ImageView) itemView.findViewById(R.id.first_answer_cl);
            answersCiccleImg[1] = (ImageView) itemView.findViewById(R.id.second_answer_cl);
            answersCiccleImg[2] = (ImageView) itemView.findViewById(R.id.third_answer_cl);
            answersCiccleImg[3] = (ImageView) itemView.findViewById(R.id.fourth_answer_cl);
            answersCiccleImg[4] = (ImageView) itemView.findViewById(R.id.fifth_answer_cl);

        }
    }

    /**
     * Loads the blink animation resource with the adapter's context and starts it on the given
     * icon.
     */
    public void blink(ImageView alarmIcon) {
        alarmIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.blink));
    }

    private String getLocationDescription(){
        String result = "";
        return  result;
    }


}
