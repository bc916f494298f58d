/*
 * Holds two shared string constants used by the rest of the program: a preference key name and a
 * constant named PK.
 */
package mm.android.helper.vending;

public class Consts {
	public static final String LIFETIME_LIC_ORDER_ID_PREF = "com.brimedor.mapamap.lt";
	public static final String PK = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlSJl9ULg1vLhtUm+0P/WzV5hSqT0THxMO6SdGS4G2QszlLGX5FTs50XaPcSOjobAatLS97tCzYY1gD9u2vfJVV9lsJ/Dlnejn3mkNhAnzt8obXPj0TV4btSki5OrsKQKGLxrqfLiwN9Si4zMRb+Qz3gW1ckDvTogQkPPckSkSVE6zRAOR91CTf2v6AR8lAdM8OcjNluI0CLeVoOVLR+SEfzcPh0p9EC4ymjwGuba3vw7a6WuTrIc9fAodWh+s65hUWGuV+7nK9F3hH2kcJNmcvz0eVHwrkozPd5678TbGFDCWJgNLVSRQKaQ+UcTwnzpi71Y5rAlwhzgrH9V0Hj6HwIDAQAB";
}
