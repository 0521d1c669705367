/*
 * Fills four specification values and their four titles for the product that AppUtil returns for
 * its current index. onCreateView binds the eight text views, then calls getProductSpecs, which
 * writes the product's specs A to D into the value views. When the system matrix provides spec
 * labels, that method also writes each non-null label into its title view. The product and the
 * labels both come from static state in AppUtil, so that state must be filled before this
 * fragment's view is created.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.models.Items;
import principle.suite.three.utils.AppUtil;

public class FragmentProductSpecs extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int TYPE_SCHEDULE_TASK = 0;
    private static final int TYPE_START_SCHEDULE = 1;
    private static final int TYPE_MANAGE_SCHEDULE = 2;
    private TextView productSpecA;
    private TextView productSpecB;
    private TextView productSpecC;
    private TextView productSpecD;
    private TextView titleProductSpecA;
    private TextView titleProductSpecB;
    private TextView titleProductSpecC;
    private TextView titleProductSpecD;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private View view;
    private ArrayList<Items> itemsList;
    private Activity activity;
    private ArrayList<TextView> productSpecs;

    public FragmentProductSpecs() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProductSpecs.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentProductSpecs newInstance(String param1, String param2) {
        // The arguments go in a Bundle through setArguments, so the framework can return them
        // after it recreates the fragment; onCreate reads them back.
        FragmentProductSpecs fragment = new FragmentProductSpecs();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment was built with the empty constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_spec, container, false);
        productSpecA = rootView.findViewById(R.id.speca);
        productSpecB = rootView.findViewById(R.id.specb);
        productSpecC = rootView.findViewById(R.id.specc);
        productSpecD = rootView.findViewById(R.id.specd);
        titleProductSpecA = rootView.findViewById(R.id.tspeca);
        titleProductSpecB = rootView.findViewById(R.id.tspecb);
        titleProductSpecC = rootView.findViewById(R.id.tspecc);
        titleProductSpecD = rootView.findViewById(R.id.tspecd);

        // Runs after all eight views are bound, since it writes into each of them.
        getProductSpecs();
        return rootView;
    }

    private void getProductSpecs() {
        Product product = null;
        // This lookup sits outside both try blocks, so AppUtil.systemMatrix must be non-null
        // before the view is created. When the index is at or past the product count, product
        // stays null.
        if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size()) {
            product = AppUtil.getUpdatedProductPSI();
        }

        // set product specifications
        try {
            // With a null product the first call throws. The outer catch logs it, and the values
            // and titles keep their layout text.
            productSpecA.setText(product.getSpecA());
            productSpecB.setText(product.getSpecB());
            productSpecC.setText(product.getSpecC());
            productSpecD.setText(product.getSpecD());
            // set product specifications titles
            try {
                if (AppUtil.systemMatrix != null) {
                    if (AppUtil.systemMatrix.getProdLabels() != null) {
                        if (AppUtil.systemMatrix.getProdLabels().getpLSpec() != null) {
                            // Each title is replaced only when its label is non-null; a missing
                            // label leaves the layout's default text.
                            if (AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueA() != null) {
                                titleProductSpecA.setText(AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueA());
                            }
                            if (AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueB() != null) {
                                titleProductSpecB.setText(AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueB());
                            }
                            if (AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueC() != null) {
                                titleProductSpecC.setText(AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueC());
                            }
                            if (AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueD() != null) {
                                titleProductSpecD.setText(AppUtil.systemMatrix.getProdLabels().getpLSpec().getValueD());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
