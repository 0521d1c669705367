/*
 * Shows the current order's number as text, as a QR code and as a Code 128 barcode, all taken from
 * the shared AppUtil.orderMatrix order. onCreate hides the host's task layout when the host is a
 * StartTaskActivity, and onDestroy shows it again, so the two calls bracket the fragment's life.
 * onViewCreated binds the views and sets the OK button to go back, then calls initView to render
 * both codes. Failures are printed and leave the affected views as the layout drew them.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.input.parsing.order.Order;
import principle.suite.three.utils.AppUtil;

public class OrderBCodeSummaryFragment extends Fragment {

    public static final String TAG = OrderBCodeSummaryFragment.class.getName();
    private Activity mActivity;
    private TextView orderId;


    private Button okbutton;


    private ImageView barcodeIV,qrCodeIV;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs in onCreate so the task layout is hidden before the view is built.
        showTaskLayout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_code_summary, container, false);

        return view;
    }

    /**
     * Only a StartTaskActivity host has a task layout to toggle. With any other host, or with no
     * activity at all, instanceof is false and nothing happens.
     */
    private void showTaskLayout(boolean flag) {
        if (getActivity() instanceof StartTaskActivity) {
            ((StartTaskActivity) getActivity()).showTaskLayout(flag);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            okbutton = (Button) view.findViewById(R.id.ok_btn);
            orderId = (TextView) view.findViewById(R.id.order_id_value);
            barcodeIV = (ImageView) view.findViewById(R.id.barcode_image);
            qrCodeIV = (ImageView) view.findViewById(R.id.qrcode_image);

            // The label comes from R.string.fs_ok and replaces any text the layout gives the
            // button.
            okbutton.setText(getActivity().getString(R.string.fs_ok));
            okbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    // Hands the tap to the host's back handling. The catch stops a failure there,
                    // such as a null activity after detachment, from crashing the click.
                    getActivity().onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();}
                }
            });

            // Called last so every view field that initView writes is already bound.
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // With no matrix or no order there is nothing to encode, so the text and both images keep
        // their layout defaults.
        if (AppUtil.orderMatrix == null || AppUtil.orderMatrix.getOrder() == null) {
            return;
        }
        try {
            final Order data = AppUtil.orderMatrix.getOrder();
            orderId.setText(data.getOrderNo());
            String orderNumber = data.getOrderNo();
            // One writer serves both formats, and each encode call builds a new BitMatrix at the
            // requested size.
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // An empty order number makes encode throw an unchecked exception rather than a
                // WriterException. The outer catch takes it, so the barcode below is skipped as
                // well.
                BitMatrix bitMatrix = multiFormatWriter.encode(orderNumber, BarcodeFormat.QR_CODE, 300, 300);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                qrCodeIV.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // The separate try lets a WriterException from the QR step still allow the barcode to
            // render.
            try {
                // Code 128 is drawn wider than tall, at 600 by 400 pixels, to suit a
                // one-dimensional code.
                BitMatrix bitMatrix = multiFormatWriter.encode(orderNumber, BarcodeFormat.CODE_128, 600, 400);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                barcodeIV.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the task layout hidden in onCreate.
        showTaskLayout(true);
    }
}
