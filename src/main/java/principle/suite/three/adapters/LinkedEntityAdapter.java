/*
 * Shows one of three lists (products, sub-locations or fixed items), chosen by whichever setter
 * was called last, with single-row selection. `type` records which list is active and drives
 * binding and the count. Selection works by storing the clicked position in `currentPosition`,
 * reporting it to an optional `ProductAdapter.OnItemClick` listener, and redrawing all rows so
 * only that row carries the selector background.
 */
package principle.suite.three.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;

/**
 * Linked entities: products, sub locations, fixed items
 */
public class LinkedEntityAdapter extends RecyclerView.Adapter<LinkedEntityAdapter.ViewHolder> {
    private ProductAdapter.OnItemClick onItemClick;
    private ArrayList<Product> dataProduct;
    private ArrayList<SubLocation> dataSubLocation;
    private ArrayList<FixedItem> dataFixed;
    //Type of list
    private int type = -1, currentPosition = -1;

    /**
     * Calling a setter switches the displayed kind but leaves the other lists stored. None of the
     * setters notify the RecyclerView, and they do not reset `currentPosition`.
     */
    public void setDataFixed(ArrayList<FixedItem> data) {
        this.dataFixed = data;
        type = 2;
    }

    public void setDataProduct(ArrayList<Product> data) {
        this.dataProduct = data;
        type = 0;
    }

    public void setDataSubLocation(ArrayList<SubLocation> data) {
        this.dataSubLocation = data;
        type = 1;
    }

    @Override
    public LinkedEntityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LinkedEntityAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fixed_item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(LinkedEntityAdapter.ViewHolder holder, final int position) {
        // Every non-selected row is set to transparent so a recycled holder does not keep an
        // earlier highlight.
        holder.itemView.setBackgroundResource(position == currentPosition ? R.drawable.selector_row : android.R.color.transparent);
        //Bind data
        if (type == 2) { //Fixed Item
            holder.name.setText(dataFixed.get(position).getFixedItemName());
            holder.photo.setBackgroundResource(R.drawable.fixed_item);
        } else if (type == 1) { //Sublocation
            holder.name.setText(dataSubLocation.get(position).getSubLocationName());
            holder.photo.setBackgroundResource(R.drawable.location);
        } else if (type == 0) { //Products
            holder.name.setText(dataProduct.get(position).getProductName());
            holder.photo.setBackgroundResource(R.drawable.product);
        }

        //Item on click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is the position captured when this row was bound.
                currentPosition = position;
                if (onItemClick != null) {
                    onItemClick.onItemClick(position);
                }
                // Redrawing every row clears the highlight on the previously selected row and
                // applies it to the new one.
                notifyDataSetChanged();
            }
        });
    }

    //Item listener
    public void setOnItemClick(ProductAdapter.OnItemClick listener) {
        this.onItemClick = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list matching `type`. With `type` still -1 nothing is read and
        // 0 is returned.
        if (type == 2) {
            return dataFixed.size();
        } else if (type == 1) {
            return dataSubLocation.size();
        } else if (type == 0) {
            return dataProduct.size();
        }
        return 0;
    }

    /**
     * Each getter returns the list given to its setter, or null if that setter was never called.
     */
    public ArrayList<FixedItem> getDataFixed() {
        return dataFixed;
    }

    public ArrayList<SubLocation> getDataSubLocation() {
        return dataSubLocation;
    }

    public ArrayList<Product> getDataProduct() {
        return dataProduct;
    }

    //Bind view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView photo;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.item_name);
            photo = v.findViewById(R.id.item_photo);
        }
    }
}
