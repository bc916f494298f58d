/*
 * Moves a directory tree from one root to another on a background thread while a horizontal
 * progress dialog counts megabytes. doInBackground takes the source and destination roots as its
 * two parameters. It gives up when either is empty, when the source is missing, or when the source
 * size is not below the free space at the destination. Otherwise it copies recursively and deletes
 * the source only if no file failed. Negative Long values sent through publishProgress are control
 * codes that change the dialog's message or set its maximum; other values are the running byte
 * count. The result reaches the caller in arg1 of the constructor's Message: 1 for success, 0 for
 * failure.
 */
package mm.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.brimedor.mapamap.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;

import mm.android.utils.IOUtils;

public class ComponentCopyTask extends AsyncTask<String, Long, Boolean> {

	private Message mMsg = null;
	private Context mContext = null;
	private ProgressDialog dialog = null;
	/**
	 * Sentinel codes compared by value in onProgressUpdate; they cannot clash with progress
	 * because counter starts at 0 and only grows.
	 */
	private final static Long UPDATE_MSG = Long.valueOf(-1);
	private final static Long UPDATE_MAX = Long.valueOf(-2);
	private final static Long UPDATE_DELETE = Long.valueOf(-3);
	/**
	 * 1,048,576 bytes; progress and maximum are shown in whole megabytes, e.g. a 5,500,000-byte
	 * source gives a maximum of 5.
	 */
	private final long MB = 1024 * 1024;
	private String srcRoot, destRoot;
	/**
	 * Total bytes copied so far across all files, published after each file.
	 */
	private long counter = 0;
	private long fileSize = 0;
	/**
	 * Set by copy on any open or transfer error and checked before the source is deleted.
	 */
	private boolean copyFailed = false;
	
	public ComponentCopyTask(Context context, Message msg)
	{
		mMsg = msg;
		mContext = context;
	}
	
    private void createProgressDialog() {
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.app_name));
        dialog.setMessage(mContext.getResources().getString(R.string.generating_files));
    	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	if(Build.VERSION.SDK_INT >= 11)
	    {
    		// Shows progress and maximum as integers; these setters are only called on API 11 and
    		// above.
    		dialog.setProgressNumberFormat("%1dMB/%2dMB");
	    	dialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
	    }
    	dialog.setCancelable(false);
    }
    
    @Override
    protected void onPreExecute ()
    {
    	createProgressDialog();
        dialog.show();
    }
    
	@Override
	protected Boolean doInBackground(String... params)
	{
        srcRoot = params[0];
        destRoot = params[1];
        if(TextUtils.isEmpty(srcRoot) || TextUtils.isEmpty(destRoot))
        	return false;
        
        //create destRoot if needed
		File f = new File(destRoot);
		if( !f.exists() )
			f.mkdirs();
		
		f = new File(srcRoot);
		if( !f.exists() )
			return false;
		
		//check available space
		fileSize = IOUtils.getFileSize(srcRoot);
		// An equal size also fails, so the free space must be strictly larger than the source.
		if(fileSize >= IOUtils.getAvailableSpace(destRoot))
			return false;
		
		//switch the dialog to copying mode and set its maximum
		publishProgress(UPDATE_MSG);
		publishProgress(UPDATE_MAX);
        // The first call passes an empty child, so the first File is the source root itself.
        copy(srcRoot, "");
        //delete it
        publishProgress(UPDATE_DELETE);
        // The source is kept if any single file failed to copy.
        if(copyFailed)
        	return false;
        IOUtils.recursiveDelete(srcRoot);
        return true;
	}

	/**
	 * Directories recurse into each child; a file is mapped to its destination by removing srcRoot
	 * from its parent path. Example: srcRoot "/a", destRoot "/b", file "/a/x/y.bin" gives parent
	 * "/a/x", then "/x", then target "/b/x/y.bin".
	 */
	private void copy(String parent, String child)
	{
		File f = new File(parent+ File.separator + child);
		
        if (f.isDirectory())
        {
            for (String children : f.list())
            {
                copy(f.getAbsolutePath(), children);
            }
        }
        else
        {
            //copy files to destRoot
        	String selfParent = parent.replace(srcRoot, "");
        	String dest = destRoot + selfParent;
        	File destFile = new File(dest);
        	if( !destFile.exists() )
        		destFile.mkdirs();
        	
        	destFile = new File(destFile, child);
        	FileInputStream fis = null;
        	FileOutputStream fos = null;
        	try
        	{
        		fis = new FileInputStream(f);
        		fos = new FileOutputStream(destFile);
        		FileChannel src = fis.getChannel();
        		FileChannel dst = fos.getChannel();
        		// transferTo is repeated until the whole file has been moved.
        		long pos = 0, size = src.size();
        		// transferTo may move fewer bytes than asked, so it is called again from the new
        		// position.
        		while(pos < size)
        		{
        			long n = src.transferTo(pos, size - pos, dst);
        			// A call that moves nothing would repeat forever, so the copy is aborted
        			// instead.
        			if(n <= 0)
        				throw new IOException("Incomplete copy of " + f.getAbsolutePath());
        			pos += n;
        		}
        		// Progress advances only after a whole file has been copied.
        		counter += f.length();
        		publishProgress(counter);
        	}
        	catch(FileNotFoundException e)
        	{
        		copyFailed = true;
        		e.printStackTrace();
        	}
        	catch(IOException e)
        	{
        		copyFailed = true;
        		e.printStackTrace();
        	}
        	finally
        	{
        		if(fis != null)
					try
					{
						fis.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
        		if(fos != null)
					try
					{
						fos.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
        	}
        }
	}
	
	@Override
	protected void onProgressUpdate(Long... params)
	{
		// Codes are checked before the fallback branch, so only non-sentinel values reach
		// setProgress.
		if(UPDATE_MSG.equals(params[0]))
			dialog.setMessage(mContext.getResources().getString(R.string.copying_files));
		else if(UPDATE_MAX.equals(params[0]))
			dialog.setMax((int)(fileSize/MB));
		else if(UPDATE_DELETE.equals(params[0]))
			dialog.setMessage(mContext.getResources().getString(R.string.deleting_old_files));
		else
			dialog.setProgress((int)(params[0]/MB));
	}
	
    @Override
    protected void onPostExecute(Boolean result)
    {
    	dialog.dismiss();
    	// The caller's handler reads arg1 to learn whether the move succeeded.
    	mMsg.arg1 = result?1:0;
        mMsg.sendToTarget();
    }
    
}
