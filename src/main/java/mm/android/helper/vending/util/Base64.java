package mm.android.helper.vending.util;

/** Plain Base64 (RFC 4648, padded, no line breaks). */
public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
