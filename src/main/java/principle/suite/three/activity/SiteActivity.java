package principle.suite.three.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.R;
import principle.suite.three.adapters.SiteAdapter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * The list of sites. A row opens the site for editing, Add opens a new one (once the device is
 * recorded, which creates the configuration), Device opens the device record, and Continue (or
 * back, when opened from the login screen) goes to the login of the active site.
 */
public class SiteActivity extends AppCompatActivity {

    private SiteAdapter adapter;
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        fromLogin = getIntent().getBooleanExtra("froma", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.sites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(fromLogin);

        final RecyclerView siteList = (RecyclerView) findViewById(R.id.siteList);
        siteList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SiteAdapter(this);
        siteList.setAdapter(adapter);
        siteList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        Intent intent = new Intent(SiteActivity.this, AddSiteActivity.class);
                        intent.putExtra("position", siteList.getChildAdapterPosition(row));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        findViewById(R.id.addSiteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.configObj == null) {
                    Toast.makeText(SiteActivity.this, R.string.device_first, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SiteActivity.this, DeviceActivity.class));
                } else {
                    startActivity(new Intent(SiteActivity.this, AddSiteActivity.class));
                }
            }
        });
        findViewById(R.id.deviceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SiteActivity.this, DeviceActivity.class));
            }
        });
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    private void openLogin() {
        if (AppUtil.getActiveSite() == null) {
            Toast.makeText(this, R.string.please_setup_site, Toast.LENGTH_SHORT).show();
            return;
        }
        Constants.IS_REGISTERED = AppUtil.getActiveSite().isRegister();
        DownloadActivity.isSiteManagementOpen = false;
        ActivityUtils.startLoginActivity(this);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (fromLogin)
            openLogin();
        else
            super.onBackPressed();
    }
}
