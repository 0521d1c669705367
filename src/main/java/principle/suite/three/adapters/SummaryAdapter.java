/*
 * Renders a list of TaskSummary rows, each showing a question, an answer, a lock icon and up to
 * six thumbnails. Binding picks text colours from the summary's check, end and fixed flags, and
 * fills thumbnails by check type id: the first answer's image paths, the check's own images, or
 * the one check image whose value matches the answer. A row tap on a completed check posts a
 * TaskNavigation event on the default EventBus. A thumbnail tap resolves a path and passes it to
 * the OnSummaryItemClick set through setClick. The Context captured in onCreateViewHolder is used
 * during binding, so a holder must be created before any bind.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.R;
import principle.suite.three.events.TaskNavigation;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.input.parsing.task_template.TimeAndValue;
import principle.suite.three.models.TaskSummary;
import principle.suite.three.utils.AppUtil;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {

    private List<TaskSummary> data;
    /**
     * Stays null until setClick is called; while null, thumbnail taps return at once without doing
     * anything.
     */
    private OnSummaryItemClick click;
    /**
     * Names the directory that processScaledImage searches for saved photos whose paths are not
     * yet recorded.
     */
    private String uid;
    /**
     * Set from the parent in onCreateViewHolder and read by onBindViewHolder and bindAnswer for
     * string lookups.
     */
    private Context context;
    /**
     * Holds the index of the first check that is not yet complete, or -1 when there is none; only
     * checkLastCheckClickPosition writes it.
     */
    private int mLastCheckPosition=-1;

    public SummaryAdapter(List<TaskSummary> data, String uid){
        this.data=data;
        this.uid = uid;
        // Computed once from the initial list; a later setData does not recompute it.
        checkLastCheckClickPosition();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The listener captures the position at bind time, so it reads the summary that sat at
        // that index when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation fires only for summaries that are checks and already complete; the
                // event carries the check number and the completion flag, which is always true
                // here.
                if (data.get(position).isCheck()&& data.get(position).isCheckComplete())
                    EventBus.getDefault().post(new TaskNavigation(data.get(position).getCheckNumber(), data.get(position).isCheckComplete()));
            }
        });
        // Rows alternate backgrounds by index: position 0 is transparent, 1 uses the divider
        // colour, 2 is transparent again.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? android.R.color.transparent : R.color.divider);
        // A recycled holder may still show the previous row's thumbnails, so all six are hidden
        // before bindAnswer makes the needed ones visible.
        goneAllImages(holder);
        holder.question.setText(data.get(position).getName());
        holder.question.setTextColor(data.get(position).isCheck() ? ActivityCompat.getColor(holder.itemView.getContext(), R.color.blue_dark) : ActivityCompat.getColor(holder.itemView.getContext(), R.color.mehroon));
        // With a null answer, only the prefix string is shown, the lock stays hidden and
        // bindAnswer is skipped, so no thumbnails appear.
        if (data.get(position).getAnswer()==null) {
            holder.answer.setText(context.getString(R.string.summary_adpt_a));
            holder.lock.setVisibility(View.INVISIBLE);
        }else {
            bindAnswer(holder, position);
            holder.lock.setVisibility(data.get(position).isFixed() ? View.VISIBLE : View.INVISIBLE);
        }
        // Listeners are attached on every row, but a thumbnail hidden with GONE cannot receive
        // taps.
        setClickOnImage(holder, position);
        // A non-empty answer is coloured headerColor when the summary is an end item and red
        // otherwise; a null or empty answer uses the secondary text colour.
        if (data.get(position).getAnswer()!=null && data.get(position).getAnswer().length() !=0) {
            if (data.get(position).isEnd()) {
                holder.answer.setTextColor(ActivityCompat.getColor(holder.itemView.getContext(), R.color.headerColor));
            }else{
                holder.answer.setTextColor(ActivityCompat.getColor(holder.itemView.getContext(), R.color.red));
            }
        }else{
            holder.answer.setTextColor(ActivityCompat.getColor(holder.itemView.getContext(), R.color.colorSecondaryText));
        }
    }

    private void goneAllImages(ViewHolder holder) {
        holder.image0.setVisibility(View.GONE);
        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.image3.setVisibility(View.GONE);
        holder.image4.setVisibility(View.GONE);
        holder.image5.setVisibility(View.GONE);
    }

    private void bindAnswer(ViewHolder holder, int position) {
        // The branch depends on the check type id, compared case-insensitively. For type 5, only
        // the prefix is shown and the answer text itself is left out.
        String id=data.get(position).getCheck().getCheckType().getId();
        if (id.equalsIgnoreCase("5")){
            holder.answer.setText(context.getString(R.string.summary_adpt_a) );
            loadPhotoRequired(holder, position);
        } else if (id.equalsIgnoreCase("38")){
            holder.answer.setText(context.getString(R.string.summary_adpt_a)+data.get(position).getAnswer());
            loadPhotoInstructions(holder, position);
        } else if (id.equalsIgnoreCase("37")){
            holder.answer.setText(context.getString(R.string.summary_adpt_a)+data.get(position).getAnswer());
            loadComboPhoto(holder, data.get(position).getAnswer(),position);
        }else {
            holder.answer.setText(context.getString(R.string.summary_adpt_a)+data.get(position).getAnswer());
        }
    }

    /**
     * Loads into image0 the check image whose value equals the answer, falling back to the first
     * image when none matches. Any exception is printed and ignored, and image0 has already been
     * made visible by then.
     */
    private void loadComboPhoto(ViewHolder holder, String answer, int position) {
        try {
            holder.image0.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext()).load(AppUtil.getCheckImageFile(data.get(position).getCheck().getCheckImages().get(getPositionByValue(answer, data.get(position).getCheck().getCheckImages())).getImageId())).placeholder(R.drawable.camera).into(holder.image0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * One listener is shared by all six thumbnails. It turns the tapped view's id into a slot
     * index and builds a path by check type: type 5 uses that slot's answer image path, type 38
     * uses that slot's check image file, and type 37 ignores the slot and uses the image matched
     * by the answer value. Other types produce no callback, and exceptions are swallowed.
     */
    private void setClickOnImage(ViewHolder holder, int position) {
        View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (click == null)
                        return;
                    int pos = getPositionById(view.getId());
                    String id = data.get(position).getCheck().getCheckType().getId();
                    if (id.equalsIgnoreCase("5")) {//image required
                        click.onItemClick(data.get(position).getCheck().getAnswer().get(0).getImages().get(pos).getPath());
                    }  else if (id.equalsIgnoreCase("38")) { //instructions with image
                        click.onItemClick(AppUtil.getCheckImageFile(data.get(position).getCheck().getCheckImages().get(pos).getImageId()).getAbsolutePath());
                    }else if (id.equalsIgnoreCase("37")) { //image chosen by answer value
                        click.onItemClick(AppUtil.getCheckImageFile(data.get(position).getCheck().getCheckImages().get(getPositionByValue(data.get(position).getAnswer(),data.get(position).getCheck().getCheckImages())).getImageId()).getAbsolutePath());
                    }
                }catch (Exception e){

                }
            }
        };
        holder.image0.setOnClickListener(imageClick);
        holder.image1.setOnClickListener(imageClick);
        holder.image2.setOnClickListener(imageClick);
        holder.image3.setOnClickListener(imageClick);
        holder.image4.setOnClickListener(imageClick);
        holder.image5.setOnClickListener(imageClick);
    }

    /**
     * A linear search returns the first index whose value equals ans, and 0 when nothing matches.
     * For example, values ["A","B"] with "B" give 1, and with "C" give 0.
     */
    private int getPositionByValue(String ans, ArrayList<CheckImage> images){
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getValue().equals(ans))
                return i;
        }
        return 0;
    }

    /**
     * Parses imagePath as an integer index into the check images and loads that image's value as
     * the source for image0. A bad number or an out-of-range index is caught and printed.
     */
    private void loadPhotos(ViewHolder holder, String imagePath, int position) {
        try {
            holder.image0.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext()).load(data.get(position).getCheck().getCheckImages().get(Integer.valueOf(imagePath)).getValue()).placeholder(R.drawable.camera).into(holder.image0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list order matches the i0 to i5 ids, so list index i is the same slot that
     * getPositionById returns for a tap on that view.
     */
    private ArrayList<ImageView> getImageView(ViewHolder holder){
        ArrayList<ImageView> imgs=new ArrayList<>();
        imgs.add(holder.image0);
        imgs.add(holder.image1);
        imgs.add(holder.image2);
        imgs.add(holder.image3);
        imgs.add(holder.image4);
        imgs.add(holder.image5);
        return imgs;
    }

    /**
     * Shows one slot for each image in the first answer and fills missing paths from disk before
     * loading. The try block wraps the whole loop, so the first exception ends it, and slots
     * already loaded stay visible.
     */
    private void loadPhotoRequired(ViewHolder holder, int position) {
        try{
            ArrayList<TimeAndValue> images  = data.get(position).getCheck().getAnswer().get(0).getImages();
            if (images == null || images.size() <=0)
                return;
            int size= images.size();
            List<ImageView> imgs=getImageView(holder);
            for (int i = 0; i< size;i++) {
                imgs.get(i).setVisibility(View.VISIBLE);
                String path=images.get(i).getPath();
                // processScaledImage may store a path on the same TimeAndValue, so the path is
                // read again afterwards.
                if (path==null || path.equals("")){
                    processScaledImage(data.get(position).getCheck(), position, i);
                    path=images.get(i).getPath();
                }
                Glide.with(holder.itemView.getContext()).load(path).placeholder(R.drawable.camera).into(imgs.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows one slot for each check image, in order, and loads each from the file that
     * AppUtil.getCheckImageFile returns for its image id.
     */
    private void loadPhotoInstructions(ViewHolder holder, int pos){
        try{
            ArrayList<CheckImage> checkImages = data.get(pos).getCheck().getCheckImages();
            if (checkImages == null || checkImages.size() <=0)
                return;
            int size= checkImages.size();
            List<ImageView> imgs=getImageView(holder);
            for (int i = 0; i< size ; i++) {
                imgs.get(i).setVisibility(View.VISIBLE);
                //loading question image
                Glide.with(holder.itemView.getContext()).load(AppUtil.getCheckImageFile(checkImages.get(i).getImageId())).placeholder(R.drawable.camera).into(imgs.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks inside the uid directory for a folder named by check level, advance level and row
     * position. It takes the entry at imagePosition from that folder's listing and, when the file
     * exists, records it as the answer image's path. It only does this if the stored path is still
     * null; otherwise nothing changes.
     */
    private void processScaledImage(Check c, int position, int imagePosition) {
        File folder = AppUtil.getDirectoryInsideCurrent(uid);
        if (folder.exists()) {
            // Position is appended straight after the advance level with no separator. For
            // example, levels 2 and 1 at position 3 give the folder name "2.13".
            File lf = new File(folder, c.getCheckLevel() + "." + c.getAdvanceLevel() + position);
            if (lf.exists()) {
                String[] files = lf.list();
                TimeAndValue tav = c.getAnswer().get(0).getImages().get(imagePosition);
                if (tav.getPath()==null){
                    File file=new File(lf, files[imagePosition]);
                    if (file.exists()){
                        tav.setPath(file.toString());
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list is current, including one swapped in through setData.
        return data.size();
    }


    /**
     * Looks up the row's views once at creation; the six thumbnails map to ids i0 through i5.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View lock;
        public TextView question;
        public TextView answer;
        public ImageView image0, image1, image2, image3, image4, image5;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lock = itemView.findViewById(R.id.lockIcon);
            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);
            image0= itemView.findViewById(R.id.i0);
            image1= itemView.findViewById(R.id.i1);
            image2= itemView.findViewById(R.id.i2);
            image3= itemView.findViewById(R.id.i3);
            image4= itemView.findViewById(R.id.i4);
            image5= itemView.findViewById(R.id.i5);
        }
    }

    public List<TaskSummary> getData() {
        return data;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter of the change, and
     * mLastCheckPosition keeps its old value.
     */
    public void setData(List<TaskSummary> data) {
        this.data = data;
    }

    /**
     * Receives either a stored answer image path or the absolute path of a check image file,
     * depending on the check type.
     */
    public interface OnSummaryItemClick{
        public void onItemClick(String path);
    }

    public OnSummaryItemClick getClick() {
        return click;
    }

    public void setClick(OnSummaryItemClick click) {
        this.click = click;
    }

    /**
     * Returns without change when data is null. Otherwise it records the first index that is a
     * check and not complete; for example, [complete check, non-check, incomplete check] gives 2.
     */
    private void checkLastCheckClickPosition() {
        if (data == null || data.size() < 0)
            return;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isCheck() && !data.get(i).isCheckComplete()){
                mLastCheckPosition = i;
                return;
            }
        }
    }

    /**
     * Maps the ids i1 to i5 to slots 1 to 5; i0 and any other id map to 0.
     */
    private int getPositionById(int id){
        switch (id){
            case R.id.i1:
                return 1;
            case R.id.i2:
                return 2;
            case R.id.i3:
                return 3;
            case R.id.i4:
                return 4;
            case R.id.i5:
                return 5;
            default:
                return 0;
                
        }
    }
}
