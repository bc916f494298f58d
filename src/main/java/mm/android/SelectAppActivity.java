/*
 * Lists installed apps that have a launcher entry and lets the user pick one. The chosen package
 * name is saved to shared preferences, and the activity finishes with RESULT_OK. onCreate binds
 * the RecyclerView, then loadData queries the package manager, sorts the results and wires up the
 * adapter and touch listener. onClick looks positions up in the same appList the adapter was built
 * on, so that list must not be reordered after loading.
 */
package mm.android;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mm.android.data.AppAdapter;
import mm.android.data.AppModel;
import mm.android.helper.RecyclerTouchListener;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;

import timber.log.Timber;

public class SelectAppActivity extends CustomToolbarActivity implements RecyclerTouchListener.OnClickListener {

    private static final String TAG = Utils.getLogTag(SelectAppActivity.class);
    public static final int REQUEST_CODE = 109;

    /**
     * Backs both the adapter and the onClick lookups; loadData fills it once.
     */
    private List<AppModel> appList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AppAdapter mAdapter;
    private RecyclerTouchListener mTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.select_app_layout);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initlayout();
        loadData();
    }



    private void initlayout() {
        // Must run before loadData, which uses recyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.list);
    }

    private void loadData() {
        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            // Only packages with a launch intent are kept, so packages without a launcher activity
            // are left out of the list.
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                appList.add(new AppModel(packageInfo.loadLabel(pm).toString(), packageInfo.packageName, packageInfo.loadIcon(pm)));
            }
        }


        Timber.d("loadData: " + appList.size() + " apps found.");
        // Sorted with AppModel's own ordering before the adapter is created, so on-screen
        // positions match list indices.
        Collections.sort(appList);

        mAdapter = new AppAdapter(appList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        mTouchListener = new RecyclerTouchListener(this, this);
        recyclerView.addOnItemTouchListener(mTouchListener);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view, int position) {
        // Rejects negative or too-large positions, so a touch that maps to no row does nothing.
        if (position > -1 && position < appList.size()) {
            SharedPreferences.Editor editor = mm.android.utils.Utils.getSharedPrefs(this).edit();
            editor.putString("external_app_package", appList.get(position).getPackageName());
            // apply makes the value visible to readers in memory at once, while the write to disk
            // finishes in the background.
            editor.apply();

            setResult(SelectAppActivity.RESULT_OK);
            finish();
        }
    }
}
