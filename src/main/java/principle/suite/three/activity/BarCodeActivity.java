package principle.suite.three.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import principle.suite.three.R;
import principle.suite.three.fragments.SimpleScannerFragment;

public class BarCodeActivity extends AppCompatActivity {

  /**
   * Functionality: Sets the content view to activity_bar_code, replaces fragment container with SimpleScannerFragment
   *
   * @param savedInstanceState the saved bundle, if there is
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Hosts SimpleScannerFragment inside R.id.container. It is looked up by its TAG, which is used
    // both as the class name to instantiate and as the fragment tag.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bar_code);
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
        Fragment.instantiate(this, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG).commit();
  }
}
