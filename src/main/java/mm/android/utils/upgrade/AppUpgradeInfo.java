package mm.android.utils.upgrade;

/**
 * What AppUpgradeCheckerTask found on the store page: the published version, the description of
 * its changes (set only when that version is newer than the installed one) and the page URL.
 * Every field starts empty, never null, so an unfinished check reads as "no upgrade".
 */
public class AppUpgradeInfo {

    private String version = "";
    private String description = "";
    private String url = "";

    public String getVersion() {
        return version;
    }

    /**
     * Null is stored as an empty string, so the getters never return null and callers can test
     * isEmpty() alone. The other two setters do the same.
     */
    public void setVersion(String version) {
        this.version = version != null ? version : "";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
    }
}
