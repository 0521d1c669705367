/*
 * Shows the order-management menu as a column of inflated cards and routes each tap. Picking a new
 * order starts a PickAnOrder request whose result comes back through the OrderMatrixListener
 * callbacks below; scanning a tray or searching opens another screen. The menu entries are built
 * once into itemsList and then turned into views, so addOrderItems must run before initViews. A
 * successful pick stores the converted matrix in the shared AppUtil.orderMatrix, which the next
 * screen reads instead of an intent extra. Failures and timeouts end in error dialogs posted to
 * the UI thread.
 */
package principle.suite.three.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import principle.suite.three.APICalls.PickAnOrder;
import principle.suite.three.R;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.interfaces.OrderMatrixListener;
import principle.suite.three.models.OrderItems;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

public class OrderManagementActivity extends BaseActivity implements OrderMatrixListener {

    private LinearLayout bItemsLayout;

    private ProgressDialog progressDialog;

    /**
     * Menu entries in display order; each entry's id equals its index in this list, and the click
     * handler relies on that.
     */
    private ArrayList<OrderItems> itemsList;

    /**
     * Entry ids that double as list positions (0, 1, 2), so the order of the add calls in
     * addOrderItems must match these values.
     */
    private static final int PICK_NEW_ORDER = 0;
    private static final int SCAN_ORDER_TRAY = 1;
    private static final int SEARCH_ORDER = 2;
    private static final int VIEW_ORDER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_management);
        setupToolbar(getString(R.string.order_management));

        bItemsLayout = (LinearLayout)findViewById(R.id.ordrILayout);


        // itemsList must exist before initViews iterates it, hence this order.
        addOrderItems();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }

    private void addOrderItems(){

         // The null check keeps the list from being rebuilt if this is called again on the same
         // instance.
         if(itemsList == null){
             itemsList = new ArrayList<>();
             itemsList.add(new OrderItems(PICK_NEW_ORDER, getString(R.string.pick_new_order)));
             itemsList.add(new OrderItems(SCAN_ORDER_TRAY, getString(R.string.scan_order_tray)));
             itemsList.add(new OrderItems(SEARCH_ORDER, getString(R.string.search_orders)));
         }
    }

    private void initViews(){

        // One card per entry, appended to the vertical layout in list order; the id is kept as the
        // view's tag so the listener can find its entry.
        for(final OrderItems items : itemsList){
            final View child = ((LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_order_item, null);
            TextView itemName = child.findViewById(R.id.item_name);
            itemName.setText(items.getTitle());
            child.setTag(items.getId());

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every action is blocked with a toast until the registration flag is set.
                    if (Constants.IS_REGISTERED) {
                        // The tag is an id used directly as a list index; for example, the tray
                        // card carries tag 1, and itemsList.get(1) is the tray entry only because
                        // ids match positions.
                        int pos = (int) child.getTag();

                        OrderItems acItem = itemsList.get(pos);
                        if(acItem.getId() == PICK_NEW_ORDER){
                            // Network is checked before broker state, so an offline device gets
                            // the network toast even when the broker is also down.
                            if(AppUtil.isNetworkAvailable(OrderManagementActivity.this)){
                                try {
                                    if(AppUtil.isBrokerActive) {
                                        // The activity is passed both as context and as the
                                        // OrderMatrixListener, so the result comes back to
                                        // onSuccess, onFail or onTimeOut below.
                                        new PickAnOrder(OrderManagementActivity.this, OrderManagementActivity.this, true).execute();
                                    }else{
                                        brokerInactive();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                Toast.makeText(OrderManagementActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }else if(acItem.getId() == SCAN_ORDER_TRAY){
                            Intent intent = new Intent(OrderManagementActivity.this, ScanBarCodeActivity.class);

                            loadActicity(intent);
                        }else if(acItem.getId() == SEARCH_ORDER){
                            Intent intent = new Intent(OrderManagementActivity.this, OrderSearchActivity.class);
                            loadActicity(intent);
                        }
                    } else {
                        Toast.makeText(OrderManagementActivity.this, getString(R.string.order_act_du), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            bItemsLayout.addView(child);

        }
    }

    /**
     * Shared launcher for every screen opened from here, so they all use the same enter and exit
     * animations.
     */
    private void loadActicity(Intent intent){

        startActivity(intent);
        overridePendingTransition(R.anim.incoming,
                R.anim.outgoing);
    }



    @Override
    public void onSuccess(OrderMatrix orderMatrix) {
        // A null matrix is handled the same way as a failure.
        if(orderMatrix != null) {
            // The parsed matrix is converted by loadDispenserData and kept in static state, since
            // PickNewOrderActivity reads AppUtil.orderMatrix rather than an intent extra; this
            // screen stays open underneath.
            AppUtil.orderMatrix = AppUtil.loadDispenserData(orderMatrix);
            Intent intent = new Intent(this, PickNewOrderActivity.class);
            loadActicity(intent);
        }else{
            showOrderError();
        }
    }

    @Override
    public void onFail() {
        showOrderError();
    }

    @Override
    public void onNull() {

    }

    /**
     * Posted to the UI thread so the dialog can be shown from whatever thread calls it; the body
     * reuses the timeout text under a broker-disconnect title.
     */
    private void brokerInactive(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(OrderManagementActivity.this, getString(R.string.order_broker_disconnect_title),
                        getString(R.string.order_timeout));
            }
        });
    }

    @Override
    public void onTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(OrderManagementActivity.this, getString(R.string.order_timeout_title),
                        getString(R.string.order_timeout));
            }
        });
    }

    private void showOrderError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(OrderManagementActivity.this, getString(R.string.order_error_title),
                        getString(R.string.order_error_text));
            }
        });
    }
}
