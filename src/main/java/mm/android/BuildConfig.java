package mm.android;

/** Custom build types configuration */
public class BuildConfig {

    // This flag is used when something needs nonstandard behavior for GSM+.
    public final static boolean PLUSGSM_BUILD = false;


    // Trial this version
    public final static boolean TRIAL_ENABLED = true;

    // Use the test draco server
    public final static boolean USE_TEST_DRACO = false;

    // This flag is used when should use knots for speed in GPS data
    public final static boolean GPS_SPEED_IN_KNOTS = false;
}
