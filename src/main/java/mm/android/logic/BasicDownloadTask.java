/*
 * Downloads one archive to a target path and can resume from an earlier partial run. Bytes go to a
 * ".part" file next to the target, and that file is renamed to the target only after the full
 * announced length has arrived. A HEAD request picks the first reachable of the two URLs and reads
 * the total size. A ranged GET then continues from the current partial length. The copy loop polls
 * the inherited cancel and pause flags and reports a percentage.
 */
package mm.android.logic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import timber.log.Timber;

public class BasicDownloadTask extends BasicInstallerTask {

	/**
	 * This is the timeout base: connects wait 10 s, GET reads 20 s and HEAD reads 30 s.
	 */
	private static final int DL_TIMEOUT = 1000;
	private static final int DL_REPORT_PERIOD = 1000;

	private String safe_url;
	private String unsafe_url;
	private final String zipfile;
	
	BasicDownloadTask(
			MapAreaInfo refArea,
			ArrayList<DownloadUrl> urls,
			String target) {

		super(refArea, false);
		
		// The last URL of each kind wins. A missing kind leaves its field null, and new URL(null)
		// throws MalformedURLException, so that URL becomes null below.
		for(DownloadUrl url : urls) {
			if (url.safe)
				safe_url = url.url;
			else
				unsafe_url = url.url;
		}
		zipfile = target;
	}

	@Override
	public int run() {
		
		URL safeURL = null;
		try {
			safeURL = new URL(safe_url);
		} catch (MalformedURLException e1) {}

		URL unsafeURL = null;
		try {
			unsafeURL = new URL(unsafe_url);
		} catch (MalformedURLException e1) {}
		
		// At least one URL must parse; otherwise nothing is attempted.
		if (safeURL == null && unsafeURL == null)
			return TaskResult.PARAMETER_ERR;
		
		File target = new File(zipfile);
		// The parent directory must already exist; it is not created here.
		File dir = new File(target.getParent());
		if (!dir.isDirectory())
			return TaskResult.FILESYSTEM_ERR;
		
		File partial = new File(zipfile + ".part");
		long start = 0;
		int ret = TaskResult.NO_ERR;
		
		// An existing non-empty target counts as already downloaded, and the method returns NO_ERR
		// without any network access.
		if (!target.exists() || target.length() == 0) {
		
			// The length of the existing partial file becomes the resume offset.
			if (partial.exists())
				start = partial.length();
			else {
				try {
					partial.createNewFile();
				} catch (IOException e) {
					return TaskResult.FILESYSTEM_ERR;
				}
			}
			
			// Success renames the partial file to the target and cancel deletes it. Pause and
			// network or filesystem errors keep it, so the next run resumes from its length.
			if ((ret = download(
					safeURL, unsafeURL, partial, start)) == TaskResult.NO_ERR)
				partial.renameTo(target);
			else if (ret == TaskResult.CANCELED_ERR) {
				partial.delete();
			}
		}
		
		return ret;
	}
	
	private int download(
			URL safeURL, URL unsafeURL,
			File target,
			long offset) {

		Timber.v("download: safe url " + safeURL + " unsafe url " + unsafeURL +
				" path " + target + " offset " + offset);
		
		FileOutputStream out;
		try {
			// The file is appended to when resuming; otherwise it is truncated.
			out = new FileOutputStream(target, offset != 0);
		} catch (IOException ex) {
			return TaskResult.FILESYSTEM_ERR;
		}
	
		// The HEAD request tests reachability. A null connection, including one from a null URL,
		// falls back to the unsafe URL.
		HttpURLConnection conn =
			this.openConnection(safeURL, "HEAD");

		URL chosen = safeURL;
		
		if (conn == null) {
			conn = this.openConnection(unsafeURL, "HEAD");
			chosen = unsafeURL;
		}
		
		if (conn == null) {
			try {
				out.close();
			} catch(Exception e) {}
			Timber.v("download: cannot close stream");
			return TaskResult.NETWORK_ERR;
		}
		
		InputStream in;
		long size_total = 0;
		try {
			// An unknown length returns -1 and is reported as a network error.
			size_total = conn.getContentLength();
			if (size_total < 0)
				throw new IOException("unknown content length");
			
			// A fresh connection to the URL that answered the HEAD request carries the actual GET.
			conn = (HttpURLConnection) chosen.openConnection();
			
			conn.setConnectTimeout(DL_TIMEOUT * 10);
			conn.setReadTimeout(DL_TIMEOUT * 20);
			conn.setRequestMethod("GET");
			// For example, offset 1000 and size 5000 request "bytes=1000-4999", the remaining
			// bytes of the file.
			conn.addRequestProperty
				("Range",
						String.format("bytes=%d-%d", offset, size_total - 1));
			conn.connect();
			
			in = conn.getInputStream();
		} catch (IOException ex) {
			try {
				out.close();
			} catch(Exception e) {}
			Timber.v("download: error");
			return TaskResult.NETWORK_ERR;
		}
		
		// Counting starts at the offset, so both the loop end and the progress percentage refer to
		// the whole file.
		int ret = copy(in, out, offset, size_total);
		
		try {
			out.close();
			in.close();
		} 
		catch(Exception e) {
			
		}
		
		return ret;
	}

	private int copy(InputStream in,
			OutputStream out,
			long offset,
			long size_total) {

		// The loop checks cancel and pause once per block. It reports progress at most once per
		// second; for example, 2500 of 10000 bytes gives 25.
		byte buf[] = new byte[DL_TEMP_BUF_SIZE];
		long size_now = offset;
		int n;

		long ts = System.currentTimeMillis();
		
		while(size_now < size_total) {
			
			if (isCanceled())
				return TaskResult.CANCELED_ERR;
			if (isPaused())
				return TaskResult.PAUSED_ERR;
			
			long t;
			if ((t = System.currentTimeMillis()) - ts > DL_REPORT_PERIOD) {
				emitProgress(Math.round((float)size_now * 100 / size_total));
				ts = t;
			}
			
			try {
				n = in.read(buf);
			} catch (IOException ex) {
				Timber.e(ex, "copy, read bytes");
				return TaskResult.NETWORK_ERR;
			}

			// stream ended before the announced size was reached
			if (n < 0)
				return TaskResult.NETWORK_ERR;
			
			try {
				out.write(buf, 0, n);
				size_now += n;
			} catch (IOException ex) {
				Timber.e(ex, "copy, write bytes");
				return TaskResult.FILESYSTEM_ERR;
			}
		}
		
		return TaskResult.NO_ERR;
	}
	
	/**
	 * Returns null on an I/O error or a null URL, the latter caught as NullPointerException, so
	 * callers only test for null.
	 */
	private HttpURLConnection openConnection(
			URL url,
			String method) {

		HttpURLConnection ret = null;
		try {
			ret =
				(HttpURLConnection)url.openConnection();
			
			ret.setConnectTimeout(DL_TIMEOUT * 10);
			ret.setReadTimeout(DL_TIMEOUT * 30);
			ret.setRequestMethod(method);
			ret.connect();
		} catch(IOException ex) {
			Timber.e(ex);
			ret = null;
		} catch(NullPointerException ex) {
			Timber.e(ex);
			ret = null;
		}
		return ret;
	}

}
