/*
 * Pairs an offer object with the Play Billing SkuDetails for the same item, as a plain holder with
 * public fields that toString prints together.
 */
package mm.android.helper;

import com.android.billingclient.api.SkuDetails;

import mm.android.helper.draco.DracoOffer;

public class InAppModel {

    public DracoOffer mDracoOffer;
    public SkuDetails mSkuDetails;

    public InAppModel(DracoOffer dracoOffer, SkuDetails skuDetails) {
        mDracoOffer = dracoOffer;
        mSkuDetails = skuDetails;
    }

    @Override
    public String toString() {
        return "InAppModel{" +
                "mDracoOffer=" + mDracoOffer +
                ", mSkuDetails=" + mSkuDetails +
                '}';
    }
}
