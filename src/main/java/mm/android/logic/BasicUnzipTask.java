/*
 * Extracts every entry of an archive into a destination directory. It reports progress per entry
 * and polls cancel and pause both between entries and every 200 KiB inside one. Before each step,
 * ret is set to the code to report if that step throws. Afterwards the outcome decides cleanup:
 * cancel removes the archive and the output, pause removes only the output, success or an archive
 * error removes the archive, and a filesystem error keeps both.
 */
package mm.android.logic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.android.utils.IOUtils;

public class BasicUnzipTask extends BasicInstallerTask {

	private static final int TMP_BUF_SIZE = 8 * 1024;
	/**
	 * Inside a single large entry, cancel and pause are checked after about this many bytes.
	 */
	private static final int CANCEL_SIZE_CHECK = 200 * 1024;
	private final String zipfile;
	private final String destdir;

	public BasicUnzipTask(
			MapAreaInfo refArea,
			String source,
			String target) {

		super(refArea, false);
		zipfile = source;
		destdir = target;
	}

	@Override
	public int run() {

		int ret = TaskResult.NO_ERR;
		InputStream input = null;
		OutputStream output = null;
		ZipFile zipfd = null;

		try {
			File d = new File(destdir);
			// mkdir creates only the last level, so the destination's parent must exist. On
			// failure ret stays FILESYSTEM_ERR and extraction is skipped.
			if (!d.exists()) {
				if (!d.mkdir())
					ret = TaskResult.FILESYSTEM_ERR;
			}

			d.mkdir();

			if (ret == TaskResult.NO_ERR)
				try {
					// ret always holds the code to report if the next step fails
					ret = TaskResult.ZIP_ERR;
					zipfd = new ZipFile(new File(zipfile), ZipFile.OPEN_READ);
					final int count = zipfd.size();
					final Enumeration entries = zipfd.entries();
					final byte buf[] = new byte[TMP_BUF_SIZE];
					ZipEntry entry;
					File file;

					for (int n = 0; n < count; ++n) {
						if (isCanceled()) {
							ret = TaskResult.CANCELED_ERR;
							break;
						}

						if (isPaused()) {
							ret = TaskResult.PAUSED_ERR;
							break;
						}

						// For example, entry 3 of 12 reports 25.
						emitProgress(Math.round((float) n * 100 / count));

						ret = TaskResult.ZIP_ERR;
						entry = (ZipEntry) entries.nextElement();
						input = zipfd.getInputStream(entry);

						ret = TaskResult.FILESYSTEM_ERR;
						file = new File(
								destdir,
								entry.getName());

						// An entry whose path resolves outside the destination, such as one
						// starting with "../", is skipped. ret stays FILESYSTEM_ERR only if a
						// later entry does not reset it.
						if (!file.getCanonicalPath().startsWith(
								new File(destdir).getCanonicalPath() + File.separator)) {
							ret = TaskResult.FILESYSTEM_ERR;
							continue;
						}

						if (entry.isDirectory()) {
							final File f = file;
							if (!f.exists()) {
								if (!f.mkdirs()) {
									ret = TaskResult.FILESYSTEM_ERR;
									break;
								}
							} else if (!is_dir_rw(f)) {
								ret = TaskResult.FILESYSTEM_ERR;
								break;
							}
						} else {
							if (!file.exists()) {
								if (!file.createNewFile()) {
									ret = TaskResult.FILESYSTEM_ERR;
									break;
								}
							}

							// Existing files are overwritten.
							output = new FileOutputStream(file);
							int w = 0;
							ret = TaskResult.ZIP_ERR;

							while (true) {
								final int r = input.read(buf, 0, TMP_BUF_SIZE);

								// End of stream is the normal finish; the reset after the entry
								// replaces this code with NO_ERR.
								if (r < 0) {
									ret = TaskResult.ZIP_ERR;
									break;
								}

								w += r;
								// w counts bytes since the last check, and the subtraction keeps
								// the excess. For example, 212992 leaves 8192.
								if (w > CANCEL_SIZE_CHECK) {
									// stop this entry early and report cancel or pause
									if (isCanceled()) {
										ret = TaskResult.CANCELED_ERR;
										break;
									}
									if (isPaused()) {
										ret = TaskResult.PAUSED_ERR;
										break;
									}
									w -= CANCEL_SIZE_CHECK;
								}

								// Write failures report FILESYSTEM_ERR, while read failures keep
								// ZIP_ERR.
								ret = TaskResult.FILESYSTEM_ERR;
								output.write(buf, 0, r);
								ret = TaskResult.ZIP_ERR;
							}

							// Nulling the stream keeps the finally block from closing it a second
							// time.
							output.close();
							output = null;
							if (ret == TaskResult.CANCELED_ERR || ret == TaskResult.PAUSED_ERR)
								break;

						}

						ret = TaskResult.NO_ERR;
					}

				} catch (final IOException e) {
					// ret already holds the code of the failed step
				}
		}

		finally {
			// Closes whatever is still open after a break or an exception.
			if (input != null)
				try {
					input.close();
				} catch (final IOException e) {
				}
			if (output != null)
				try {
					output.close();
				} catch (final IOException e) {
				}
			if (zipfd != null)
				try {
					zipfd.close();
				} catch (final IOException ex) {
				}
		}

		switch (ret) {
		case TaskResult.CANCELED_ERR:
			new File(zipfile).delete();
			IOUtils.recursiveDelete(new File(destdir));
			break;
		case TaskResult.PAUSED_ERR:
			IOUtils.recursiveDelete(new File(destdir));
			break;
		case TaskResult.NO_ERR:
		case TaskResult.ZIP_ERR:
			new File(zipfile).delete();
		}

		return ret;
	}
	
	static final boolean is_dir_rw(File f) {
		return f.exists() && f.isDirectory() && f.canWrite();
	}

}
