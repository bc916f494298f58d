/*
 * Shows a list of file names passed in through EXTRA_FILE_LIST and lets the user pick or delete
 * one, or open a file from disk. Every action goes to SelectFilePresenter, which calls back
 * through SelectFileView to fill the list, show messages, ask for delete confirmation, or finish.
 * Finishing returns the chosen name under EXTRA_SELECTED_FILE_NAME with RESULT_OK, or
 * RESULT_CANCELED for an empty name. Presenter lifecycle follows the activity's onResume and
 * onPause.
 */
package mm.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;

import mm.android.helper.ApiReceiver;
import mm.android.views.MapaMapAlertDialog;

public class SelectFileActivity extends CustomToolbarActivity implements SelectFileView, FileItemsAdapter.OnFileItemAction {
    private static final int PICK_FILE_REQUEST = 345;
    public static final String EXTRA_FILE_LIST = "extra_file_list";
    public static final String EXTRA_SELECTED_FILE_NAME = "extra_file_name";

    RecyclerView listView;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged.
     */
    List<String> storedFiles = new ArrayList<>();

    private FileItemsAdapter fileItemsAdapter;
    private SelectFilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        // The layout is set before ButterKnife.bind so that R.id.routes exists when the binder
        // looks it up.
        setContentView(R.layout.load_route_activity);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The RecyclerView needs a layout manager before an adapter is attached in
        // showStoredFiles.
        listView.setLayoutManager(layoutManager);
        // Show a list containing the names of posted routes and handle the user's selection.
        String[] fileList = null;

        if (getIntent() != null) {
            // fileList stays null when there is no intent or no such extra, and the presenter
            // receives it as null.
            fileList = getIntent().getStringArrayExtra(EXTRA_FILE_LIST);
        }
        presenter = new SelectFilePresenter(fileList);
        initializePresenter();
    }

    private void initializePresenter() {
        presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void showStoredFiles(List<String> storedFiles) {
        // Replaces the contents rather than the list object, because the adapter keeps a reference
        // to storedFiles; the adapter is created on the first call only.
        this.storedFiles.clear();
        this.storedFiles.addAll(storedFiles);
        if(fileItemsAdapter == null) {
            fileItemsAdapter = new FileItemsAdapter(this.storedFiles, this);
            listView.setAdapter(fileItemsAdapter);
        } else {
            fileItemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void returnSelectedFile(String selectedFrom) {
        // A null or empty name cancels the result instead of returning an empty selection.
        if (TextUtils.isEmpty(selectedFrom)) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_FILE_NAME, selectedFrom);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onFileItemSelected(String selectedFrom) {
        presenter.onFileItemSelected(selectedFrom);
    }

    @Override
    public void onFileItemDeleteSelected(String selectedFrom) {
        presenter.onFileItemDeletePressed(selectedFrom);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, with its load-from-disk item, is only shown while the API is enabled;
        // returning false leaves it hidden.
        if (ApiReceiver.isApiEnabled(this)) {
            getMenuInflater().inflate(R.menu.select_route_activity_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The same API check guards the item, so it is ignored if the API becomes disabled after
        // the menu was built.
        if(ApiReceiver.isApiEnabled(this)) {
            if (item.getItemId() == R.id.load_file_from_disk) {
                pickFileFromDisk();
                ret = true;
            }
        }

        return ret ? ret : super.onOptionsItemSelected(item);
    }

    private void pickFileFromDisk() {
        Intent intent = new Intent();
        if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; only the picked file's Uri is passed on to the
        // presenter.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case PICK_FILE_REQUEST:
                    if (data != null) {
                        presenter.onFilePicked(data.getData());
                    }
                default:
                    //nothing
            }

        }
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDeleteFileDlg(final String name) {

        // The OK label sits on the negative button and performs the delete, while the positive
        // button labelled Cancel only closes the dialog.
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(this, R.string.delete_route_message, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is removed from the shown list before the presenter deletes the file,
                // so the row disappears at once.
                storedFiles.remove(name);
                fileItemsAdapter.notifyDataSetChanged();
                SelectFileActivity.this.presenter.deleteFile(name);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }
}
