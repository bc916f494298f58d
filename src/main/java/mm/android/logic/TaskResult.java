/*
 * Integer result codes for installer tasks, stored with InstallerTaskset.setResult(); 0 means no
 * error.
 */
package mm.android.logic;

public class TaskResult {

    public static final int NO_ERR = 0;
    public static final int NETWORK_ERR = 1;
    public static final int FILESYSTEM_ERR = 2;
    public static final int PARAMETER_ERR = 3;
    public static final int CANCELED_ERR = 4;
    public static final int PAUSED_ERR = 5;
    public static final int ZIP_ERR = 6;

}
