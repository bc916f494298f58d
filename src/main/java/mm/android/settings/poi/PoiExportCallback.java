/*
 * Single-method callback that receives an integer result code and a file path.
 */
package mm.android.settings.poi;

public interface PoiExportCallback
{
    void onExportResult(int resultCode, String filePath);
}
