/*
 * Wraps calls to the Draco web services as RxJava Observables. Each public method returns a cold
 * Observable whose create block calls processRequest synchronously when subscribed. processRequest
 * gets the service URL and request body from Draco, posts them through Http.processRequestXml,
 * parses the reply into a DOM with parseXml and passes that to Draco.parseResponse. A value is
 * emitted only when every step yields non-null; otherwise the stream just completes, so callers
 * see a failed request as an empty stream, not an error.
 */
package mm.android.helper.draco

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import mm.android.helper.Http
import mm.android.helper.draco.Draco.DracoWsType
import mm.android.helper.draco.Draco.DracoWsType.*
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import timber.log.Timber

/**
 * A facade for Draco interactions. provides some networkability on the singular Draco class
 */
object DracoHelper {
    /**
     * The cast expects a DracoOfferResponse; a different DracoResponse subtype would throw
     * ClassCastException, which Observable.create delivers as onError.
     */
    @JvmStatic
    fun getOffers(serial: String): Observable<DracoOfferResponse> = Observable
        .create { emitter: ObservableEmitter<DracoOfferResponse> ->
            (processRequest(DracoWsType.DracoWsOffer, serial) as DracoOfferResponse?)?.let { response -> emitter.onNext(response) }
            emitter.onComplete()
        }

    @JvmStatic
    fun getAvailableMaps(serials: Array<String>): Observable<DracoPrisResponseData> = Observable
        .create { emitter: ObservableEmitter<DracoPrisResponseData> ->
            val responeData = try {
                // Serials are requested one after another in array order. The !! throws
                // NullPointerException for the first serial whose request returned null, and the
                // catch turns the whole result into a null map. For example, serials ["a", "b"]
                // where "b" fails emits code 2 with no data, even though "a" succeeded. A
                // duplicate serial is requested twice and toMap keeps the later answer.
                serials.map { s ->
                    Pair(s, processRequest(DracoWsPris, s))
                }.map { pair ->
                    Pair(pair.first, (pair.second as DracoPrisResponse?)!!.downloadItems)
                }.toMap()
            } catch (exception: NullPointerException) {
                // a serial without a response leaves no map at all
                null
            }

            // response code 0 when every serial got an answer, 2 otherwise
            emitter.onNext(
                DracoPrisResponseData(
                    if (responeData == null) 2 else 0,
                    responeData
                )
            )
            emitter.onComplete()
        }

    /**
     * Emits whatever DracoResponse type Draco.parseResponse returns, without a cast.
     */
    @JvmStatic
    fun cancelPurchase(serial: String, orderId: String): Observable<DracoResponse> = Observable
        .create { emitter ->
            processRequest(DracoWsCancelOrder, serial, orderId)?.let { emitter.onNext(it) }
            emitter.onComplete()
        }

    @JvmStatic
    fun purchaseOffer(
        jsondata: String,
        signature: String,
        offerType: String
    ): Observable<DracoPurchaseUnlockResponse> = Observable.create { emitter ->
        (processRequest(DracoWsPurchase, jsondata, signature, offerType) as DracoPurchaseUnlockResponse?)?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }

    /**
     * Returns null as soon as any step fails: no HTTP reply, or XML that cannot be parsed. The
     * varargs are copied into a plain array for Draco.formatRequest.
     */
    private fun processRequest(serviceType: DracoWsType, vararg params: String): DracoResponse? {
        var response: DracoResponse? = null
        val serviceUrl = Draco.getServiceUrl(serviceType)
        val requestString = Draco.formatRequest(serviceType, arrayOf(*params))
        val retVal: String? = Http.processRequestXml(serviceUrl, requestString, "SOAPAction: ")
        if (retVal != null) {
            val dracoResponseDocument = parseXml(retVal)
            if (dracoResponseDocument != null) {
                response = Draco.parseResponse(dracoResponseDocument, serviceType)
            }
        }

        return response
    }

    private fun parseXml(xmldata: String): Document? {
        val document: Document?
        try {
            // Logs the full response body at verbose level.
            Timber.v("response: $xmldata")
            val factory = DocumentBuilderFactory.newInstance()
            // Turns off external general and parameter entities, external DTD loading, XInclude
            // and entity expansion, so parsing uses only the reply text itself.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            // This is a parser-specific feature. If the platform parser does not support it,
            // setFeature throws ParserConfigurationException, which is caught below and makes
            // every call return null.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            factory.isXIncludeAware = false
            factory.isExpandEntityReferences = false
            val builder = factory.newDocumentBuilder()
            document = builder.parse(InputSource(StringReader(xmldata)))
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
            return null
        } catch (e: SAXException) {
            e.printStackTrace()
            return null
        }

        return document
    }

    /**
     * Unlock a given serial for a product
     *
     * @param serial     the serial to unlock
     * @param deviceId   the device's ID
     * @param product    the product
     * @return the DracoPurchaseUnlockResponse
     */
    @JvmStatic
    fun unlockSerial(
        serial: String,
        deviceId: String,
        product: String
    ): Observable<DracoPurchaseUnlockResponse> = Observable.create { emitter ->
        (processRequest(DracoWsUnlock, serial, deviceId, product) as DracoPurchaseUnlockResponse?)?.let {
            // Emits only when the reply parsed into a DracoPurchaseUnlockResponse; otherwise the
            // stream just completes.
            emitter.onNext(it)
        }
        emitter.onComplete()
    }

    /**
     * Register a user's e-mail address
     *
     * @param email          the user's e-mail address
     * @param serial         the serial
     * @param deviceId       the device's ID
     * @param product        the product
     * @param spamAgreement  the user's agreement to receive mails
     * @return the DracoRegisterResponse
     */
    @JvmStatic
    fun registerUser(
        email: String,
        serial: String,
        deviceId: String,
        product: String,
        spamAgreement: String
    ): Observable<DracoRegisterResponse> = Observable.create { emitter ->
        (processRequest(
            DracoWsRegister,
            email,
            serial,
            deviceId,
            product,
            spamAgreement
        ) as DracoRegisterResponse?)?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }


}
