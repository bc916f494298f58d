/*
 * Callback through which an install task reports its progress percentage.
 */
package mm.android.logic;

public interface InstallTaskProgressListener {
    public void onProgress(int perc);
}
