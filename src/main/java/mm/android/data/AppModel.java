package mm.android.data;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * One launchable app in the app picker: its label, package name and launcher icon. Sorted by
 * label, ignoring case, then by package name.
 */
public class AppModel implements Comparable<AppModel> {

    private final String name;
    private final String packageName;
    private final Drawable icon;

    public AppModel(String name, String packageName, Drawable icon) {
        this.name = name != null ? name : "";
        this.packageName = packageName != null ? packageName : "";
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(@NonNull AppModel other) {
        int result = name.compareToIgnoreCase(other.name);
        if (result == 0) {
            result = packageName.compareTo(other.packageName);
        }
        return result;
    }
}
