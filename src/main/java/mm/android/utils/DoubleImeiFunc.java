/*
 * Starts from DefaultFunc's id. A 15-character id is looked up in the string-array resource named
 * by key, whose entries are "first;second" pairs, and a match on either half returns the first
 * half. For example, id "X" with entry "Y;X" gives "Y". No match, or any failure such as a missing
 * array or an entry without ';', returns the id unchanged.
 */
package mm.android.utils;

import android.content.Context;

class DoubleImeiFunc extends DefaultFunc {
    private final String key;

    public DoubleImeiFunc(String key) {
        this.key = key;
    }

    @Override
    public String getDeviceUniqueID(Context ctx) {
        String d = super.getDeviceUniqueID(ctx);

        if(d != null && d.length() == 15) {
            try {
                int id = ctx.getResources().getIdentifier(key, "array", ctx.getPackageName());
                String[] arr = ctx.getResources().getStringArray(id);
                for (String str : arr) {
                    String[] split = str.split(";");
                    if (split[0].equals(d) || split[1].equals(d)) {
                        return split[0];
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return d;
    }
}
