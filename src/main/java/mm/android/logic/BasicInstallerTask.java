/*
 * Base for the steps of a map-area install: download, unzip and remove. Each subclass implements
 * run and returns a TaskResult code. The owner may attach a progress listener and shared
 * AtomicBoolean flags, which subclasses poll through isCanceled and isPaused to stop early from
 * another thread.
 */
package mm.android.logic;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicInstallerTask {

	/**
	 * Block size for the download copy loop.
	 */
	protected static final int DL_TEMP_BUF_SIZE = 4096;

	private InstallTaskProgressListener progress = null;
	private boolean indeterminate;
	private final MapAreaInfo refArea;
	/**
	 * The cancel and pause flags are null until the owner sets them, and a null flag reads as
	 * false.
	 */
	private AtomicBoolean cflag;
	private AtomicBoolean pflag;
	
	public BasicInstallerTask(
			MapAreaInfo refArea,
			boolean indetermiante) {

		this.indeterminate = indetermiante;
		this.cflag = null;
		this.pflag = null;
		this.refArea = refArea;
	}
	
	public abstract int run();
	
	public final boolean getIndeterminate() {
		return indeterminate;
	}
	
	public final MapAreaInfo getRefArea() {
		return refArea;
	}
	
	public void setProgressListener(InstallTaskProgressListener listener) {
		progress = listener;
	}
	
	/**
	 * Progress is a percentage from 0 to 100, and nothing happens when no listener is set.
	 */
	protected void emitProgress(int progression_level) {
		if (progress != null)
			progress.onProgress(progression_level);
	}
	
	protected boolean isCanceled() {
		return cflag != null ? cflag.get() : false;
	}
	
	protected boolean isPaused() {
		return pflag != null ? pflag.get() : false;
	}
	
	public void setCancelMonitor(AtomicBoolean cflag) {
		this.cflag = cflag;
	}
	
	public void setPauseMonitor(AtomicBoolean pflag) {
		this.pflag = pflag;
	}

}
