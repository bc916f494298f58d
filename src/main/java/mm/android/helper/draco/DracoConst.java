/*
 * Holds the integer return codes that the services put in the kodPowrotu element, which
 * parseResponse reads into each response. The constants are grouped by prefix per operation, and
 * the same number recurs across groups: for example, 2 is PURCHASE_ILLEGAL_ARGS,
 * OFFER_INVALID_REQUEST and CANCEL_ORDER_ILLEGAL_ARGS, and 51 marks a missing serial in both
 * purchase and offer replies. A code must therefore be read against the operation that produced
 * it.
 */
package mm.android.helper.draco;

public class DracoConst {
    public static final int PURCHASE_SUCCESS = 0;
    public static final int PURCHASE_UKNOWN_ERROR = 1;
    public static final int PURCHASE_ILLEGAL_ARGS = 2;
    public static final int PURCHASE_INTERNAL_ERROR = 3;
    public static final int OFFER_INVALID_REQUEST = 2;
    public static final int PURCHASE_INVALID_PRODUCT_TYPE = 32;
    public static final int PURCHASE_SERIAL_NOT_EXISTS = 51;
    public static final int PURCHASE_SERIAL_NOT_ACTIVE = 52;
    public static final int PURCHASE_INVALID_PRODUCT_GROUP = 58;
    public static final int PURCHASE_INVALID_GOOGLE_PLAY_CONFIRM = 65;
    public static final int PURCHASE_GOOGLE_PLAY_CONFIRM_ERROR = 66;
    public static final int PURCHASE_LICENSE_EXTENSION_ERROR = 208;
    public static final int CANCEL_ORDER_SUCCESS = 0;
    public static final int CANCEL_ORDER_NOT_EXISTS = 15;
    public static final int CANCEL_ORDER_ILLEGAL_ARGS = 2;
    public static final int CANCEL_ORDER_INTERNAL_ERROR = 3;
    public static final int CANCEL_ORDER_INVALID_ORDER_STATUS = 28;
    public static final int CANCEL_ORDER_INVALID_ORDER_OR_SERIAL = 29;
    public static final int CANCEL_ORDER_INVALID_PRODUCT = 30;
    public static final int CANCEL_ORDER_ALREADY_CANCELLED = 31;
    public static final int OFFER_SUCCESS = 0;
    public static final int OFFER_SUCCESS_EMPTY = 101;
    public static final int OFFER_SERIAL_NOT_EXISTS = 51;
    public static final int OFFER_SERIAL_NOT_ACTIVE = 52;
    /**
     * parseOfferResponse reads numerZamowienia only when an offer reply carries this code.
     */
    public static final int OFFER_WAITING_FOR_COMPLETING = 19;
    public static final int OFFER_INTERNAL_ERROR = 3;

}
