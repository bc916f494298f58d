/*
 * Handles a file URI sent to the app. When the launching intent carries data, it checks the file
 * name for the .trs ending, copies the file into the add-ins path and saves the name in shared
 * preferences, then opens LauncherActivity. Each failure shows a long toast instead. The activity
 * has no screen of its own and finishes right after onCreate, whether or not the copy worked.
 */
package mm.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brimedor.mapamap.R;

import mm.android.helper.Conf;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;

public class FileBrowserActivity extends AppCompatActivity {

    private static final String TRS_EXT = ".trs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without intent data nothing is read, but the activity still finishes.
        if (getIntent() != null && getIntent().getData() != null) {
            readIncomingData();
        }
        finish();
    }

    private void readIncomingData() {
        Uri incomingFileUri = getIntent().getData();
        if (!TextUtils.isEmpty(incomingFileUri.toString())) {
            String fileName = IOUtils.getFileName(incomingFileUri);
            if (!TextUtils.isEmpty(fileName)) {
                // The check is case-sensitive, so "route.TRS" is rejected while "route.trs"
                // passes.
                if (!fileName.endsWith(TRS_EXT)) {
                    showMessage(R.string.wrong_extension_error);
                    return;
                }
                boolean isCopied = IOUtils.copy(incomingFileUri, Conf.getMapaAddinsPath());
                if (isCopied) {
                    // After successful copying the TRS file - save the file name
                    Utils.getSharedPrefs(this).edit()
                            .putString("extra_route_file_name", fileName)
                            .commit();
                    // The name was stored with commit, which writes synchronously, so it is
                    // already saved when the launcher is started.
                    Intent launcherIntent = new Intent(this, LauncherActivity.class);
                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launcherIntent);
                } else {
                    showMessage(R.string.copy_error);
                }
            } else {
                // A URI whose file name cannot be resolved gets the same copy error as a failed
                // copy.
                showMessage(R.string.copy_error);
            }
        } else {
            showMessage(R.string.file_malformed);
        }
    }


    private void showMessage(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }
}
