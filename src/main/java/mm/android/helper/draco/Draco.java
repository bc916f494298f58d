/*
 * Builds SOAP request bodies for a set of web-service operations, gives each operation's endpoint
 * URL, and turns the parsed XML replies into typed response objects. A caller picks a DracoWsType,
 * passes that operation's arguments to formatRequest, sends the body to the URL from getServiceUrl
 * for the same type, and hands the reply Document back to parseResponse with that type. Each
 * private nested holder supplies the fixed envelope opening, closing and service path for one
 * operation, and the format methods splice escaped arguments between them. Parsing reads the
 * return code first, then a type-specific parser pulls text from named elements through
 * getGfcValue, which yields an empty string whenever a value is absent.
 */
package mm.android.helper.draco;

import android.text.TextUtils;

import com.brimedor.mapamap.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mm.android.helper.vending.util.Base64;
import mm.android.logic.DownloadItem;
import mm.android.logic.DownloadUrl;
import mm.android.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Every member is static and the class keeps no mutable state, so building a request and parsing a
 * reply share nothing but the constant strings.
 */
public class Draco {
    private final static String TAG = Utils.getLogTag(Draco.class);

    public static final String headers = "SOAPAction: ";
    public static final int WS_TYPE_MASK = 0x1000;

    /**
     * Operations the class can build and parse. Each carries a string resource id for a prompt;
     * DracoWsOffer and DracoWsPurchase reuse the same resource as DracoWsPris.
     */
    public enum DracoWsType {
        DracoWsUnlock(R.string.draco_activation_msg), DracoWsRegister(R.string.draco_register_msg), DracoWsPris(R.string.draco_pris_msg), DracoWsOffer(R.string.draco_pris_msg), DracoWsPurchase(R.string.draco_pris_msg), DracoWsCancelOrder(R.string.draco_pris_cancel_msg), DracoWsAppUpgrade(R.string.draco_app_upgrade_msg);

        private int promptId;

        DracoWsType(int promptId) {
            this.promptId = promptId;
        }

        public int getPromptId() {
            return promptId;
        }
    }

    /**
     * Fixed pieces for one operation: getServiceUrl appends service to host, and the escaped
     * argument elements go between header and end. The other nested holders follow the same shape.
     */
    private final static class wsUnlock {
        public static final String service = "/draco/ws/pris/uk?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisUnlock>";
        public static final String end = "</pris:prisUnlock></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsRegister {
        public static final String service = "/draco/ws/pris/rg?wsdl";
        /**
         * Unlike the other envelopes, this one also declares the prod prefix, which
         * formatRegisterRequest uses for every argument element.
         */
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\" xmlns:prod=\"http://www.mojemapy.brimedor.pl/ws/Produkt\"><soapenv:Header/><soapenv:Body><pris:prisRegister>";
        public static final String end = "</pris:prisRegister></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsPris {
        public static final String service = "/draco/ws/pris/fl?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisGetFiles>";
        public static final String end = "</pris:prisGetFiles></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsOffer {
        public static final String service = "/draco/ws/pris/oferta?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisOferta>";
        public static final String end = "</pris:prisOferta></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsPurchase {
        public static final String service = "/draco/ws/pris/prchs?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisPurchase>";
        public static final String end = "</pris:prisPurchase></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsCancelOrder {
        public static final String service = "/draco/ws/pris/zam?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisWycofajZamowienie>";
        public static final String end = "</pris:prisWycofajZamowienie></soapenv:Body></soapenv:Envelope>";
    }

    private final static class wsAppUpgrade {
        public static final String service = "/draco/ws/pris/ap?wsdl";
        public static final String header = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pris=\"http://www.mojemapy.brimedor.pl/ws/Pris\"><soapenv:Header/><soapenv:Body><pris:prisUpgrade>";
        public static final String end = "</pris:prisUpgrade></soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Base for every endpoint; getServiceUrl appends the operation's service path to it.
     */
    private static final String host = "https://mojemapy.mapamap.pl";

    /**
     * @param type request type
     * @param data arguments:
     *             DracoWsUnlock:      0 - serial number, 1 - hardware id, 2 - project;
     *             DracoWsRegister:    0 - email, 1 - serial number, 2 - hardware id, 3 - project, 4 - profile;
     *             DracoWsPris:        0 - serial number;
     *             DracoWsPurchase:    0 - data, 1 - sign, 2 - product type;
     *             DracoWsCancelOrder: 0 - serial number, 1 - order number
     *             DracoWsAppUpgrade:  0 - product name, 1 - product version, 2 - current hardware id
     *             DracoWsOffer:       0 - serial number
     * @return request body
     */
    public static String formatRequest(DracoWsType type, String[] data) {

        // Reads only the indexes listed above, so data must hold at least that many entries or an
        // ArrayIndexOutOfBoundsException follows. For a purchase, data[0] is turned into bytes
        // with the platform default charset and Base64-encoded before it is escaped.
        switch (type) {
            case DracoWsUnlock:
                return formatUnlockRequest(data[0], data[1], data[2]);
            case DracoWsRegister:
                return formatRegisterRequest(data[0], data[1], data[2], data[3], data[4]);
            case DracoWsPris:
                return formatPrisRequest(data[0]);
            case DracoWsOffer:
                return formatPrisOfferRequest(data[0]);
            case DracoWsPurchase:
                return formatPurchaseRequest(Base64.encode(data[0].getBytes()), data[1], data[2]);
            case DracoWsCancelOrder:
                return formatCancelOrderRequest(data[0], data[1]);
            case DracoWsAppUpgrade:
                return formatAppUpgradeRequest(data[0], data[1], data[2]);
            default:
                return "";
        }
    }

    /**
     * TextUtils.htmlEncode replaces characters that would break the markup, such as <, & and
     * quotes, with entities; a null argument stays null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public static String formatUnlockRequest(String serial, String hid, String project) {
        return wsUnlock.header + "<pris:numerSeryjny>" + xmlText(serial) + "</pris:numerSeryjny>" +
                "<pris:hid>" + xmlText(hid) + "</pris:hid>" + "<pris:projekt>" + xmlText(project) + "</pris:projekt>" +
                wsUnlock.end;
    }

    public static String formatRegisterRequest(String mail, String serial, String hid, String project, String profil) {
        StringBuilder request = new StringBuilder();
        request.append(wsRegister.header);
        request.append("<prod:email>");
        request.append(xmlText(mail));
        request.append("</prod:email>");
        request.append("<prod:nrSeryjny>");
        request.append(xmlText(serial));
        request.append("</prod:nrSeryjny>");
        request.append("<prod:hid>");
        request.append(xmlText(hid));
        request.append("</prod:hid>");
        request.append("<prod:projekt>");
        request.append(xmlText(project));
        request.append("</prod:projekt>");
        // Only whether profil is non-empty matters: a non-empty value adds a fixed profile
        // element, the argument's own text is not sent, and an empty string leaves the element
        // out.
        if (profil.length() > 0) {
            request.append("<prod:profil>NOWOSCI_HANDLOWE_BRIMEDOR</prod:profil>");
        }
        request.append(wsRegister.end);
        return request.toString();
    }

    public static String formatPrisRequest(String serial) {
        return wsPris.header + "<pris:numerSeryjny>" + xmlText(serial) + "</pris:numerSeryjny>" + wsPris.end;
    }

    public static String formatPrisOfferRequest(String serial) {
        // The serial element here is nrSeryjny, while formatPrisRequest uses numerSeryjny; the two
        // requests use different element names.
        return wsOffer.header + "<pris:nrSeryjny>" + xmlText(serial) + "</pris:nrSeryjny>" + wsOffer.end;
    }

    /**
     * When reached through formatRequest, data is already Base64 text, so escaping runs over
     * encoded characters rather than the raw payload.
     */
    public static String formatPurchaseRequest(String data, String sign, String productType) {
        return wsPurchase.header + "<pris:data>" + xmlText(data) + "</pris:data><pris:sign>" + xmlText(sign) +
                "</pris:sign><pris:idRodzajProduktu>" + xmlText(productType) + "</pris:idRodzajProduktu>" +
                wsPurchase.end;
    }

    public static String formatCancelOrderRequest(String serial, String orderNumber) {
        return wsCancelOrder.header + "<pris:nrSeryjny>" + xmlText(serial) + "</pris:nrSeryjny>" +
                "<pris:nrZamowienia>" + xmlText(orderNumber) + "</pris:nrZamowienia>" + wsCancelOrder.end;
    }

    public static String formatAppUpgradeRequest(String product, String ver, String hid) {
        return wsAppUpgrade.header + "<pris:projekt>" + xmlText(product) + "</pris:projekt>" +
                "<pris:wersja>" + xmlText(ver) + "</pris:wersja>" + "<pris:hid>" + xmlText(hid) + "</pris:hid>" +
                wsAppUpgrade.end;
    }

    public static String getServiceUrl(DracoWsType type) {
        // Starts from an empty path, so a type with no case would yield host alone; each of the
        // seven current enum values has its own case.
        String service = "";
        switch (type) {
            case DracoWsUnlock:
                service = wsUnlock.service;
                break;
            case DracoWsRegister:
                service = wsRegister.service;
                break;
            case DracoWsPris:
                service = wsPris.service;
                break;
            case DracoWsPurchase:
                service = wsPurchase.service;
                break;
            case DracoWsCancelOrder:
                service = wsCancelOrder.service;
                break;
            case DracoWsAppUpgrade:
                service = wsAppUpgrade.service;
                break;
            case DracoWsOffer:
                service = wsOffer.service;
                break;
        }
        return host + service;
    }

    /**
     * Returns the trimmed text of the first child of the first matched node. If the list is empty,
     * the node has no children, or the child has no value, the resulting exception is logged and
     * the empty string is returned, so callers never get null from here.
     */
    private static String getGfcValue(NodeList nodeList) {
        String val = "";
        try {
            val = nodeList.item(0).getChildNodes().item(0).getNodeValue().trim();
        }
        catch (Exception e) {
            Timber.e(e, "getGfcValue: error - ");
        }
        return val;
    }

    /**
     * type alone chooses which elements are read, so it must be the operation that the reply
     * answers.
     */
    public static DracoResponse parseResponse(Document response, DracoWsType type) {
        Timber.v("parseResponse: ");

        // The whole reply is serialized and written to the debug log before any parsing.
        logResponse(response);

        int returnCode;
        try {
            // A missing kodPowrotu element makes getGfcValue return "", which parseInt rejects, so
            // returnCode becomes -1. For example, text " 19 " is trimmed to "19" and gives 19.
            String returnCodeStr = getGfcValue(response.getElementsByTagName("kodPowrotu"));
            returnCode = Integer.parseInt(returnCodeStr);
        }
        catch (NumberFormatException e) {
            returnCode = -1;
            Timber.e(e, "parseResponse: ");
        }

        // Plain response holding only the code; cancel-order and app-upgrade replies keep it as is
        // because no further fields are read for them.
        DracoResponse responseParsed = new DracoResponse(returnCode);

        switch (type) {
            // Unlock and purchase replies carry the same fields, so one parser serves both.
            case DracoWsUnlock:
            case DracoWsPurchase:
                responseParsed = parsePurchaseUnlockResponse(response, returnCode);
                break;
            case DracoWsRegister:
                responseParsed = parseRegisterResponse(response, returnCode);
                break;
            case DracoWsPris:
                responseParsed = parsePrisResponse(response, returnCode);
                break;
            case DracoWsOffer:
                responseParsed = parseOfferResponse(response, returnCode);
                break;
            case DracoWsCancelOrder:
            case DracoWsAppUpgrade:
                break;
            default:
                throw new IllegalArgumentException();
        }

        return responseParsed;
    }

    private static DracoPurchaseUnlockResponse parsePurchaseUnlockResponse(Document response, int returnCode) {
        String serialNumber = getGfcValue(response.getElementsByTagName("numerSeryjny"));
        // licencja is read as hex text; an absent element gives an empty string and so an empty
        // byte array.
        byte[] keyLicense = fromHexString(getGfcValue(response.getElementsByTagName("licencja")));
        return new DracoPurchaseUnlockResponse(returnCode, serialNumber, keyLicense);
    }

    private static DracoPrisResponse parsePrisResponse(Document response, int returnCode) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();

        // Captures the digits between "*fmt=" and the next "*" in opisWersji: "maps *fmt=3* new"
        // gives formatCode 3. Because . does not match line breaks by default, a description
        // spanning several lines does not match and keeps 0.
        Pattern format = Pattern.compile(".*\\*fmt=(\\d+)\\*.*");

        try {
            // Each plik element becomes one DownloadItem with a single URL. One try covers the
            // whole loop, so an exception inside it stops the loop but keeps the items already
            // added.
            NodeList items = response.getElementsByTagName("plik");
            for (int i = 0; i < items.getLength(); i++) {
                Element element = (Element) items.item(i);
                String version = getGfcValue(element.getElementsByTagName("numerWersji"));
                String downloadUrl = getGfcValue(element.getElementsByTagName("bezpiecznyUrl"));
                String name = getGfcValue(element.getElementsByTagName("nazwa"));
                String versionDesc = getGfcValue(element.getElementsByTagName("opisWersji"));
                String opisProdukt = getGfcValue(element.getElementsByTagName("opisProdukt"));

                // Only text equal to "API" after trimming marks the item as api; case and any
                // extra text make it false.
                boolean api = "API".equals(opisProdukt);

                int formatCode = 0;

                Matcher matcher = format.matcher(versionDesc);
                if (matcher.matches()) {
                    try {
                        // A digit run too long for an int throws here and leaves formatCode at 0.
                        formatCode = Integer.parseInt(matcher.group(1));
                    }
                    catch (NumberFormatException e) {
                        Timber.e(e, "parsePrisResponse: error - ");
                    }
                }

                DownloadItem downloadItem = new DownloadItem(name, version, formatCode, api);
                downloadItem.addUrl(new DownloadUrl(downloadUrl, true));
                downloadItems.add(downloadItem);
            }
        }
        catch (Exception e) {
            Timber.e(e, "parsePrisResponse: error - ");
        }

        return new DracoPrisResponse(returnCode, downloadItems);
    }

    private static DracoRegisterResponse parseRegisterResponse(Document response, int returnCode) {
        String serialNumber = getGfcValue(response.getElementsByTagName("numerSeryjny"));
        byte[] keyLicense = fromHexString(getGfcValue(response.getElementsByTagName("licencja")));
        return new DracoRegisterResponse(returnCode, serialNumber, keyLicense);
    }

    private static DracoOfferResponse parseOfferResponse(Document response, int returnCode) {
        String serialNumber = getGfcValue(response.getElementsByTagName("numerSeryjny"));
        String productVersion = getGfcValue(response.getElementsByTagName("numerWersjiProduktu"));
        String licenseExpiry = getGfcValue(response.getElementsByTagName("czasLicencji"));
        String keyDate = getGfcValue(response.getElementsByTagName("dataKlucza"));
        // numerZamowienia is read only when the code is OFFER_WAITING_FOR_COMPLETING (19); for any
        // other code orderNumber is empty.
        String orderNumber = DracoConst.OFFER_WAITING_FOR_COMPLETING == returnCode ? getGfcValue(response.getElementsByTagName("numerZamowienia")) : "";

        NodeList items = response.getElementsByTagName("oferta");
        int offerType;
        DracoOffer.Kind offerKind = DracoOffer.Kind.Unknown;
        ArrayList<DracoOffer> availableProducts = new ArrayList<DracoOffer>();

        for (int i = 0; i < items.getLength(); ++i) {
            Element element = (Element) items.item(i);

            try {
                offerType = Integer.parseInt(getGfcValue(element.getElementsByTagName("idRodzajProduktu")));
                offerKind = DracoOffer.Kind.fromInteger(offerType);
            }
            catch (NumberFormatException e) {
                Timber.e(e, "parseOfferResponse: ");
            }

            // Only Licence (5), Update (2) and Extension (4) offers are kept; Subscription (3) and
            // Unknown entries are skipped.
            switch (offerKind) {
                case Licence:
                case Update:
                case Extension: {
                    DracoOffer item = new DracoOffer(offerKind);
                    item.productVer = getGfcValue(element.getElementsByTagName("numerWersjiProduktu"));
                    item.productName = getGfcValue(element.getElementsByTagName("nazwaProduktu"));
                    item.productCode = getGfcValue(element.getElementsByTagName("kod"));
                    item.offerType = Integer.parseInt(getGfcValue(element.getElementsByTagName("idRodzajProduktu")));
                    availableProducts.add(item);
                }
                break;
                default:
                    break;
            }
        }

        return new DracoOfferResponse(returnCode, serialNumber, productVersion, keyDate, licenseExpiry, orderNumber, availableProducts);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, accepting either letter case:
     * "0aFF" gives {0x0A, (byte) 0xFF}. Null or empty input yields an empty array.
     */
    private static byte[] fromHexString(String in) {
        byte[] result = {};
        if (!TextUtils.isEmpty(in)) {
            result = new byte[in.length() / 2];
            for (int i = 0; i < in.length(); i += 2) {
                result[i / 2] = (byte) ((Character.digit(in.charAt(i), 16) << 4)
                        | Character.digit(in.charAt(i + 1), 16));
            }
        }
        return result;
    }

    /**
     * Serializes the DOM with an identity Transformer into a string for the debug log. If the
     * transformer cannot be created or the transform fails, the stack trace is printed and an
     * empty string is logged.
     */
    public static void logResponse(Document response) {
        DOMSource domSource = new DOMSource(response);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer;
        String xmlString = "";
        try {
            transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            xmlString = writer.toString();
        }
        catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        catch (TransformerException e) {
            e.printStackTrace();
        }

        Timber.d("logResponse: " + xmlString);
    }
}
