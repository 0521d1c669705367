/*
 * Full-screen barcode scanner. onCreateView supplies a ZXingScannerView, onResume starts its
 * camera with this fragment as the result handler, and onPause stops it. Each decoded result is
 * trimmed and posted on the EventBus as the event types the host activity has subscribers for, and
 * the fragment then leaves through the back action. While it exists, a StartTaskActivity host has
 * its task layout hidden.
 */
package principle.suite.three.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.activity.BarCodeActivity;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.events.BarCodeESCheck;
import principle.suite.three.events.BarCodeOrderResult;
import principle.suite.three.events.BarCodeResult;

public class SimpleScannerFragment extends Fragment
        implements ZXingScannerView.ResultHandler {

    public static final String TAG = SimpleScannerFragment.class.getName();

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Hides the host's task layout while scanning; onDestroy shows it again.
        showTaskLayout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so each decode reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void handleResult(Result result) {

        String data = result.getText().trim();
        // Each event is posted only when something subscribes to its type. A BarCodeActivity host
        // can receive up to three events for one scan, while a StartTaskActivity host can receive
        // only BarCodeCheck.
        if(getActivity() instanceof StartTaskActivity && EventBus.getDefault().hasSubscriberForEvent(BarCodeCheck.class)) {
            EventBus.getDefault().post(new BarCodeCheck(data));
        }

        if(getActivity() instanceof BarCodeActivity && EventBus.getDefault().hasSubscriberForEvent(BarCodeResult.class)) {
            EventBus.getDefault().post(new BarCodeResult(data));
        }
        if(getActivity() instanceof BarCodeActivity && EventBus.getDefault().hasSubscriberForEvent(BarCodeOrderResult.class)) {

            EventBus.getDefault().post(new BarCodeOrderResult(data));
        }
        if(getActivity() instanceof BarCodeActivity && EventBus.getDefault().hasSubscriberForEvent(BarCodeESCheck.class)) {

            EventBus.getDefault().post(new BarCodeESCheck(data));
        }

        // Runs for every result, even when no event was posted, so each scan closes the scanner.
        getActivity().onBackPressed();

    }

    private void showTaskLayout(boolean visibility) {
        if(getActivity() instanceof StartTaskActivity) {
            ((StartTaskActivity) getActivity()).showTaskLayout(visibility);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showTaskLayout(true);
    }

}
