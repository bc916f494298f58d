/*
 * Deletes a file or directory tree and treats a missing path as success.
 */
package mm.android.logic;

import java.io.File;

import mm.android.utils.IOUtils;

public class BasicRemoveTask extends BasicInstallerTask {

	private final String filepath;
	
	BasicRemoveTask(MapAreaInfo refArea, String filepath) {
		// Passes true for indeterminate because this task never emits progress.
		super(refArea, true);
		this.filepath = filepath;
	}

	@Override
	public int run() {
		File target = new File(filepath);
		boolean removed = !target.exists() ? true : IOUtils.recursiveDelete(target);
		return (removed ? TaskResult.NO_ERR : TaskResult.FILESYSTEM_ERR);
	}
}
