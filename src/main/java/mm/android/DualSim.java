/*
 * Collects device IMEIs on dual-SIM handsets by probing vendor telephony methods through
 * reflection when the object is built. Three probes run in order: a getDeviceIdGemini(int) method
 * on the phone TelephonyManager, a static getDefault(SimCardID) selector, and a hidden
 * getSubscriberInfo(int). A probe runs only when the one before it reports its API as not found.
 * isSupported is true only when the last probe that ran returned DUAL_API_OK, and only 15-digit
 * IDs are ever stored. getList returns the stored IDs as a new array.
 */
package mm.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSim {

    private final Context ctx;

    // IMEIs found on the device. Valid only if isSupported() returns true.
    private final ArrayList<String> imeis = new ArrayList<String>();

    // Indicate whether the device supports IMEI querying or not.
    private boolean supported;


    public DualSim(Context context) {
        ctx = context;
        supported = false;
        // Probing runs synchronously on the constructing thread, so the results are final once the
        // constructor returns.
        findImeis();
    }

    public boolean isSupported() {
        return supported;
    }

    public String[] getList() {
        return imeis.toArray(new String[imeis.size()]);
    }


    /**
     * Only DUAL_API_NOT_FOUND moves findImeis on to the next probe; DUAL_API_CALL_ERROR ends the
     * chain.
     */
    private static final int DUAL_API_OK = 0;

    private static final int DUAL_API_NOT_FOUND = 1; // API not present on the device

    private static final int DUAL_API_CALL_ERROR = 2; // API present but the call failed

    // Dual SIM telephony API: Gemini. Java-reflection

    private static final String GEMINI_SERVICE = "phone";

    /**
     * Looked up as a method taking the int slot index.
     */
    private static final String GEMINI_CALL = "getDeviceIdGemini";

    // Dual SIM telephony API: Oyster. Java-reflection
    // Call: getDefault(RILConstants.SimCardID.ID_ZERO);
    // Call: getDefault(RILConstants.SimCardID.ID_ONE);

    private static final String OYSTER_SELECT = "getDefault";

    /**
     * Nested class name, hence the dollar sign.
     */
    private static final String OYSTER_SIM_CLASS = "com.android.internal.telephony.RILConstants$SimCardID";

    private static final String OYSTER_SIM_SLOT0 = "ID_ZERO";

    private static final String OYSTER_SIM_SLOT1 = "ID_ONE";

    // Dual SIM telephony API: Overmax. Java-reflection
    // Call: getSubscriberInfo(slot) for getting subscriber info of 0 and 1 SIM
    // Call: IPhoneSubInfo.getDeviceId() on each subscriber info

    private static final String OVERMAX_SUBSCRIBER_METHOD = "getSubscriberInfo";

    private static final String OVERMAX_INFO_INTERFACE = "com.android.internal.telephony.IPhoneSubInfo";

    private static final String OVERMAX_IMEI_METHOD = "getDeviceId";

    /**
     * Example: Gemini's lookup throws NoSuchMethodException, so it returns NOT_FOUND and Oyster
     * runs. Oyster's class is missing, so it returns NOT_FOUND and Overmax runs. If Overmax's
     * invoke throws InvocationTargetException, it returns CALL_ERROR and supported stays false.
     */
    private void findImeis()
    {
        int res;
        // 1. Let's try Gemini API
        res = findImeisImpl(GEMINI_SERVICE, GEMINI_CALL);
        if (res == DUAL_API_NOT_FOUND)
        {
            // 2. Let's try Oyster API
            res = findOysterImeis();
            if (res == DUAL_API_NOT_FOUND)
            {
                // 3. Let's try Overmax API
                res = findOvermaxImeis();
            }
        }

        supported = (res == DUAL_API_OK);
        return;
    }

    private int findImeisImpl(String service, String api)
    {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(service);
        try {
            // Resolves the runtime class of the service object so that getMethod can find public
            // methods the subclass adds.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod(api, int.class);

            String deviceId;
            Object deviceIdObj;
            // Query slots 0..2; an invalid IMEI in any slot marks the API as failed
            for (int i = 0; i < 3; i++)
            {
                deviceIdObj = m.invoke(tm, i);
                // Empty slots are skipped, so a handset answering only slot 0 still returns OK
                // with one IMEI.
                if (deviceIdObj == null) {
                    continue;
                }

                deviceId = deviceIdObj.toString();

                if (isImeiValid(deviceId)) {
                    imeis.add(deviceId);
                } else {
                    // A non-null ID that fails validation ends the probe with an error, but IMEIs
                    // added from earlier slots stay in the list.
                    return DUAL_API_CALL_ERROR;
                }
            }

            return DUAL_API_OK;

        } catch (ClassNotFoundException e) {
            return DUAL_API_NOT_FOUND;

        } catch (NoSuchMethodException e) {
            return DUAL_API_NOT_FOUND;

        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }

        // Reached only from the three catch blocks for failed reflective calls.
        return DUAL_API_CALL_ERROR;
    }

    /**
     * Requires exactly 15 characters, each accepted by Character.isDigit, so a 14-digit string
     * fails. A null argument throws NullPointerException, which the Oyster and Overmax probes
     * report as not found.
     */
    private static final boolean isImeiValid(String imei)
    {
        if (imei.length() != 15) {
            return false;
        }

        for (int i = 0; i < imei.length(); i++) {
            if (!Character.isDigit(imei.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    // Java-reflection: selects a TelephonyManager per SIM slot through
    // getDefault(SimCardID) and reads its device id.
    private int findOysterImeis()
    {
        try {
            Class<?> sim = Class.forName(OYSTER_SIM_CLASS);
            // The slot ids are static fields, so they are read with a null receiver.
            Object simId0 = sim.getField(OYSTER_SIM_SLOT0).get(null);
            Object simId1 = sim.getField(OYSTER_SIM_SLOT1).get(null);
            // getDefault() is assumed to return a TelephonyManager.
            final String classname = ((TelephonyManager)(ctx.getSystemService(GEMINI_SERVICE)))
                    .getClass()
                    .getName();
            Method select = Class.forName(classname).getMethod(OYSTER_SELECT, sim);
            // getDefault is static, hence the null receiver; its result is cast to
            // TelephonyManager before getDeviceId is called.
            String deviceId = ((TelephonyManager)select.invoke(null, simId0)).getDeviceId();

            // Unlike the Gemini probe, an invalid ID is only skipped here, so OK can be returned
            // with no IMEI added.
            if (isImeiValid(deviceId)) {
                imeis.add(deviceId);
            }

            deviceId = ((TelephonyManager)select.invoke(null, simId1)).getDeviceId();

            if (isImeiValid(deviceId)) {
                imeis.add(deviceId);
            }

            return DUAL_API_OK;

        } catch (ClassNotFoundException e) {
            return DUAL_API_NOT_FOUND;

        } catch (NoSuchFieldException e) {
            return DUAL_API_NOT_FOUND;

        } catch (NoSuchMethodException e) {
            return DUAL_API_NOT_FOUND;

        } catch (NullPointerException e) {
            // Raised, for example, when getDefault returns null or a device id is null.
            return DUAL_API_NOT_FOUND;
        } catch (IllegalArgumentException e) {
            return DUAL_API_CALL_ERROR;
        } catch (IllegalAccessException e) {
            return DUAL_API_CALL_ERROR;
        } catch (InvocationTargetException e) {
            return DUAL_API_CALL_ERROR;
        }

    }


    // Java-reflection: gets the subscriber info of slots 0 and 1 through the
    // hidden getSubscriberInfo(int) and reads the device id of each.
    private int findOvermaxImeis()
    {
        try {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(GEMINI_SERVICE);
            final Class<?> classTm = Class.forName(tm.getClass().getName());
            // getDeclaredMethod finds the method whatever its visibility, but only when it is
            // declared on that exact class, so setAccessible is needed before invoking it.
            final Method m1 = classTm.getDeclaredMethod(OVERMAX_SUBSCRIBER_METHOD, int.class);
            m1.setAccessible(true);
            final Object sub0 = m1.invoke(tm, (Integer)0);
            final Object sub1 = m1.invoke(tm, (Integer)1);
            // Access is restored once both subscriber objects have been fetched.
            m1.setAccessible(false);

            Class<?> c2 = Class.forName(OVERMAX_INFO_INTERFACE);
            final Method m2 = c2.getMethod(OVERMAX_IMEI_METHOD);

            // getDeviceId is an instance method, so a null subscriber object makes invoke throw
            // NullPointerException, which is reported as not found.
            String deviceId = (String)m2.invoke(sub0);

            if (isImeiValid(deviceId)) {
                imeis.add(deviceId);
            }

            deviceId = (String)m2.invoke(sub1);

            if (isImeiValid(deviceId)) {
                imeis.add(deviceId);
            }

            return DUAL_API_OK;

        } catch (ClassNotFoundException e) {
            return DUAL_API_NOT_FOUND;
        } catch (NoSuchMethodException e) {
            return DUAL_API_NOT_FOUND;
        } catch (IllegalArgumentException e) {
            return DUAL_API_CALL_ERROR;
        } catch (IllegalAccessException e) {
            return DUAL_API_CALL_ERROR;
        } catch (InvocationTargetException e) {
            return DUAL_API_CALL_ERROR;
        } catch (NullPointerException e) {
            return DUAL_API_NOT_FOUND;
        }
    }

}
