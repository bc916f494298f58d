/*
 * Display contract for truck settings, extending ViewModule: five setters take a double position
 * for a control, and five matching setters take the value shown as text.
 */
package mm.android.route;

import mm.android.mvp.ViewModule;

public interface TruckSettingsView extends ViewModule {


    void setTotalMassController(double position);
    void setAxleLoadController(double position);
    void setTopSpeed(double position);
    void setWidth(double position );
    void setHeight(double position);

    void setTotalMassValue(String value);
    void setAxleLoadValue(String value);
    void setTopSpeedValue(String value);
    void setWidthValue(String value);
    void setHeightValue(String value);
}
