/*
 * Lists the sites of the global configuration in AppUtil.configObj, each with its name and an icon
 * marking whether it is active. The adapter keeps no list of its own. Both the count and each bind
 * read the current site list, so a change there shows once the adapter is notified.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.models.Site;
import principle.suite.three.utils.AppUtil;

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.MyViewHolder> {
    Logger logger = LoggerFactory.getLogger(SiteAdapter.class);

    Context context;
    LayoutInflater mInflator;

    public SiteAdapter(Context context) {
        this.context = context;
        mInflator = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SiteAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters on the item's root element in
        // XML are not applied.
        View view = mInflator.inflate(R.layout.site_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SiteAdapter.MyViewHolder holder, int position) {
        // There is no null check here. Binds happen only for positions below getItemCount, which
        // is zero when the config or its sites are missing.
        Site site = AppUtil.configObj.getSites().get(position);
        holder.title.setText(site.getSiteName());
        // The active state picks the drawable, which is set as the icon's background rather than
        // its image.
        if (site.isActive()) {
            holder.icon.setBackgroundResource(R.drawable.active);
        } else {
            holder.icon.setBackgroundResource(R.drawable.site);
        }
    }

    @Override
    public int getItemCount() {
        logger.info("getItemCount(): started");
        int size = 0;
        // Checking both the config and its site list gives 0 rows until the configuration is
        // loaded.
        if (AppUtil.configObj != null
                && AppUtil.configObj.getSites() != null) {
            size = AppUtil.configObj.getSites().size();
        }
        logger.info("getItemCount(): finished and returned " + size);
        return size;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final RelativeLayout layout;

        public MyViewHolder (View view){
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.textView5);
            layout = view.findViewById(R.id.item);
        }
    }
}
