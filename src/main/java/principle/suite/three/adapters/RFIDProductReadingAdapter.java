/*
 * Renders a table of RFID read results, one row per RFIDProduct, with item code, description and
 * quantity. onBindViewHolder picks each row's text and style by the entry's tag type: registered
 * products, two red bold kinds of unmatched tags, and a bold total row. It then applies
 * alternating row backgrounds. The list and Context come in through the constructor and are held
 * by reference, and the Context resolves strings and colors during binding.
 */
package principle.suite.three.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import principle.suite.three.R;
import principle.suite.three.models.RFIDProduct;

public class RFIDProductReadingAdapter extends RecyclerView.Adapter<RFIDProductReadingAdapter.Holder> {

    List<RFIDProduct> data;
    Context context;

    public RFIDProductReadingAdapter(Context context, List<RFIDProduct> data) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rfid_reading_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RFIDProduct rfidProduct = this.data.get(position);
        // Type 1 is filled from the linked product. Its item code falls back to "-" when empty,
        // and the quantity is the number of EPCs in the entry.
        if (rfidProduct.getTagType() == 1) {
            holder.itemCode.setText(TextUtils.isEmpty(rfidProduct.getProduct().getItemCode()) ? "-" : rfidProduct.getProduct().getItemCode());
            holder.productDescription.setText(rfidProduct.getProduct().getProductName());
            holder.quantity.setText("" + rfidProduct.getEpcList().size());

            setStyle(holder, R.color.black, Typeface.NORMAL);

        }
        else if (rfidProduct.getTagType() == 2) {
            holder.itemCode.setText(context.getString(R.string.rfid_adpt_elis));
            holder.productDescription.setText(context.getString(R.string.rfid_adpt_unreg));
            holder.quantity.setText("" + rfidProduct.getEpcList().size());

            setStyle(holder, R.color.red, Typeface.BOLD);
        }
        else if (rfidProduct.getTagType() == 3) {
            holder.itemCode.setText(context.getString(R.string.rfid_adpt_other));
            holder.productDescription.setText(context.getString(R.string.rfid_adpt_unknown));
            holder.quantity.setText("" + rfidProduct.getEpcList().size());

            setStyle(holder, R.color.red, Typeface.BOLD);
        }
        else if (rfidProduct.getTagType() == 1.5d) {
            holder.productDescription.setText(context.getString(R.string.rfid_adpt_total));
            holder.quantity.setText("" + rfidProduct.getTotalTags());

            setStyle(holder, R.color.black, Typeface.BOLD);
        }

        // Even positions get white and odd ones the neutral pressed color, so positions 0, 1 and 2
        // come out white, grey, white.
        if (position % 2 == 0) {
            holder.itemCode.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.productDescription.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.quantity.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        else {
            holder.itemCode.setBackgroundColor(context.getResources().getColor(R.color.mdtp_neutral_pressed));
            holder.productDescription.setBackgroundColor(context.getResources().getColor(R.color.mdtp_neutral_pressed));
            holder.quantity.setBackgroundColor(context.getResources().getColor(R.color.mdtp_neutral_pressed));
        }
    }

    /**
     * Sets one color and one style on all three cells. Passing the current typeface keeps the font
     * family and changes only the style, for example Typeface.BOLD on the total row.
     */
    private void setStyle(Holder holder, int color, int style) {
        holder.itemCode.setTextColor(context.getResources().getColor(color));
        holder.quantity.setTextColor(context.getResources().getColor(color));
        holder.productDescription.setTextColor(context.getResources().getColor(color));

        holder.productDescription.setTypeface(holder.productDescription.getTypeface(), style);
        holder.itemCode.setTypeface(holder.itemCode.getTypeface(), style);
        holder.quantity.setTypeface(holder.quantity.getTypeface(), style);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView reuses holders only
     * within a view type, so a holder is never reused for a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView quantity, productDescription, itemCode;

        public Holder(@NonNull View itemView) {
            super(itemView);
            quantity = itemView.findViewById(R.id.quantity);
            productDescription = itemView.findViewById(R.id.productDescription);
            itemCode = itemView.findViewById(R.id.itemCode);
        }
    }
}
