/*
 * Downloads a ZIP archive from a URL and unpacks it into a target directory as it streams, without
 * saving the archive itself. The caller sets the optional listener, cancel callback and filter,
 * then calls run, which blocks and returns one of the integer status codes. The FileFilter decides
 * which entries are extracted. The Listener receives byte counts with the expected total. The
 * CancelCallback is polled once after connecting and then whenever more than 25 KB has been read
 * since the last check.
 */
package mm.android.helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloaderTask {
	/**
	 * Status codes returned by run; NO_ERR means every accepted entry was written.
	 */
	public static final int NO_ERR = 0;
	public static final int NETWORK_ERR = 1;
	public static final int FILESYSTEM_ERR = 2;
	public static final int CANCELED_ERR = 3;

	private static final int TMP_BUF_SIZE = 1024 * 8;

	static public interface Listener {
		void onProgress(long rcv, long total);
	}

	static public interface CancelCallback {
		boolean isCancelled();
	}

	static public interface FileFilter {
		public boolean Accept(String fn);
	}

	/**
	 * The constructor installs this filter, so every entry is extracted until setFileFilter
	 * replaces it.
	 */
	private class DefaultFileFilter implements FileFilter {
			public boolean Accept(String fn) {
				return true;
			}
	}

	private String surl;
	private String tgt_path;
	private Listener l;
	/**
	 * Content-Length reported by the connection, or -1 when the server gives none; it is passed
	 * unchanged to the listener.
	 */
	private long total;
	/**
	 * Byte count at the last progress report or cancel check, used to throttle both.
	 */
	private long pc;
	CancelCallback cc;
	FileFilter filefilter;

	public DownloaderTask(String url, String tgt) {
		surl = url;
		tgt_path = tgt;
		l = null;
		cc = null;
		filefilter = new DefaultFileFilter();
	}

	public void setListener(Listener p) {
		l = p;
	}

	public void setCancelCallback(CancelCallback p) {
		cc = p;
	}

	public void setFileFilter(FileFilter p) {
		filefilter = p;
	}

	/**
	 * Returns FILESYSTEM_ERR when the target directory cannot be made, an entry cannot be written,
	 * or an entry resolves outside the target. Returns NETWORK_ERR when opening the response
	 * stream throws FileNotFoundException or any other exception escapes.
	 */
	public int run() {
		File tgtdir = new File(tgt_path);
		if (!tgtdir.isDirectory()) {
			if (tgtdir.mkdirs()) {
				//If Successfully create directory then continue

			} else {
				return FILESYSTEM_ERR;
			}
		}

		try {
			URLConnection u_conn;
			BufferedInputStream2 stream;
			try {
				u_conn = new URL(surl).openConnection();
				u_conn.setConnectTimeout(10000);
				u_conn.setReadTimeout(20000);
				u_conn.connect();

				if (cc != null && cc.isCancelled()) {
				  return CANCELED_ERR;
            }

				total = u_conn.getContentLength();
				try {
					stream = new BufferedInputStream2(u_conn.getInputStream());
				} catch (java.io.FileNotFoundException fnf) {
					return NETWORK_ERR;
				}
				try {
					ZipInputStream zis = new ZipInputStream(stream);
					ZipEntry ze;
					byte[] buffer = new byte[TMP_BUF_SIZE];
					int act;
					OutputStream target;
					int ret=NO_ERR;
					// The trailing separator makes the prefix test match whole path components, so
					// an entry resolving to "/data/maps2" is not accepted for the target
					// "/data/maps".
					String tgtCanonical = tgtdir.getCanonicalPath() + File.separator;

					while ((ze = zis.getNextEntry()) != null) {
						if(!filefilter.Accept(ze.getName())) {
							continue;
						}
						File file = new File(tgt_path, ze.getName());
						// Reject entries that would end up outside the target directory
						if (!(file.getCanonicalPath() + File.separator).startsWith(tgtCanonical)) {
							ret = FILESYSTEM_ERR;
							break;
						}
						if(!ze.isDirectory()) {
							// An existing file is reused and FileOutputStream truncates it;
							// createNewFile only runs for new files.
							boolean create = !file.exists() ? file.createNewFile() : true;
							if(create) {
								target = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()));
								while((act=zis.read(buffer, 0, TMP_BUF_SIZE)) != -1) {
									target.write(buffer, 0, act);
									long current = stream.readed();
									// Reports only after more than 25 KB (25600 bytes) past pc;
									// with pc at 0, a count of 30000 triggers one report or cancel
									// check and sets pc to 30000.
									if((current-pc) > (25*1024)) {
										if (cc != null && cc.isCancelled()){
											ret = CANCELED_ERR;
											// This break only leaves the read loop; the file is
											// still reported and closed, and the CANCELED_ERR
											// check after the entry ends the loop over entries.
											break;
                                        }
										else if (l!=null){
											l.onProgress(current, total);
                                        }
										pc = current;
									}
								}
								// A report after each file lets the listener see the final count
								// even when less than 25 KB arrived since the last one.
								if (l!=null){
									l.onProgress(stream.readed(), total);
                                }
								target.close();
							} else {
								// Can't create file
								ret = FILESYSTEM_ERR;
								break;
							}
						} else {
							boolean create = !file.isDirectory() ? file.mkdirs() : true;
							if(!create) {
								ret = FILESYSTEM_ERR;
								break;
							}
						}

						if(ret==CANCELED_ERR){
							break;
                        }
					}

					// Closing the ZipInputStream also closes the wrapped connection stream.
					zis.close();

					return ret;
				} catch (java.lang.SecurityException se) {
					return FILESYSTEM_ERR;
				} catch (java.io.FileNotFoundException fnf) {
					return FILESYSTEM_ERR;
				}
			} catch (java.lang.SecurityException se) {
				return FILESYSTEM_ERR;
			} catch (java.io.FileNotFoundException fnf) {
				return FILESYSTEM_ERR;
			}
		} catch (Exception e) {
			return NETWORK_ERR;
		}
	}

}
