/*
 * Shows the license offers for one map serial, sells them through the Play Billing library, and
 * registers each purchase with the Draco service to receive a license. onCreate connects the
 * BillingClient and, unless a stored purchase still waits to be synced, asks DracoHelper for
 * offers; loadOffers then queries Play for SKU details and lists only the products both sides
 * know. A chosen item starts the billing flow, and purchasesUpdatedListener hands each purchase to
 * handlePurchase, which saves it in shared preferences before SyncPurchaseInDraco so a failed sync
 * can be repeated later through retryPurchase. postPurchase consumes the purchase and, when Draco
 * accepts it, clears the saved copy and either stores the license or checks map upgrades through
 * postPris. Every RxJava call runs on the io scheduler, delivers on the main thread and is kept in
 * disposables, which onDestroy disposes.
 */
package mm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.brimedor.mapamap.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mm.android.billing.BillingHelper;
import mm.android.helper.Conf;
import mm.android.helper.InAppModel;
import mm.android.helper.draco.Draco;
import mm.android.helper.draco.DracoHelper;
import mm.android.helper.draco.DracoOffer;
import mm.android.helper.draco.DracoOfferResponse;
import mm.android.helper.draco.DracoPrisResponseData;
import mm.android.helper.draco.DracoPurchaseUnlockResponse;
import mm.android.helper.draco.DracoResponse;
import mm.android.logic.InstalledMapsetInfo;
import mm.android.logic.MapsetInfo;
import mm.android.mapview.MapaMapActivity;
import mm.android.utils.Constants;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.IOUtils;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;

import org.json.JSONException;

import timber.log.Timber;

public class OfferActivity extends CustomToolbarActivity {
    public static final int REQUEST_CODE = 102;

    /**
     * Flag put in arg1 of the OK button's UPDATE message; CustomHandler opens the map manager only
     * when arg1 equals it.
     */
    private static final int START_MAP_MANAGER = 1;

    /**
     * Message code for both buttons of the update dialog; it lacks the 0x1000 bit, so
     * CustomHandler treats it as a local message and not as a Draco service type.
     */
    private static final int UPDATE = 9;
    /**
     * Last Draco offer response kept by loadOffers; getInAppQueryParams, selectAvailableProducts,
     * verifyLicense and updateProductView all read it, so they must run after loadOffers has set
     * it.
     */
    private DracoOfferResponse offers = null;
    private BillingClient billingClient = null;
    public Menu menuOptions;

    private Context mContext;
    private CustomHandler PurchHandler;
    /**
     * License bytes from an accepted purchase; stored at once in download mode, or by postPris
     * after the upgrade check finds nothing to update.
     */
    private byte[] mLicence;
    /**
     * License expiry in epoch milliseconds parsed from offers.lastkey; -1 marks an unparsable
     * value and 0 gets its own text in genLicenseTime.
     */
    private long mLicExpDate;
    /**
     * Serial for which offers are fetched and orders cancelled: the "selected_map" extra when
     * present, else the device serial.
     */
    private String mSerial;
    private LinearLayout externpayView;
    private SharedPreferences mSharedPrefs;
    /**
     * Serialized mapset passed by the caller; null means download mode, where the license is
     * stored directly instead of checking map upgrades.
     */
    private String mapsetInfo;
    /**
     * Built by checkMapUpgrades and read by isUpdateNeeded, so postPris may only run on a response
     * that checkMapUpgrades requested.
     */
    private InstalledMapsetInfo mMapsetList;
    /**
     * Upgrade data kept by isUpdateNeeded so loadMapManager can hand it to the map manager.
     */
    private DracoPrisResponseData updateResponse;
    /**
     * One day in milliseconds (86,400,000), used to turn the time left on a license into whole
     * days.
     */
    private final long DAY = 24 * 60 * 60 * 1000; //  24H
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Offer chosen in launchBillingFlow; handlePurchase takes the Draco offer type from it, and
     * returnActivityResult clears it.
     */
    private InAppModel selectedInApp;
    /**
     * Purchase being synced with Draco, set by handlePurchase or rebuilt from preferences by
     * retryPurchase; postPurchase consumes it.
     */
    private Purchase mCurrentPurchaseInfo;

    /**
     * Called by the Play Billing library when a billing flow ends; only an OK code with a non-null
     * list goes on to sync, while a cancel or an error is only logged and the offer list stays on
     * screen.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        Timber.d("onPurchasedUpdated: purchase successfull ");
                        // purchase success
                        for (Purchase purchase : purchases) {
                            // Every purchase in the batch is synced with the same selectedInApp
                            // offer type.
                            handlePurchase(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Timber.d("onPurchasedUpdated: user cancelled ");

                    } else {
                        // error while purching
                        Timber.d("onPurchasedUpdated: error " + billingResult.getResponseCode());
                    }
                }
            };


    /**
     * The inflater for updating the layouts
     */
    private LayoutInflater inflater;
    /**
     * Image of the most recently inflated info view; setOfferInfoView replaces it each time,
     * startLoaderTimer tints and spins it, stopLoaderTimer stops the spin.
     */
    private ImageView offerViewImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.offer_view);
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Needs the content view already set, since it looks up the external payment views by id.
        initLayout();

        mContext = this;

        mSharedPrefs = getSharedPreferences("MapaMap", MODE_PRIVATE);
        // Handler used for the update dialog's buttons; it holds this activity only weakly.
        PurchHandler = new CustomHandler(this);

        // get mapset info
        mapsetInfo = getIntent().getStringExtra(Constants.MAPSET_INFO);

        // get serial
        String serial = getIntent().getStringExtra("selected_map");
        // A missing or empty "selected_map" extra falls back to the device serial.
        mSerial = TextUtils.isEmpty(serial) ? Utils.getSerial(this) : serial;

        // connectivity need to be checked
        if (Utils.isConnected(this)) {

            // The client is built only when a connection exists; offline, billingClient stays null
            // and only the no-connection view is shown, so no later billing call is reached.
            billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A setup result other than OK leaves the screen as it is; the UI change is
                    // posted with runOnUiThread because this callback need not run on the main
                    // thread.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        // check if the lastpurchase is synced or not
                        if (isLastPurchaseSynced()) {
                            generateOffers();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setOfferRetryView();
                                }
                            });
                        }
                    }
                }
                // Disconnection is ignored; later calls check isReady before using the client.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        } else
            setOfferNoInetConn();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is kept so other code can reach the options after creation.
        this.menuOptions = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles Draco's answer to the available-maps query sent after a successful purchase. Status
     * 0 with an upgradable map either shows the update dialog, when the caller is MapaMapActivity,
     * or returns the upgrade data to the caller; status 0 without one stores the license and
     * reports success. Status 2 shows a failure alert that closes the activity, and any other
     * status leaves the screen unchanged.
     */
    private void postPris(final DracoPrisResponseData response) {
        Timber.d("postPris");
        Timber.d("ret code: " + response.getStatus());
        switch (response.getStatus()) {
            case 0:
                if (isUpdateNeeded(response)) {
                    if (MapaMapActivity.class.getName().equals(getCallerClass())) {
                        // proposes to update the maps
                        showUpdateDialog();
                    } else {
                        // returns to the caller Activity to let update the maps
                        Intent data = new Intent();
                        data.putExtra("mapset_update_info" , response);
                        returnActivityResult(Activity.RESULT_OK, data);
                    }
                } else {
                    // upgrade success --> write licence
                    IOUtils.storeLic(mLicence);
                    showAlert(R.string.purchase_success_msg);
                }
                break;
            case 2:
                showAlert(R.string.offer_prispurchase_return03);
                break;
            default:
                break;
        }
    }

    /**
     * Shows update maps dialog
     */
    private void showUpdateDialog() {

            final MapaMapAlertDialog mapamapAlertDialog = new MapaMapAlertDialog(this, R.string.update_msg, false);

            // Both buttons post UPDATE to PurchHandler; only OK gets START_MAP_MANAGER, so No
            // returns RESULT_CANCELED, while OK opens the map manager when the caller is
            // MapaMapActivity, which is the only case that calls this method.
            Message addMsg = Message.obtain(PurchHandler, UPDATE);
            if (MapaMapActivity.class.getName().equals(getCallerClass())) {
                addMsg.arg1 = START_MAP_MANAGER;
            }

            Message cancelMsg = Message.obtain(PurchHandler, UPDATE);
            mapamapAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ans_no), cancelMsg);
            mapamapAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ans_ok), addMsg);

            mapamapAlertDialog.show();
    }

    /**
     * Create a list of the available updates
     *
     * @param response list of maps with upgrade informations
     * @return true if at least one map can be upgraded, otherwise false
     */
    private boolean isUpdateNeeded(final DracoPrisResponseData response) {
        // get the list of updatable maps
        mMapsetList.setUpgradeInfo(response.map);
        // Stops at the first upgradable serial; updateResponse is stored only when such a serial
        // is found.
        for (String serial : response.map.keySet()) {
            if (mMapsetList.findBySerial(serial).canUpgrade()) {
                updateResponse = response; // store for later use
                return true;
            }
        }
        return false;
    }

    /**
     * Asks Draco for the offers of mSerial and passes the answer to postOffer on the main thread;
     * called from onCreate and again after an order is cancelled. An empty serial shows an alert
     * whose dismissal finishes with RESULT_CANCELED.
     */
    private void generateOffers() {
        if (!TextUtils.isEmpty(mSerial)) {
            Disposable disposable = DracoHelper.getOffers(mSerial)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DracoOfferResponse>() {
                        @Override
                        public void accept(DracoOfferResponse offer) throws Exception {
                            postOffer(offer);
                        }
                    });
            disposables.add(disposable);
        } else {
            showAlert(R.string.serial_missing);
        }
    }

    private void postOffer(DracoOfferResponse off) {
        Timber.d("gotOffer");
        if (off != null) {
            Timber.d("lictime: " + off.licensetime + "\n" + "productcode: " + off.productcode
                    + "\nserial: " + off.serial + "\n" + off.serial);
            Timber.d("ret code: " + off.getStatus());
            // Statuses 0 and 101 both load the offers; 19 shows the reject view for the returned
            // order id; any other status shows a generic alert that closes the activity.
            switch (off.getStatus()) {
                case 0:
                case 101:
                    loadOffers(off);
                    break;
                case 19:
                    setOfferRejectView(off.orderId);
                    break;
                default:
                    showAlert(R.string.draco_generic_error);
                    break;
            }
        } else {
            Timber.d("null response");
            showAlert(R.string.draco_generic_error);
        }
    }

    // processing offers
    private void loadOffers(DracoOfferResponse off) {

        // Stored first because verifyLicense, updateProductView and the SKU query all read offers.
        offers = off;

        verifyLicense();

        updateProductView();

        // The spinner stays until showAvailableOffers or setNoOffersAvailable replaces it; if the
        // billing client is not ready, no query runs and the spinner stays.
        startLoaderTimer();

        if (billingClient.isReady()) {


            SkuDetailsParams params = getInAppQueryParams();

            Disposable subscription = Single.create(BillingHelper.getSkuDetailsQuerySubscriber(billingClient, params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SkuDetails>>() {
                        @Override
                        public void accept(List<SkuDetails> skuDetails) throws Exception {
                            // Play returns only SKUs it knows, and these are then matched against
                            // the Draco offers.
                            ArrayList<InAppModel> availableOffers = selectAvailableProducts(skuDetails);
                            showAvailableOffers(availableOffers);
                            externpayView.setVisibility(View.VISIBLE);
                        }
                    });

            disposables.add(subscription);
        }
    }

    /**
     * Pairs each SKU returned by Play with the first Draco offer whose product code equals it,
     * keeping Play's order; SKUs without a Draco offer are dropped. For example, Draco offers A
     * and B with Play returning only B give a single model for B.
     */
    private ArrayList<InAppModel> selectAvailableProducts(List<SkuDetails> skuDetails) {
        ArrayList<InAppModel> result = new ArrayList<>();
        for (SkuDetails skuDetail : skuDetails) {
            Timber.d("selectAvailableProducts sku  " + skuDetail);
            for (DracoOffer offer : offers.offers) {
                if (offer.productCode.equals(skuDetail.getSku())) {
                    Timber.d("associated draco offer " + offer);
                    result.add(new InAppModel(offer, skuDetail));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Queries every Draco product code as an in-app product.
     */
    private SkuDetailsParams getInAppQueryParams() {
        List<String> skuList = new ArrayList<>();
        for (DracoOffer offer : offers.offers) {
            skuList.add(offer.productCode);
        }

         return  SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
    }

    /**
     * Initializes class properties
     */
    private void initLayout() {
        // This container is shown with the offer list and hidden by the reject, no-connection and
        // no-offer views.
        externpayView = (LinearLayout) findViewById(R.id.__extern_pay);

        Button externpayButton = (Button) findViewById(R.id.extern_pay);
        externpayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                externalPayment();
            }
        });
    }

    /**
     * Parses the license expiry time stamp, -1 if it is invalid
     */
    private void verifyLicense() {
        try {
            // For example, lastkey "0" gives 0 (its own text), while "abc" or null throws
            // NumberFormatException and gives -1.
            mLicExpDate = Long.parseLong(offers.lastkey);
        } catch (NumberFormatException e) {
            Timber.e(e, "exception caught when parsing the time stamp");
            mLicExpDate = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("OfferActivity onDestroy()");


        // The connection is ended only when ready, and the disposables are disposed so no Draco or
        // SKU result reaches this destroyed activity.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        disposables.dispose();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("onActivityResult: " + requestCode + " " + resultCode);
        // 103 is the request code used by loadMapManager; its result is passed to this activity's
        // caller unchanged, and other codes are ignored.
        switch (requestCode) {
            case 103:
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Last purchase has been processed by Draco
     * @return true if no purchase is pending
     */
    private boolean isLastPurchaseSynced() {
        // A non-empty "purchase_info" means a purchase is saved but not yet accepted by Draco;
        // clearOffer writes "" so this returns true again.
        return TextUtils.isEmpty(mSharedPrefs.getString("purchase_info", ""));
    }

    /**
     * Saves the purchase before the network sync, so a failed or interrupted sync leaves the data
     * retryPurchase needs; relies on selectedInApp set by launchBillingFlow.
     */
    public void handlePurchase(Purchase purchase) {
        mCurrentPurchaseInfo = purchase;
        storeOffer(selectedInApp, purchase);
        SyncPurchaseInDraco(purchase.getOriginalJson(), purchase.getSignature(), Integer.toString(selectedInApp.mDracoOffer.offerType));
    }

    private void externalPayment() {
        // The payment address comes from a string resource and is opened with ACTION_VIEW in
        // whichever app handles it.
        String paymentOrder = getResources().getString(R.string.offer_external_painment);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(paymentOrder));
        startActivity(i);
    }

    private void updateProductView() {
        // Does nothing until loadOffers has stored an offer response.
        if (offers == null) return;

        getResources();

        TextView serialTxt = (TextView) findViewById(R.id.offer_serial);
        serialTxt.setText(offers.serial);

        TextView productTxt = (TextView) findViewById(R.id.offer_map);
        productTxt.setText(offers.productcode);

        TextView licenseTxt = (TextView) findViewById(R.id.offer_license);
        // genLicenseTime depends on mLicExpDate, which verifyLicense sets just before this call.
        licenseTxt.setText(genLicenseTime());

        LinearLayout offerLayoutData = (LinearLayout) findViewById(R.id.__offer_data);
        offerLayoutData.setVisibility(View.VISIBLE);
    }

    /**
     * Displays an image, a text message and a button
     *
     * @param image       image resource
     * @param text        text resource
     * @param btnText     button text resource
     * @param buttonClick button click listener
     */
    private void setOfferInfoView(final int image, final int text, final int btnText, View.OnClickListener buttonClick) {
        // Replaces whatever info_layout holds with one message view; an image of -1 hides the
        // image and a null listener hides the button, in which case btnText is not read.
        View v = inflater.inflate(R.layout.offer_info, null);

        offerViewImg = (ImageView) v.findViewById(R.id.imageView);
        // image section
        if (image != -1) {
            offerViewImg.setImageResource(image);
            offerViewImg.setVisibility(View.VISIBLE);
        } else
            offerViewImg.setVisibility(View.GONE);

        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setText(text);

        // button section
        Button btnCancel = (Button) v.findViewById(R.id.button);
        if (buttonClick != null) {
            btnCancel.setOnClickListener(buttonClick);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(getResources().getString(btnText));
        } else
            btnCancel.setVisibility(View.GONE);

        LinearLayout placeForLayout = (LinearLayout) findViewById(R.id.info_layout);
        placeForLayout.removeAllViews();
        placeForLayout.addView(v);
    }

    /**
     * Shows the rejected order view with a button to cancel the order
     *
     * @param orderId order to cancel
     */
    private void setOfferRejectView(final String orderId) {
        Timber.d("setOfferRejectView " + orderId);
        // No image; the button cancels the rejected order, and external payment is hidden
        // meanwhile.
        setOfferInfoView(-1, R.string.offer_warning04, R.string.offer_btn02, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPurchase(orderId);
            }
        });
        externpayView.setVisibility(View.GONE);
    }

    /**
     * cancels purchase order
     * @param externOrderId order to cancel
     */
    private void cancelPurchase(final String externOrderId) {

        // Sends the cancellation for mSerial and the given order id, and handles the answer in
        // postCancel on the main thread.
        Disposable disposable = DracoHelper.cancelPurchase(mSerial, externOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DracoResponse>() {
                    @Override
                    public void accept(DracoResponse dracoResponse) throws Exception {
                        postCancel(dracoResponse);
                    }
                });

        disposables.add(disposable);
    }

    private void postCancel(DracoResponse response) {
        Timber.d("postCancel");
        if (response != null) {
            Timber.d("ret code: " + response.getStatus());
            // Statuses 31 and 0 both reload the offers for the serial; any other status or a null
            // response shows an alert that closes the activity.
            switch (response.getStatus()) {
                case 31:
                case 0:
                    generateOffers();
                    break;
                default:
                    showAlert(R.string.draco_generic_error);
                    break;
            }
        } else {
            showAlert(R.string.draco_generic_error);
        }
    }

    /**
     * reprises to offer's selection
     */
    private void setOfferRetryView() {
        // The spinner may still be running from startLoaderTimer, so it is stopped before the view
        // is replaced.
        stopLoaderTimer();
        setOfferInfoView(-1, R.string.offer_prispurchase_return03, R.string.offer_btn06, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPurchase();
            }
        });
    }

    /**
     * Rebuilds the saved purchase from its stored JSON and signature and sends it to Draco again
     * with the saved offer type; if the JSON cannot be parsed, the error is logged and the retry
     * view stays.
     */
    public void retryPurchase() {

        // previous purchase was not synced, a retry can be performed
        boolean success = false;
        // retrieve previous purchase informations
        String offerType = mSharedPrefs.getString("draco_type_offer", "");
        String purchaseInfo = mSharedPrefs.getString("purchase_info", "");
        String purchaseSignature = mSharedPrefs.getString("purchase_signature", "");
        try {
            mCurrentPurchaseInfo =  new Purchase(purchaseInfo, purchaseSignature);
            success = true;
        } catch (JSONException e) {
            Timber.e(e, "exception during retrieving purchase info :");
        }
        if (success) {
            SyncPurchaseInDraco(purchaseInfo, purchaseSignature, offerType);
        }
    }

    private void showAvailableOffers(ArrayList<InAppModel> offerModels) {
        // An empty match list shows the no-offer view instead of an empty list.
        if (offerModels.isEmpty()) {
            setNoOffersAvailable();
            return;
        }

        View offerListView = inflater.inflate(R.layout.offer_list, null);

        stopLoaderTimer();

        ListView listofOffersView = (ListView) offerListView.findViewById(R.id.listOfferView);
        // Adapt list elements to screen
        InAppAdapter adapter = new InAppAdapter(this, offerModels, new InAppAdapter.Listener() {
            @Override
            public void onItemAction(InAppModel selectedOffer) {
                launchBillingFlow(selectedOffer);
            }
        });
        listofOffersView.setAdapter(adapter);
        // Sizes the list to all of its rows, so the list itself never needs to scroll.
        setListViewHeightBasedOnChildren(listofOffersView);

        LinearLayout placeForLayout = (LinearLayout) findViewById(R.id.info_layout);
        placeForLayout.removeAllViews();
        placeForLayout.addView(offerListView);
        externpayView.setVisibility(View.VISIBLE);
    }

    private void launchBillingFlow(InAppModel selectedOffer) {
        Timber.d("launchBillingFlow " + selectedOffer);
        // Stored before the ready check, so handlePurchase can read the offer type once Play
        // reports the purchase.
        selectedInApp = selectedOffer;
        if(billingClient.isReady()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(selectedOffer.mSkuDetails)
                    .build();

            BillingResult result = billingClient.launchBillingFlow(this, flowParams);
            Timber.d("launchBillingFlow, response code " + result.getResponseCode());
        }
    }

    /**
     * no internet connection
     */
    private void setOfferNoInetConn() {
        // No button and no external payment, since neither Draco nor Play can be reached.
        setOfferInfoView(R.drawable.ic_no_net, R.string.offer_warning02, -1, null);
        externpayView.setVisibility(View.GONE);
    }

    /**
     * no matching offer
     */
    private void setNoOffersAvailable() {
        // Stops the spinner that loadOffers started, then shows the no-offer message without a
        // button.
        stopLoaderTimer();
        setOfferInfoView(R.drawable.offers_absence, R.string.offer_warning03, -1, null);
        externpayView.setVisibility(View.GONE);
    }

    /**
     * Generate a license time
     *
     * @return License time as a char string
     */
    private String genLicenseTime() {
        // -1 (unparsable expiry) and 0 each map to a fixed text; any other value gives the expiry
        // date and the days left.
        String licinfo = null;

        Timber.d("lastkey: " + mLicExpDate);

        if (mLicExpDate == -1) {
            licinfo =
                    getResources().getString(R.string.offer_draco_license04);

        } else if (mLicExpDate == 0) {
            licinfo =
                    getResources().getString(R.string.offer_draco_license05);
        } else {
            int left;

            // Division truncates toward zero before adding one: an expiry 2.5 days ahead gives 2 +
            // 1 = 3, while one expired 1.5 days ago gives -1 + 1 = 0.
            left = (int) ((mLicExpDate - System.currentTimeMillis()) / DAY) + 1; // by default DAY == 24h !

            // expiry date formatted as "dd-MM-yyyy"
            Date now = new Date(mLicExpDate);
            // Formats the expiry in the default time zone; the plural form is picked by left, with
            // the date and left as format arguments.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String todayAsString = sdf.format(now);

            // add the days left
            licinfo =
                    String.format(
                            getResources().getQuantityString(R.plurals.offer_draco_license02, left, todayAsString, left)
                    );

        }

        return licinfo;
    }

    /**
     * starts an animation
     */
    private void startLoaderTimer() {
        // Shows the hourglass message, tints its image orange with SRC_IN and starts the rotation
        // loaded from rotate_anim.
        setOfferInfoView(R.drawable.hourglass_01, R.string.offer_warning01, -1, null);
        if (offerViewImg != null) {
            final PorterDuffColorFilter filter = new PorterDuffColorFilter(
                    getResources().getColor(R.color.mapamap_orange), PorterDuff.Mode.SRC_IN);
            offerViewImg.getDrawable().setColorFilter(filter);

            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
            offerViewImg.startAnimation(rotation);
        }
    }

    /**
     * Stops an animation
     */
    private void stopLoaderTimer() {
        if (offerViewImg != null)
            offerViewImg.clearAnimation();
    }

    // inApp code
    private void SyncPurchaseInDraco(String purchaseInfo, String purchaseSignature, String dracoOffer) {

        // Sends the purchase JSON, its signature and the Draco offer type, and handles the answer
        // in postPurchase on the main thread.
        Disposable disposable = DracoHelper.purchaseOffer(purchaseInfo , purchaseSignature, dracoOffer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DracoPurchaseUnlockResponse>() {
                    @Override
                    public void accept(DracoPurchaseUnlockResponse dracoResponse) throws Exception {
                        postPurchase(dracoResponse);
                    }
                });

        disposables.add(disposable);
    }

    private void storeOffer(InAppModel offer, Purchase purchase) {
        // Saves the offer type, the purchase JSON and its signature under the keys that
        // retryPurchase reads back.
        writeToSharedPref(Integer.toString(offer.mDracoOffer.offerType), purchase.getOriginalJson(), purchase.getSignature());
    }

    private void writeToSharedPref(String dracoOfferType, String purchaseInfo, String purchaseInfoSig) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString("draco_type_offer", dracoOfferType);
        editor.putString("purchase_info", purchaseInfo);
        editor.putString("purchase_signature", purchaseInfoSig);
        // commit writes synchronously, so the data is on disk before the sync request starts.
        editor.commit();
    }

    private void clearOffer() {
        // Empty values make isLastPurchaseSynced return true again.
        writeToSharedPref("", "", "");
    }

    private void postPurchase(DracoPurchaseUnlockResponse dracoResponse) {

        // Consumption runs before the response is checked, so it happens whatever Draco answers;
        // the saved preferences are cleared only on status 0, keeping the retry data after a
        // failure.
        if (canBeConsumed(mCurrentPurchaseInfo)) {
            consumePurchase(mCurrentPurchaseInfo);
        }

         if (dracoResponse != null) {
            switch (dracoResponse.getStatus()) {
                case 0: {
                    clearOffer();
                    mLicence = dracoResponse.lic;

                    // Without mapset info, the license is stored here and the success alert
                    // returns RESULT_OK; with it, storage waits for postPris.
                    if(mapsetInfo == null) {
                        // download mode --> licence install
                        IOUtils.storeLic(mLicence);
                        showAlert(R.string.purchase_success_msg, Activity.RESULT_OK);
                    } else {
                        // checks if there is a license update to be proposed
                        checkMapUpgrades();
                    }

                    break;
                }
                default:
                    // Any non-zero status or a null response shows an alert whose dismissal
                    // finishes with RESULT_CANCELED.
                    showAlert(R.string.offer_prispurchase_return03);
                    break;
            }

        } else {
            Timber.d("null response from licence verification server");
            showAlert(R.string.offer_prispurchase_return03);
        }
    }

    private void consumePurchase(Purchase purchase) {
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() ==   BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                }
            }
        };
        // Consuming by purchase token lets the same in-app product be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    // checks whether the purchase may be consumed
    private boolean canBeConsumed(Purchase mCurrentPurchaseInfo) {
        boolean result = false;
        String orderId = mCurrentPurchaseInfo.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            // test orderId prefix
            result = !orderId.startsWith("com.brimedor.mapamap.lt");
        }
        return result;
    }

    private void checkMapUpgrades() {
        File mapFile = new File(Conf.getMapComponentPath());
        // mMapsetList must exist before postPris, which reads it through isUpdateNeeded.
        mMapsetList = InstalledMapsetInfo.fromString(mapsetInfo, mapFile);

        List<String> mapList = new ArrayList<String>();
        for (MapsetInfo map : mMapsetList.getList()) {
            String serial = map.getSerial();
            // Only maps with a serial that are not already upgradable are sent; for maps s1
            // (upgradable) and s2, only s2 is queried.
            if (!TextUtils.isEmpty(serial) && !map.canUpgrade()) mapList.add(serial);
        }
        Disposable disposable = DracoHelper.getAvailableMaps(mapList.toArray(new String[mapList.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DracoPrisResponseData>() {
                               @Override
                               public void accept(DracoPrisResponseData response) throws Exception {
                                   postPris(response);
                               }
                     });

            disposables.add(disposable);
    }

    /**
     * Gets caller class name
     *
     * @return caller class name, else null
     */
    private String getCallerClass() {
        // getCallingActivity is non-null only when this activity was started for a result.
        ComponentName currentActivity = getCallingActivity();
        if (currentActivity != null)
            return currentActivity.getClassName();
        else
            return null;
    }

    /**
     * Returns pending result and finishes
     *
     * @param result result code
     * @param i      intent
     */
    private void returnActivityResult(int result, Intent i) {
        // The purchase state is cleared before the result is set, so nothing from this sale
        // outlives the activity.
        selectedInApp = null;
        mCurrentPurchaseInfo = null;
        if (i != null)
            setResult(result, i);
        else
            setResult(result);
        finish();
    }

    // shows alert message on the screen
    private void  showAlert(int msg){
        showAlert(msg, Activity.RESULT_CANCELED);
    }

    private void showAlert(int msg, final int result) {
        // A zero resource id returns without a dialog, so the activity stays open.
        if (msg == 0) return;
        final MapaMapAlertDialog mapmapAlertDialog = new MapaMapAlertDialog(this, msg, true);
        // Closing the alert always finishes the activity with the given result.
        mapmapAlertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                returnActivityResult(result, null);
            }
        });
        mapmapAlertDialog.show();
    }

    private void loadMapManager() {
        // Passes on the mapset info and the upgrade data kept by isUpdateNeeded; the result comes
        // back through onActivityResult with 103.
        Intent intent = new Intent(mContext, MapManagerActivity.class);
        intent.putExtra(Constants.MAPSET_INFO,  mapsetInfo);
        intent.putExtra("mapset_update_info" , updateResponse);
        startActivityForResult(intent,  103);
    }

    /**
     * Handler for draco messages
     */
    private static class CustomHandler extends Handler {

        private final WeakReference<OfferActivity> mActivity;

        public CustomHandler(OfferActivity activity) {
            mActivity = new WeakReference<OfferActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OfferActivity activity = mActivity.get();
            if (null == activity) return;

            // Codes with the 0x1000 bit set index DracoWsType as what - 4096, bounded by the
            // enum's length; for example 4096 + 2 selects values()[2]. All other codes are local,
            // and any code except UPDATE finishes with RESULT_CANCELED.
            if (((msg.what & 0x1000) != 0) && (Draco.DracoWsType.values().length > msg.what - 4096)) {
                switch (Draco.DracoWsType.values()[msg.what - 4096]) {
                    case DracoWsOffer:
                        activity.postOffer((DracoOfferResponse) msg.obj);
                        break;
                    case DracoWsCancelOrder:
                        activity.postCancel((DracoResponse) msg.obj);
                        break;
                    case DracoWsPris:
                         activity.postPris((DracoPrisResponseData) msg.obj);
                        break;
                    case DracoWsPurchase:
                        activity.postPurchase((DracoPurchaseUnlockResponse) msg.obj);
                        break;
                    default:
                        break;
                }
            } else {
                switch (msg.what) {
                    case UPDATE:
                        if (START_MAP_MANAGER == msg.arg1) {
                            activity.loadMapManager();
                        } else {
                            activity.returnActivityResult(Activity.RESULT_CANCELED, null);
                        }
                        break;
                    default:
                        activity.returnActivityResult(Activity.RESULT_CANCELED, null);
                }
            }
        }
    }

    /**
     * Sets the list's height to the sum of its measured rows plus the dividers between them; for
     * three rows of 100 px and a 2 px divider, the height becomes 300 + 2 × 2 = 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Width spec uses the list's current width in UNSPECIFIED mode, so rows measure to their
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed as the convertView, so the adapter can reuse it while
            // measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
