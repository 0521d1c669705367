/*
 * Shows the summary of the order held in AppUtil.orderMatrix, with header fields in text views and
 * its products in a list. Before the list is filled, each product's dispensers are sorted by name
 * and the products by their first dispenser's name, and the sorted list is written back into the
 * shared order. The button starts the task search for this order, after resetting
 * AppUtil.orderProductIndex and storing this activity in AppUtil.pnoActivity. The screen reads
 * only static state, so it shows nothing if AppUtil.orderMatrix was not set before it opened.
 */
package principle.suite.three.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import principle.suite.three.R;
import principle.suite.three.adapters.OrderProductAdapter;
import principle.suite.three.input.parsing.order.Dispenser;
import principle.suite.three.input.parsing.order.Order;
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;

public class PickNewOrderActivity extends BaseActivity{

    /**
     * Entity id passed to the task search; OrdersListActivity declares the same value.
     */
    public static final int ENTITY_ID = 3;

    private RecyclerView itemRecycler;

    private OrderProductAdapter mOrderProductsAdapter;

    private Button availableTasks;

    private TextView orderId;
    private TextView priorityuValue;
    private TextView dateValue;
    private TextView podValue;
    private TextView expDate;
    private TextView trayValue;
    private TextView statusValue;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        setupToolbar(getString(R.string.order_summary));

        mActivity = this;

        availableTasks = (Button)findViewById(R.id.available_task_btn);

        //item detail views
        orderId = (TextView)findViewById(R.id.order_id_value);
        priorityuValue = (TextView) findViewById(R.id.priority_value);
        dateValue = (TextView)findViewById(R.id.date_value);
        podValue = (TextView)findViewById(R.id.pod_value);
        statusValue = (TextView) findViewById(R.id.status_value);
        trayValue = (TextView)findViewById(R.id.tary_value);
        expDate = (TextView)findViewById(R.id.expdate_value);

        itemRecycler = (RecyclerView)findViewById(R.id.product_item_list);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));

        availableTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reset to zero on every press, together with the stored activity, before the
                    // search screen opens.
                    AppUtil.orderProductIndex = 0;
                    AppUtil.pnoActivity = mActivity;
                    // The order's status number must be a decimal integer; if it is not, the
                    // exception is caught and no screen opens.
                    int index = Integer.parseInt(AppUtil.orderMatrix.getOrder().getStatusNo());
                    // The same text is passed as both titles, with an empty last argument.
                    String title = getString(R.string.pick_order_act_on) + AppUtil.orderMatrix.getOrder().getOrderNo();
                    ActivityUtils.startSearchTaskActivity(PickNewOrderActivity.this,
                            PickNewOrderActivity.ENTITY_ID, index, title, title, "");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }

    private void initView(){

        if(AppUtil.orderMatrix != null) {
            if (AppUtil.orderMatrix.getOrder() != null) {
                try {
                    Order order = AppUtil.orderMatrix.getOrder();

                    orderId.setText(order.getOrderNo());
                    priorityuValue.setText(order.getPickPriority());
                    podValue.setText(order.getPodType());
                    statusValue.setText(order.getStatus());
                    // Parsing and then formatting with the same pattern reformats the stored time
                    // to fixed width, so a single-digit day or hour gains a leading zero; kk is
                    // the 1-24 hour field, so an hour of 00 prints as 24. A value that does not
                    // match throws, is caught, and leaves the date view unchanged.
                    try {
                        String dtStart = order.getOrderTime();

                        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy kk:mm");
                        String formatedDate = parser.format(parser.parse(dtStart));

                        dateValue.setText(formatedDate);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same round trip for the best-before date, with no time part.
                    try {
                        String dtStart = order.getBestBefore();

                        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
                        String formatedDate = parser.format(parser.parse(dtStart));

                        expDate.setText(formatedDate);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null or empty tray shows N/A instead of a blank.
                    if (order.getTray() != null && !order.getTray().equalsIgnoreCase("")) {
                        trayValue.setText(order.getTray());
                    } else {
                        trayValue.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sorting runs before the adapter is created, so the adapter receives the sorted list
            // that sortproductOnDispensers stores back into the order.
            if (AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getProducts() != null
                    && AppUtil.orderMatrix.getOrder().getProducts().size() > 0) {

                sortproductOnDispensers(AppUtil.orderMatrix.getOrder().getProducts());

                if (mOrderProductsAdapter == null) {
                    mOrderProductsAdapter = new OrderProductAdapter();
                    mOrderProductsAdapter.addAll(AppUtil.orderMatrix.getOrder().getProducts(), true);
                }
                itemRecycler.setAdapter(mOrderProductsAdapter);
            }
        }
    }

    /**
     * Sorts each product's dispenser list in place, then sorts a copy of the product list by each
     * product's first dispenser and stores that copy in the order. For example, a product with
     * dispensers B2 and a1 becomes a1, B2, and sorts ahead of a product whose first dispenser is
     * b1. Any exception, such as a product with no dispensers or a null name, is caught; dispenser
     * lists already sorted stay sorted, but the product order is not replaced.
     */
    private void sortproductOnDispensers(ArrayList<Product> productList){
        try{
            ArrayList<Product> appList = new ArrayList<>();
            for(Product product : productList){
                Collections.sort(product.getDispenserList(), new DispenserComparator());
                appList.add(product);
            }
            Collections.sort(appList, new ProductComparator());
            AppUtil.orderMatrix.getOrder().setProducts(appList);
            Log.d("", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Orders dispensers by name, ignoring case; names must be non-null.
     */
    public class DispenserComparator implements Comparator<Dispenser> {
        @Override
        public int compare(Dispenser dispenser, Dispenser dispenser2) {
            return dispenser.getName().compareToIgnoreCase(dispenser2.getName());
        }
    }

    /**
     * Compares products by the name of the first dispenser in each list. It depends on the
     * dispenser lists having been sorted first and being non-empty.
     */
    public class ProductComparator implements Comparator<Product> {
        @Override
        public int compare(Product product, Product product2) {
            return product.getDispenserList().get(0).getName().compareToIgnoreCase(product2.getDispenserList().get(0).getName());
        }
    }
}
