/*
 * Holds a progress percentage and shows it on an optional progress bar and text view. Every entry
 * point is synchronized, so concurrent calls to setUI and setValue don't interleave.
 */
package mm.android.logic;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class DownloaderUIHelper {

    private int value = 0;

    ProgressBar pb = null;
    TextView tv = null;

    public synchronized void setUI(ProgressBar pb, TextView tv) {
        this.pb = pb;
        this.tv = tv;
        updateUI();
    }

    public synchronized int getValue() {
        return value;
    }

    public synchronized void setValue(int new_val) {
        value = new_val;
        updateUI();
    }

    /**
     * Skips any view that is null; the text shows, for example, 42%.
     */
    private void updateUI() {
        if (pb != null)
            pb.setProgress(value);
        if (tv != null)
            tv.setText(String.format(Locale.getDefault(), "%d%%", value));
    }
}
