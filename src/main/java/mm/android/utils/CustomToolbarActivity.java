/*
 * Base activity that binds an optional toolbar through ButterKnife. When one is found, it becomes
 * the action bar with an up arrow, a white title and a settings overflow icon. The activity also
 * hands itself to NativesTools on each resume.
 */
package mm.android.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.natives.NativesTools;

public class CustomToolbarActivity extends AppCompatActivity {

    // Optional view, bound by CustomToolbarActivity$$ViewBinder
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens here, so a subclass must set its content view before calling
        // super.onCreate, or the toolbar will not be found.
        ButterKnife.bind(this);

        if (toolbar != null) {
            setToolbar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so NativesTools always last received the most recently
        // resumed activity.
        NativesTools.setUiContext(this);
    }

    private void setToolbar() {

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        Drawable dr = ContextCompat.getDrawable(this, R.drawable.ic_settings_white_24dp);
        toolbar.setOverflowIcon(dr);
    }

    protected void setFullScreen() {
        // Window features must be requested before content is added, so call this ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
