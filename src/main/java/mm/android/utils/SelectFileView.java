/*
 * Callbacks the file-selection presenter calls to list names, return a choice, confirm deletes and
 * show messages.
 */
package mm.android.utils;

import java.util.List;

import mm.android.mvp.ViewModule;

interface SelectFileView extends ViewModule
{

  void showStoredFiles(List<String> fileNames);

  void returnSelectedFile(String filePath);

  void showDeleteFileDlg(String fileName);

  void showMessage(int msgId);
}
