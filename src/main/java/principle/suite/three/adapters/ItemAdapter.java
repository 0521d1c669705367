/*
 * Lists one kind of entity from the shared `AppUtil.systemMatrix`, chosen by `id`: 0 shows fixed
 * items, 1 shows products, 2 shows sub-locations, and any other value shows nothing. Products come
 * from `productList`, while the other two kinds are read from the system matrix by position. When
 * a category id or customer id is given, `getItemCount` calls `getCount`, which rebuilds
 * `productList` with only the matching products and sets `isFilterProducts`.
 * `getProductPositionInSystemMatrix` then maps a row back to that product's index in the system
 * matrix.
 */
package principle.suite.three.adapters;

import android.content.Context;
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
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
    LayoutInflater mInflator;
    Context context;
    private int id = 0;
    private ArrayList<Product> productList = new ArrayList<>();
    private boolean isFilterProducts;
    private String catId, cusId;
    public ItemAdapter(Context context, int id, String cat_id, String customer_id) {

        this.context = context;
        mInflator = LayoutInflater.from(context);
        this.id = id;
        this.catId = cat_id;
        this.cusId = customer_id;
        // `productList` is copied here only when neither filter id is given. Otherwise it stays
        // empty until `getItemCount` calls `getCount` to fill it.
        if(cat_id == null && customer_id == null) {
            isFilterProducts = false;
            productList = new ArrayList<>(AppUtil.systemMatrix.getProducts());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflator.inflate(R.layout.site_item, null);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    /**
     * Binding data with layout
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Modes 0 and 2 index the system matrix lists directly, so row positions match matrix
        // indices. Mode 1 goes through `productList`, which may be filtered.
        if (id == 0) {
            FixedItem fixedItem = AppUtil.systemMatrix.getFixedItems().get(position);
            holder.title.setText(fixedItem.getFixedItemName());
            holder.icon.setBackgroundResource(R.drawable.fixed_item);
        } else if (id == 1) {
            Product product = productList.get(position);
            holder.title.setText(product.getProductName());
            holder.icon.setBackgroundResource(R.drawable.product);
        } else if (id == 2) {
            SubLocation subLocation = AppUtil.systemMatrix.getSubLocations().get(position);
            holder.title.setText(subLocation.getSubLocationName());
            holder.icon.setBackgroundResource(R.drawable.location);
        }
    }
    /**
     * When filtered, the row's product is looked up by id to find its matrix index. For example,
     * if only matrix products 3 and 7 match, position 1 holds the product from index 7, and the id
     * lookup returns its index there. When unfiltered, `productList` is a copy of the matrix list
     * in the same order, so the position is returned unchanged.
     */
    public int getProductPositionInSystemMatrix(int pos) {
        if(isFilterProducts) {
            return Utils.getProductIndexFromSystemMatrixById(productList.get(pos).getId());
        } else {
            return pos;
        }
    }
    /**
     * Reads the same list the product rows are bound from, so the position must be a product row's
     * position.
     */
    public Product getProduct(int pos) {
        return productList.get(pos);
    }
    //Count of list
    @Override
    public int getItemCount() {
        if (id == 0)
            return AppUtil.systemMatrix.getFixedItems().size();
        else if (id == 1) {
            // With no filter ids the list copied in the constructor is used as is. With any filter
            // id, each count call rebuilds the list.
            if(catId == null && cusId == null) {
                return productList.size();
            } else {
                // `getCount` refills `productList` as a side effect, so the list that
                // `onBindViewHolder` reads is refreshed every time RecyclerView asks for the
                // count.
                return getCount();
            }
        } else if (id == 2)
            return AppUtil.systemMatrix.getSubLocations().size();
        else return 0;
    }// Count of list
    public int getCount() {
        //For filter products with category and customer
        int count = 0;
        // With both ids set, a product must match both. For example, with category "5" and
        // customer "9", a product with category "5" but customer "2" is left out.
        if(catId != null && cusId != null) {
            isFilterProducts = true;
            productList.clear();
            for (Product product : AppUtil.systemMatrix.getProducts()) {
                if (product.getCategoryId().equals(catId) && product
                        .getCustomerId().equals(cusId)) {
                    count++;
                    productList.add(product);
                }
            }
            //For filter products with category
        } else if (catId != null) {
            isFilterProducts = true;
            productList.clear();
            for (Product product : AppUtil.systemMatrix.getProducts()) {
                if (product.getCategoryId().equals(catId)) {
                    count++;
                    productList.add(product);
                }
            }
            //For filter products with customer
        } else if(cusId != null) {
            isFilterProducts = true;
            productList.clear();
            for (Product product : AppUtil.systemMatrix.getProducts()) {
                if (product
                        .getCustomerId().equals(cusId)) {
                    count++;
                    productList.add(product);
                }
            }
        } else {
            // This branch runs only when both ids are null. `getItemCount` does not call
            // `getCount` in that case, so only direct calls reach it; it resets the list to a full
            // copy of the matrix products.
            isFilterProducts = false;
            productList.clear();
            productList.addAll(AppUtil.systemMatrix.getProducts());
            count = productList.size();
        }
        return count;
    }

    // View holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final RelativeLayout layout;

        public MyViewHolder(View holderView) {
            super(holderView);
            icon = holderView.findViewById(R.id.icon);
            title = holderView.findViewById(R.id.textView5);
            layout = holderView.findViewById(R.id.item);
        }
    }
}
