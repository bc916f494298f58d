/*
 * Stand-in for the licence server https://mojemapy.mapamap.pl (SOAP web services under
 * /draco/ws/pris/{uk,rg,fl,oferta,prchs,zam,ap}?wsdl that mm.android.helper.draco.Draco talks to,
 * and the JSON consent request /rpdo/register of mm.android.data.RegisterRequest).
 * It always refuses: every SOAP call gets a well-formed envelope whose only payload is a refusal
 * kodPowrotu, element names unprefixed (the app's DOM parsers are not namespace-aware and look
 * elements up by their plain name); never a licence, serial or file list.
 */
package mm.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LicenceServerStandIn {

    static final String HOST = "mojemapy.mapamap.pl";

    /** Operation path -> response element and refusal code (see DracoConst and the Draco*Response classes). */
    private static final Map<String, Object[]> REFUSALS = Map.of(
            "/draco/ws/pris/uk", new Object[]{"prisUnlockResponse", 51},           // serial does not exist
            "/draco/ws/pris/rg", new Object[]{"prisRegisterResponse", 616},        // registration refused
            "/draco/ws/pris/oferta", new Object[]{"prisOfertaResponse", 51},       // serial does not exist
            "/draco/ws/pris/prchs", new Object[]{"prisPurchaseResponse", 65},      // Google Play confirmation invalid
            "/draco/ws/pris/zam", new Object[]{"prisWycofajZamowienieResponse", 15}, // order does not exist
            "/draco/ws/pris/fl", new Object[]{"prisGetFilesResponse", 51},         // serial does not exist, no <plik>
            "/draco/ws/pris/ap", new Object[]{"prisUpgradeResponse", 1});          // unknown error: no upgrade

    static final String CONSENT_PATH = "/rpdo/register";
    static final String CONSENT_REFUSAL = "{\"success\":false,\"message\":\"registration refused\"}";

    private static final Pattern LEAF = Pattern.compile("<(?:\\w+:)?(\\w+)>([^<]*)</");

    private LicenceServerStandIn() {
    }

    /** Answers one request to the licence host; returns the status code sent. */
    static int handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        // what the app sent, printed before the answer goes out (the start output and the tests read it)
        System.out.println("stand-in: licence request " + path + " " + fields(body));
        if (!"POST".equals(ex.getRequestMethod())) {
            return StandInServer.send(ex, 405, "text/plain; charset=utf-8", "POST only\n");
        }
        if (CONSENT_PATH.equals(path)) {
            return StandInServer.send(ex, 200, "application/json; charset=utf-8", CONSENT_REFUSAL);
        }
        Object[] refusal = REFUSALS.get(path);
        if (refusal == null) {
            return StandInServer.send(ex, 404, "text/plain; charset=utf-8", "no such service\n");
        }
        return StandInServer.send(ex, 200, "text/xml; charset=utf-8", envelope((String) refusal[0], (Integer) refusal[1]));
    }

    /** A SOAP body as "name=value" pairs of its leaf elements; any other body as sent, on one line. */
    static String fields(String body) {
        Matcher m = LEAF.matcher(body);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            out.append(out.length() == 0 ? "" : " ").append(m.group(1)).append('=').append(m.group(2));
        }
        return out.length() > 0 ? out.toString() : body.replaceAll("\\s*\\n\\s*", " ");
    }

    static String envelope(String element, int code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Header/><soapenv:Body>"
                + "<" + element + " xmlns=\"http://www.mojemapy.brimedor.pl/ws/Pris\">"
                + "<kodPowrotu>" + code + "</kodPowrotu>"
                + "</" + element + ">"
                + "</soapenv:Body></soapenv:Envelope>";
    }
}
