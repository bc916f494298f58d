/*
 * Supplies AppInfoActivity's data and turns its taps into view calls. It holds one view between
 * attachView and onViewClose. On each resume it builds a Mapinfo from Utils lookups, and it
 * reshapes label text into URIs before calling back. Every public method except attachView,
 * onViewClose and onPause dereferences mView, so those methods must only run while a view is
 * attached.
 */
package mm.android.settings;

import android.content.Context;

import mm.android.data.Mapinfo;
import mm.android.mvp.Presenter;
import mm.android.utils.Utils;

import timber.log.Timber;

public class AppInfoPresenter implements Presenter<AppInfoView> {

    private static final String TAG = Utils.getLogTag(AppInfoPresenter.class);
    private static final int COPYRIGHT_TEXT_ID = 2004;
    private AppInfoView mView;

    public void onWebClick(String webAddress) {
        String fullAddress = "http://" + webAddress;
        mView.showWebsite(fullAddress);
    }

    public void onShowLicenceClick() {
        String licenceText = Utils.getLicenceText();
        Timber.d("onShowLicenceClick: " + licenceText);
        // When the licence text is empty, no dialog is shown at all.
        if (!licenceText.isEmpty()) {
            mView.showLicence(licenceText);
        }

    }

    @Override
    public void onPause() {

    }
    @Override
    public void onResume() {
        mView.showMapInfo(getMapInfo());
        // show copyrights
        String copyrights = Utils.getTextFromPack(COPYRIGHT_TEXT_ID);
        mView.showCopyrights(copyrights);
    }

    private Mapinfo getMapInfo() {
        // The view is cast to Context, so the attached view must also be a Context, as
        // AppInfoActivity is.
        Context context = ((Context) mView);
        String mapVersion = Utils.getSelectedMapName();
        String serialNumber = Utils.getSerial(context);
        String userEmail = Utils.getEmail(context);
        String deviceId = Utils.getHid(context, true);
        // The app version shown on screen is this literal.
        String appVer = "10.23.0";

        return new Mapinfo.Builder()
                .appVersion(appVer)
                .mapVersion(mapVersion)
                .serialNumber(serialNumber)
                .userEmail(userEmail)
                .deviceId(deviceId).build();
    }


    @Override
    public void attachView(AppInfoView view) {
        mView = view;
    }

    @Override
    public void onViewClose() {
        mView = null;
    }

    public void onEmailClick(CharSequence text) {
        mView.sendEmail(text.toString());
    }

    public void onPhoneClick(CharSequence text) {
        // Only spaces are removed; other separators remain, e.g. "12 345-678" becomes
        // "tel:12345-678".
        String phoneNumber = "tel:" + text.toString().replace(" ", "");
        mView.makeCall(phoneNumber);
    }

    public void onShowSecretClick() {
        // GetDetailedAppInfo is a native method. If its library is not loaded, the call throws
        // UnsatisfiedLinkError, which is logged, and no dialog appears.
        try {
            String info = GetDetailedAppInfo();
            mView.showDetailedInfo(info);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "onShowSecretClick: ");
        }
    }

    public void onShowPrivacyPolicyClick() {
        mView.showPrivacyPolicy();
    }

    private native String GetDetailedAppInfo();
}
