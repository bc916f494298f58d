/*
 * Keeps the stored add-in file paths and a parallel list of their display names, and uses them to
 * drive a SelectFileView. The constructor takes the extension from the first path and builds each
 * name by stripping the directory and extension, so index i in both lists is the same file.
 * deleteFile and onFilePicked change both lists together to keep that alignment. attachView must
 * run before onResume or any handler, because each of them calls the view.
 */
package mm.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.brimedor.mapamap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.android.helper.Conf;
import mm.android.mvp.Presenter;

class SelectFilePresenter implements Presenter<SelectFileView>
{
  private static final String TAG = Utils.getLogTag(SelectFilePresenter.class);
  private SelectFileView mView;
  private String[] mFilePaths;
  private String fileExtension = "";
  /**
   * Display names, index-aligned with mFilePaths, so a name's position also locates its full path.
   */
  private List<String> fileNames;

  public SelectFilePresenter(String[] filePaths)
  {
    mFilePaths = filePaths;
    setExtension();
    setFileNameList();
  }

  private void setFileNameList()
  {
    fileNames = new ArrayList<>();
    if(mFilePaths != null){
      for (String str: mFilePaths){
        // Strips the directory and then the extension, e.g. "/maps/addins/city.jpg" gives "city".
        int indx = str.lastIndexOf("/");
        if(indx != -1){
          str = str.substring(indx+1);
        }

        String name = str.substring(0, str.lastIndexOf("."));
        fileNames.add(name);
      }
    }
  }

  private void setExtension()
  {
    // With no paths the extension stays "", and since every name ends with "", onFilePicked then
    // accepts a file of any type.
    if(mFilePaths != null && mFilePaths.length > 0){
      String filePath = mFilePaths[0];
      int indx = filePath.lastIndexOf(".");
      // extension taken from the first file, e.g. .jpg
      if(indx != -1 && indx < filePath.length()){
        fileExtension = filePath.substring(indx);
      }
    }
  }

  @Override
  public void onResume()
  {
    // Needs attachView to have run first, since mView is otherwise null.
    mView.showStoredFiles(fileNames);
  }

  @Override
  public void onPause()
  {

  }

  @Override
  public void attachView(SelectFileView view)
  {
    mView = view;
  }

  @Override
  public void onViewClose()
  {

  }

  public void onFileItemSelected(String fileName)
  {
    mView.returnSelectedFile(fileName);
  }

  public void onFileItemDeletePressed(String file)
  {
    mView.showDeleteFileDlg(file);
  }

  public void deleteFile(String file)
  {
    // Finds the first path whose name equals file, so with two paths sharing a name only the first
    // is removed; removing the same index from both lists keeps them aligned.
    int indx = fileNames.indexOf(file);
    if(indx != -1 && indx < mFilePaths.length){
      IOUtils.deleteFile(mFilePaths[indx]);
      List<String> paths = new ArrayList<>(Arrays.asList(mFilePaths));
      paths.remove(indx);
      mFilePaths = paths.toArray(new String[0]);
      fileNames.remove(indx);
    }
  }

  public void onFilePicked(Uri selectedimg)
  {
    if (!TextUtils.isEmpty(selectedimg.toString())) {
      String fileName = IOUtils.getFileName(selectedimg);
      if(!TextUtils.isEmpty(fileName)){
        if(fileName.endsWith(fileExtension)){
          if(IOUtils.copy(selectedimg, Conf.getMapaAddinsPath())){
            // show the newly added file in ui, under the path and name the copy was given
            String name = new File(fileName).getName();
            String filePath = new File(Conf.getMapaAddinsPath(), name).getPath();
            List<String> paths = new ArrayList<>(Arrays.asList(mFilePaths != null ? mFilePaths : new String[0]));
            // a file of that name already there is kept by the copy, and listed once
            if(!paths.contains(filePath)){
              paths.add(filePath);
              mFilePaths = paths.toArray(new String[0]);
              // Stores the name without its extension, or the whole name when it has no dot, in
              // the same form setFileNameList produces.
              fileNames.add(name.lastIndexOf(".") != -1 ? name.substring(0, name.lastIndexOf(".")) : name);
            }
            // Re-sends the full list to the view, even when the file was already listed.
            onResume();
          }else {
            // can not copy file
            mView.showMessage(R.string.copy_error);
          }
        }else {
          mView.showMessage(R.string.wrong_extension_error);
        }
      }else{
        // can not resolve file name
        mView.showMessage(R.string.copy_error);
      }
    }else {
      // can not resolve picked file
      mView.showMessage(R.string.file_malformed);
    }
  }
}
