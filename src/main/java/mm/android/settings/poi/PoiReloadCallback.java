/*
 * Single-method callback that receives a data version string through onPoiLoaded.
 */
package mm.android.settings.poi;

public interface PoiReloadCallback
{
    void onPoiLoaded(String dataVersion);
}
