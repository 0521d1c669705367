/*
 * Binds a list of Information entries to the drawer's RecyclerView, using two view types so that
 * one holder class serves both the header and the rows. The adapter keeps the list reference it is
 * given, and every position past the header reads that list at position minus one.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import principle.suite.three.R;
import principle.suite.three.models.Information;

/**
 * Rows of the navigation drawer: a header at position 0, then one row (icon and title) for each
 * entry, so entry i stands at position i + 1.
 */
public class AdapterDrawer extends RecyclerView.Adapter<AdapterDrawer.DrawerHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private final List<Information> data;

    public AdapterDrawer(Context context, List<Information> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is an ordinary row.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public DrawerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_header : R.layout.drawer_row;
        return new DrawerHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerHolder holder, int position) {
        // The header binds no data, so nothing is read from the list for it.
        if (position == 0)
            return;
        // Position 3, for example, shows data.get(2).
        Information current = data.get(position - 1);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.iconId);
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows the header alone.
        return data.size() + 1;
    }

    static class DrawerHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;

        /**
         * The header holder also looks up title and icon, but onBindViewHolder never reads them
         * for position 0.
         */
        DrawerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.listText);
            icon = itemView.findViewById(R.id.listIcon);
        }
    }
}
