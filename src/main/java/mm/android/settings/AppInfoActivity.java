/*
 * Shows app, map, user and device details plus contact links, and acts as the view half of a
 * presenter pair. onCreate binds the layout views and attaches a new AppInfoPresenter. onResume
 * asks that presenter to push data back through showMapInfo and showCopyrights. Taps on the bound
 * views go to the presenter, which calls back into the show, send and call methods here to start
 * intents or open dialogs. onDestroy detaches the presenter and sets the field to null.
 */
package mm.android.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import mm.android.data.Mapinfo;
import mm.android.utils.CustomToolbarActivity;
import mm.android.views.MapaMapAlertDialog;

public class AppInfoActivity extends CustomToolbarActivity implements AppInfoView {

    private AppInfoPresenter presenter;

    TextView serialLabel;

    TextView appVersionLabel;

    TextView mapSerialLabel;

    TextView userLabel;

    TextView deviceIDLabel;

    TextView copyrightsLabel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.mapinfo_activity);
        super.onCreate(savedInstanceState);
        // ButterKnife.bind runs AppInfoActivity$$ViewBinder, which fills the label fields and
        // click listeners; it follows setContentView so that the ids can be found.
        ButterKnife.bind(this);
        // The presenter is created per activity instance and gets this activity as its view before
        // any later lifecycle callback reaches it.
        presenter = new AppInfoPresenter();
        presenter.attachView(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume, not only on creation, so values changed elsewhere show
        // when the user returns.
        presenter.onResume();
    }

    @Override
    public void showWebsite(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void showMapInfo(Mapinfo mapinfo) {
        appVersionLabel.setText(mapinfo.getAppVersion());
        String serial = mapinfo.getSerialNumber();
        // An empty serial is replaced with the map_no_serial text so that the label does not
        // appear blank.
        if (serial.isEmpty()) {
            serial = getResources().getText(R.string.map_no_serial).toString();
        }
        serialLabel.setText(serial);
        mapSerialLabel.setText(mapinfo.getMapVersion());
        userLabel.setText(mapinfo.getUserEmail());
        deviceIDLabel.setText(mapinfo.getDeviceId());
    }

    @Override
    public void makeCall(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The presenter has already
        // built a "tel:" URI with spaces removed, e.g. "12 345" becomes "tel:12345".
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        startActivity(phoneIntent);
    }

    @Override
    public void sendEmail(String emailAddress) {
        // The subject is URI-encoded so that spaces and other characters in the localized string
        // survive in the mailto query; a mailto URI with ACTION_SENDTO targets email apps.
        Uri uri = Uri.parse("mailto:" + emailAddress
                + "?subject=" + Uri.encode(getString(R.string.contact_from_mm_app)));
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            // If no activity can take the intent, the ActivityNotFoundException is caught and a
            // toast is shown instead of crashing.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email_client)));
        } catch (ActivityNotFoundException ex) {
            // No email app installed
            Toast.makeText(this, R.string.missing_email_client, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLicence(String licence) {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(AppInfoActivity.this,
                getText(R.string.licence_dialog_label).toString(),
                licence,
                true
        );
        // The OK button's listener is empty, so the only effect of pressing it is whatever the
        // dialog class does itself on a button press.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.ans_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // The second button opens the licence URL stored in resources, in a browser, through
        // showWebsite.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.show_other_licence), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWebsite(getText(R.string.appache_licence_url).toString());
            }
        });
        dialog.show();
    }


    @Override
    public void showDetailedInfo(String text) {
        // This dialog has no title; it is reached by a long press on the map version label.
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(AppInfoActivity.this,
                "",
                text,
                true
        );
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.ans_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        dialog.show();
    }

    @Override
    public void showPrivacyPolicy() {
        showWebsite(getString(R.string.privacy_policy_url));
    }

    @Override
    public void showCopyrights(String copyrights) {
        copyrightsLabel.setText(copyrights);
    }

    public void onWebClick(TextView label) {
        // The label's displayed text is the address; the presenter adds the scheme.
        presenter.onWebClick((String) label.getText());
    }

    public void onEmailClick(TextView label) {
        presenter.onEmailClick(label.getText());
    }

    public void onPhoneClick(TextView label) {
        presenter.onPhoneClick(label.getText());
    }

    public void onShowLicenceClick() {
        presenter.onShowLicenceClick();
    }

    public void onPrivacyPolicyBtnClick() {
        presenter.onShowPrivacyPolicyClick();
    }

    public boolean onShowSecretClick() {
        presenter.onShowSecretClick();
        // Returning true marks the long press as consumed, so Android does not also treat the
        // release as a click.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first; then the presenter drops its view reference and the field is
        // set to null.
        presenter.onViewClose();
        presenter = null;
    }

}
