/*
 * Copies packaged asset files into the app's base directory on a background thread while an
 * indeterminate progress dialog is shown. doInBackground builds the work list first: each ASSETS
 * entry names a string-array resource of asset root paths, and each root is walked recursively
 * through the AssetManager to collect leaf files. Files named in the backup array that already
 * exist on disk are dropped so they are not overwritten, and every remaining file is copied to the
 * same relative path under basePath. onPostExecute dismisses the dialog unless onActivityDestroyed
 * was called first, then sends the Message given to the constructor whatever the result.
 */
package mm.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Message;

import com.brimedor.mapamap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;

import mm.android.helper.Conf;
import mm.android.utils.Utils;
import mm.android.views.MapaMapProgressDialog;

import timber.log.Timber;

public class BundleInstallator extends AsyncTask<Void, Integer, Boolean> {

    private final static String TAG = Utils.getLogTag(BundleInstallator.class);
    private Context mContext = null;
    private Message mMsg = null;
    private MapaMapProgressDialog dialog = null;
    private AssetManager assetMgr = null;
    private LinkedList<String> assetDirList = null;
    private LinkedList<String> assetFileList = null;
    private String basePath = null;
    //Add your resource branches if needed
    enum ASSETS {
        /**
         * Each constant pairs a string-array resource of asset root paths with a folder name;
         * getArrayName returns the resource id itself, which getBundleDirList passes to
         * getStringArray.
         */
        APP(R.array.app_files, "App")
        ,VOICE(R.array.voice_files, "Maps")
        ,ADDINS(R.array.addins_files, "Maps");

        int arrayId;
        String dir;

        ASSETS(int id, String dir) {
            this.arrayId = id;
            this.dir = dir;
        }

        public int getArrayName() {
            return arrayId;
        }
        public String getDir() {
            return dir;
        }
    }
    private boolean isActivityDestroyed = false;

    public BundleInstallator(Context context, Message msg) {
        mContext = context;
        mMsg = msg;
        assetMgr = mContext.getAssets();
        // The trailing separator lets relative asset paths be appended directly, e.g. base plus
        // "App/a.dat".
        basePath = Conf.getBasePath() + File.separator;
    }

    private void getBundleDirList(){
        assetDirList = new LinkedList<String>();
        for(ASSETS a : ASSETS.values()) {
            // Entries are asset directory paths relative to the asset root, later walked one by
            // one by getAssetFile.
            String[] l = mContext.getResources().getStringArray(a.getArrayName());
            for(int i = 0; i < l.length; i++) {
                l[i] = l[i];
            }
            assetDirList.addAll(Arrays.asList(l));
        }
    }

    private boolean existOnDisk(String path) {
        return new File(basePath + path).exists();
    }

    private void createProgressDialog() {
        dialog = new MapaMapProgressDialog(mContext);
        dialog.setMessage(R.string.install_msg);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
    }

    @Override
    protected void onPreExecute() {
        createProgressDialog();
        dialog.show();
    }

    private void generateFileList(){
        // Must run before the loop below, because it creates and fills assetDirList.
        getBundleDirList();
        assetFileList = new LinkedList<String>();
        for(String dir : assetDirList) {
            getAssetFile(dir);
        }
        String[] backup = mContext.getResources().getStringArray(R.array.app_files_backup);
        for(int i = 0; i < backup.length; i++){
            if(existOnDisk(backup[i])){
                // LinkedList.remove(Object) drops the first equal entry, so a backup name must
                // match the collected path string exactly, separators included, or the file is
                // copied over the existing one.
                assetFileList.remove(backup[i]);
            }
        }
    }

    /**
     * Recursive depth-first walk that appends every leaf path, built as parent plus separator plus
     * name. If listing one path throws, only that subtree is skipped and the files collected so
     * far remain.
     */
    private void getAssetFile(String path) {
        try {
            String[] list = assetMgr.list(path);
            for (String file : list) {
                String filepath = path + File.separator + file;
                if (isDirectory(filepath)) {
                    getAssetFile(filepath);
                } else {
                    assetFileList.add(filepath);
                }
            }
        } catch (IOException e) {
            Timber.e(e,"getAssetFile: ");
        }
    }

    /**
     * Any name containing a dot is taken as a file without querying the AssetManager, so
     * "Maps/en.dat" is a file. A dot-free name counts as a directory only if its listing is
     * non-empty, and if listing throws it is treated as a directory.
     */
    private boolean isDirectory(String path) {
        if(path.contains(".")){
            return false;
        }
        try {
            if(assetMgr.list(path).length < 1){
                return false;
            }
        } catch (IOException e) {
            Timber.e(e,"isDirectory: ");
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        generateFileList();
        // False only when there is nothing to copy; a failed copy of a single file is logged in
        // copyFile and does not change the result.
        if(assetFileList.isEmpty()){
            return false;
        }
        for(String filename : assetFileList) {
            copyFile(filename);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        dialog.setProgress(params[0]);
    }

    /**
     * Opens the asset, creates missing parent directories, then streams the bytes to basePath plus
     * the same relative path.
     */
    private void copyFile(String filename) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetMgr.open(filename);
            File file = new File(basePath + filename);
            File dstFile = file.getParentFile();
            if(!(dstFile.exists() && dstFile.isDirectory())) {
                dstFile.mkdirs();
            }

            // Rebuilds the target from the parent directory and the text after the last separator,
            // which yields the same path as the File built above.
            file = new File(dstFile,filename.substring(filename.lastIndexOf(File.separator) + 1));
            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;
            // Copies 1024-byte chunks until read returns -1 at the end of the asset.
            while((read = in.read(buffer)) > 0){
                out.write(buffer,0,read);
            }

        } catch (FileNotFoundException e) {
            Timber.e(e,"No such file: ");
        } catch (IOException e) {
            Timber.e(e,"Error during copy: ");
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    Timber.e(e,"Error: ");
                }
            }
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    Timber.e(e,"Error: ");
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // dismiss the dialog
        if (!isActivityDestroyed) {
            // Once the activity has reported destruction the dialog is left alone; the Message is
            // still sent.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mMsg.sendToTarget();
    }

    public void onActivityDestroyed() {
        // Sets the flag onPostExecute checks before it touches the dialog.
        isActivityDestroyed = true;
    }
}
