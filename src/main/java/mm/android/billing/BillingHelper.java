package mm.android.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Wraps Play Billing queries for use with RxJava.
 */
public class BillingHelper {

    private BillingHelper() {
    }

    /**
     * Queries the store for the details of the SKUs in params when subscribed to. The store's
     * answer is emitted once; a failed query (response code other than OK) yields no details,
     * so the caller shows its "no offers" view instead of an offer list.
     *
     * @param billingClient a connected client
     * @param params        the SKUs to look up and their type
     * @return subscriber for Single.create
     */
    public static SingleOnSubscribe<List<SkuDetails>> getSkuDetailsQuerySubscriber(
            final BillingClient billingClient, final SkuDetailsParams params) {
        return new SingleOnSubscribe<List<SkuDetails>>() {
            @Override
            public void subscribe(final SingleEmitter<List<SkuDetails>> emitter) {
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        List<SkuDetails> result = new ArrayList<>();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                result.addAll(skuDetailsList);
                            }
                        } else {
                            Timber.d("querySkuDetails: error " + billingResult.getResponseCode()
                                    + " " + billingResult.getDebugMessage());
                        }
                        emitter.onSuccess(result);
                    }
                });
            }
        };
    }
}
