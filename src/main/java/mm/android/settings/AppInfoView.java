/*
 * Lists the calls AppInfoPresenter makes back into its screen; AppInfoActivity implements each one
 * by updating labels, opening dialogs or starting intents.
 */
package mm.android.settings;

import mm.android.data.Mapinfo;
import mm.android.mvp.ViewModule;

public interface AppInfoView extends ViewModule {
    void showWebsite(String url);

    void showMapInfo(Mapinfo mapinfo);

    void makeCall(String parse);

    void sendEmail(String toString);

    void showLicence(String text);

    void showDetailedInfo(String info);

    void showPrivacyPolicy();

    void showCopyrights(String copyrights);
}
