/*
 * Lists the orders held in the shared AppUtil.orderTrayMatrix, which must be filled before this
 * screen opens, and opens the order summary for the tapped row. A tap wraps the chosen order in a
 * new OrderMatrix, converts it through loadDispenserData and stores it in AppUtil.orderMatrix,
 * which PickNewOrderActivity reads on creation.
 */
package principle.suite.three.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.R;
import principle.suite.three.adapters.OrdersAdapter;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.utils.AppUtil;

public class OrdersListActivity extends BaseActivity{

    public static final int ENTITY_ID = 3;

    private RecyclerView itemRecycler;

    private OrdersAdapter mOrderAdapter;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list_activity);
        setupToolbar(getString(R.string.orders));
        mActivity = this;

        itemRecycler = (RecyclerView)findViewById(R.id.order_item_list);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }

    private OrdersAdapter.OnItemClick orderItemListener = new OrdersAdapter.OnItemClick() {
        @Override
        public void onItemClick(int pos) {

            OrderMatrix orderMatrix = new OrderMatrix();
            // pos indexes the same shared orders list that was handed to the adapter, so the row
            // and the order match only while that list is unchanged.
            orderMatrix.setOrder( AppUtil.orderTrayMatrix.getOrders().get(pos));

            AppUtil.orderMatrix = orderMatrix;

            // The converted matrix replaces the one set just above; this stored value is what the
            // summary screen reads.
            AppUtil.orderMatrix = AppUtil.loadDispenserData(orderMatrix);
            Intent intent = new Intent(OrdersListActivity.this, PickNewOrderActivity.class);
            loadActicity(intent);
        }
    };

    private void initView(){

        // Null tray data or an empty list leaves the recycler without an adapter, so the screen
        // shows no rows and no message.
        if(AppUtil.orderTrayMatrix != null && AppUtil.orderTrayMatrix.getOrders() != null && AppUtil.orderTrayMatrix.getOrders().size() > 0){
                try {
                    // The adapter is built only once per instance; initView runs only from
                    // onCreate.
                    if (mOrderAdapter == null) {
                        mOrderAdapter = new OrdersAdapter();
                        mOrderAdapter.setItemListener(orderItemListener);
                        mOrderAdapter.addAll(AppUtil.orderTrayMatrix.getOrders(), true);
                    }
                    itemRecycler.setAdapter(mOrderAdapter);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }

    }

    private void loadActicity(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.incoming,
                R.anim.outgoing);
    }
}
