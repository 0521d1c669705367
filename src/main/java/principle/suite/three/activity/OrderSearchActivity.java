/*
 * Searches for a single order by number. The button checks the typed value, then broker state,
 * then network, and starts a SearchOrder request with this activity as its OrderMatrixListener. A
 * found order is converted into the shared AppUtil.orderMatrix, and the summary screen opens in
 * place of this one. Not-found, failure and timeout cases show error dialogs.
 */
package principle.suite.three.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import principle.suite.three.APICalls.SearchOrder;
import principle.suite.three.R;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.interfaces.OrderMatrixListener;
import principle.suite.three.utils.AppUtil;

public class OrderSearchActivity extends BaseActivity implements OrderMatrixListener{

   private EditText orderNumbeEt;
   private EditText orderTrayNumbeEt;
   private Button searchBtn;
   private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        setupToolbar(getString(R.string.search_orders));

        mActivity = this;

        orderNumbeEt = (EditText)findViewById(R.id.ordernumber_et);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        orderTrayNumbeEt = (EditText)findViewById(R.id.ordertraynumber_et);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderId = orderNumbeEt.getText().toString();
                // An empty order number never reaches the request; input made only of spaces is
                // not empty and is sent as typed.
                if(!orderId.equalsIgnoreCase("")) {
                    // Broker state is checked before the network here, the reverse of the
                    // order-management screen, so with both down the broker dialog is shown.
                    if(AppUtil.isBrokerActive) {
                        if (AppUtil.isNetworkAvailable(OrderSearchActivity.this)) {
                            try {
                                new SearchOrder(OrderSearchActivity.this, OrderSearchActivity.this, true, orderId).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(OrderSearchActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        AppUtil.showErrorDialog(OrderSearchActivity.this, getString(R.string.order_broker_disconnect_title),
                                getString(R.string.order_timeout));
                    }

                }else{
                    AppUtil.showErrorDialog(OrderSearchActivity.this, getString(R.string.order_error_title),
                            getString(R.string.invalid_code_error_text));
                }
            }
        });
    }

    /**
     * Starts a screen with the same transition animations used by the other order screens.
     */
    private void loadActicity(Intent intent){

        startActivity(intent);
        overridePendingTransition(R.anim.incoming,
                R.anim.outgoing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }

    @Override
    public void onSuccess(OrderMatrix orderMatrix) {
        // A null result means no order matched, so it gets the not-found dialog rather than a
        // generic error.
        if(orderMatrix != null) {
            AppUtil.orderMatrix = AppUtil.loadDispenserData(orderMatrix);
            Intent intent = new Intent(OrderSearchActivity.this, PickNewOrderActivity.class);
            loadActicity(intent);
            // Finishing removes the search screen, so Back from the summary skips past it.
            finish();
        }else{
            AppUtil.showErrorDialog(OrderSearchActivity.this, getString(R.string.order_no_error_title),
                    getString(R.string.order_no_error_text));
        }
    }

    @Override
    public void onFail() {
       // Posted to the UI thread so the dialog shows whatever thread delivers the failure; a
       // failure uses the same not-found text as a null result.
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               AppUtil.showErrorDialog(OrderSearchActivity.this, getString(R.string.order_no_error_title),
                       getString(R.string.order_no_error_text));
           }
       });
    }

    @Override
    public void onNull() {

    }

    @Override
    public void onTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(OrderSearchActivity.this, getString(R.string.order_timeout_title),
                        getString(R.string.order_timeout));
            }
        });
        
    }
}
