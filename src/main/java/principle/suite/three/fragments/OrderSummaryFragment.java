/*
 * Displays a read-only summary of the current order from the shared AppUtil.orderMatrix: number,
 * pick priority, POD type, status, order time, best-before date, tray and a product list. As in
 * the barcode summary, onCreate hides the StartTaskActivity task layout and onDestroy restores it.
 * onViewCreated binds the views and the OK button, then calls initView to fill them. Each date is
 * parsed and reformatted in its own try, so a bad value leaves only that field unchanged.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.adapters.OrderProductAdapter;
import principle.suite.three.input.parsing.order.Order;
import principle.suite.three.utils.AppUtil;

public class OrderSummaryFragment extends Fragment {

    public static final String TAG = OrderSummaryFragment.class.getName();
    private Activity mActivity;
    private TextView orderId, priorityuValue, dateValue, podValue, statusValue, trayValue, expDate;
    private RecyclerView itemRecycler;
    /**
     * Built once per fragment instance and kept when the view is recreated, so products are loaded
     * into it only the first time.
     */
    private OrderProductAdapter mOrderProductsAdapter;

    private Button okbutton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Called from onCreate so the task layout is hidden for the whole life of this screen.
        showTaskLayout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order_summary, container, false);

        return view;
    }

    private void showTaskLayout(boolean flag) {
        if (getActivity() instanceof StartTaskActivity) {
            ((StartTaskActivity) getActivity()).showTaskLayout(flag);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            okbutton = (Button) view.findViewById(R.id.available_task_btn);
            orderId = (TextView) view.findViewById(R.id.order_id_value);
            priorityuValue = (TextView) view.findViewById(R.id.priority_value);
            dateValue = (TextView) view.findViewById(R.id.date_value);
            podValue = (TextView) view.findViewById(R.id.pod_value);
            statusValue = (TextView) view.findViewById(R.id.status_value);
            trayValue = (TextView) view.findViewById(R.id.tary_value);
            expDate = (TextView) view.findViewById(R.id.expdate_value);
            itemRecycler = (RecyclerView) view.findViewById(R.id.product_item_list);
            // The RecyclerView needs a layout manager before it can place any rows, so one is set
            // here, before initView attaches the adapter.
            itemRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

            okbutton.setText(getActivity().getString(R.string.fs_ok));
            okbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Returns through the host's back handling. The catch absorbs a failure
                        // such as a null activity.
                        getActivity().onBackPressed();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // Without the order matrix no field is filled and the layout defaults stay.
        if (AppUtil.orderMatrix == null) {
            return;
        }
        if (AppUtil.orderMatrix.getOrder() != null) {
            try {
                final Order data = AppUtil.orderMatrix.getOrder();
                orderId.setText(data.getOrderNo());
                priorityuValue.setText(data.getPickPriority());
                podValue.setText(data.getPodType());
                statusValue.setText(data.getStatus());
                try {
                    // Parsing and formatting use the same pattern, so the displayed text is the
                    // order time normalised to it. kk counts hours from 1 to 24, so a midnight
                    // time prints its hour as 24. A value that doesn't match throws
                    // ParseException, and only dateValue is left unset.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm");
                    String dateString = sdf.format(sdf.parse(data.getOrderTime()));
                    dateValue.setText(dateString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // SimpleDateFormat.parse(String) may stop before the end of the text. A
                    // best-before value followed by a time therefore still parses and is shown as
                    // the date alone.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String expDateString = sdf.format(sdf.parse(data.getBestBefore()));
                    expDate.setText(expDateString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty tray shows the R.string.navail text instead of leaving the field
                // blank.
                if (data.getTray() != null && !data.getTray().equalsIgnoreCase("")) {
                    trayValue.setText(data.getTray());

                } else {
                    trayValue.setText(getActivity().getString(R.string.navail));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapter is attached only when there is at least one product. With an empty list the
        // RecyclerView shows no rows.
        if (AppUtil.orderMatrix.getOrder().getProducts() != null && AppUtil.orderMatrix.getOrder().getProducts().size() > 0) {
            // Reusing the existing adapter means a recreated view doesn't add the same products a
            // second time.
            if (mOrderProductsAdapter == null) {
                mOrderProductsAdapter = new OrderProductAdapter();
                mOrderProductsAdapter.addAll(AppUtil.orderMatrix.getOrder().getProducts(), true);
            }

            itemRecycler.setAdapter(mOrderProductsAdapter);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the task layout again, undoing the call in onCreate.
        showTaskLayout(true);
    }
}
